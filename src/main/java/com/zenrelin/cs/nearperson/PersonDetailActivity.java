/*
 * Shows one user's profile and, depending on intent extras, lets the viewer add them as a friend,
 * change a note or start a chat. InitUi picks a mode from the isFriend extra. For friends, the
 * usernum extra is parsed into userData and shown at once, then refreshed from the server.
 * Otherwise usernum is a plain id, and the screen fills in only after the server replies. The
 * click handlers read userData, so photo and add-friend taps return early until it is set.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.photoSee.ImagePagerActivity;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.exception.InstanceDataException;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;

public class PersonDetailActivity extends BaseActivity {
	private String usernum;
	private AbstractCommonData userData;
	private TextView userName;
	private TextView location;
	private TextView userNote;
	private RelativeLayout userPhoto;
	private Button addFriend;
	private Button sendMsg;
	private TextView changeBeizhu;
	/**
	 * Copied from the isFriend extra in InitUi; the note and chat buttons do nothing unless it is
	 * true.
	 */
	private boolean isFriend;
	/**
	 * Static, so the value from the latest onCreate is shared by all instances. When it is
	 * non-null it replaces the alias or username in every display path.
	 */
	public static String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		nickName = getIntent().getStringExtra("nickname");
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "详细资料", true, this);
	}

	@Override
	public void findView() {
		addFriend = (Button) findViewById(R.id.person_detail_add_friend);
		sendMsg = (Button) findViewById(R.id.person_detail_send_msg);
		userName = (TextView) findViewById(R.id.person_detail_name);
		location = (TextView) findViewById(R.id.person_detail_location);
		userNote = (TextView) findViewById(R.id.person_detail_txt);
		userPhoto = (RelativeLayout) findViewById(R.id.person_detail_photo);
		changeBeizhu = (TextView) findViewById(R.id.person_detail_beizhu);

	}

	@Override
	public void InitUi() {
		Intent intent = getIntent();
		isFriend = intent.getBooleanExtra("isFriend", false);
		if (intent.getBooleanExtra("isFriend", false)) {
			addFriend.setVisibility(View.INVISIBLE);
			sendMsg.setBackgroundColor(0xff64cce5);
			// 好友传入的usernum是用户资料的JSON
			usernum = intent.getStringExtra("usernum");

			try {
				// A parse failure throws InstanceDataException, which the catch below prints as a
				// stack trace.
				userData = DataConvertFactory.getInstanceByJson(usernum);
				BitmapUtils bitUtils = new BitmapUtils(this);
				bitUtils.display(userPhoto,
						(UserDetailUtil.sysUrl) + userData.getStringValue("photo"));

				if (nickName == null)
					userName.setText(userData.getStringValue("username"));
				else
					userName.setText(nickName);
				userNote.setText(userData.getStringValue("note") == null ? "" : userData.getStringValue("note"));
				location.setText(userData.getStringValue("location") == null ? "" : userData
						.getStringValue("location"));
			} catch (InstanceDataException e) {
				e.printStackTrace();
			}
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/usernuminfo");
			// The refresh is keyed by the usernum field inside the parsed JSON, not by the raw
			// extra, which holds the whole JSON string.
			acd.putStringValue("usernum", userData.getStringValue("usernum"));
			acd.putObjectValue("iservice", new IServiceLogic() {
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					// The server's record replaces the parsed one, so later taps use the refreshed
					// fields.
					userData = acd.getDataValue("data");
					System.out.println(userData);
					BitmapUtils bitUtils = new BitmapUtils(PersonDetailActivity.this);
					bitUtils.display(userPhoto,
							(UserDetailUtil.sysUrl) + userData.getStringValue("photo"));
					if (nickName == null) {
						// A non-empty alias wins over the username. An aliasname of "" has length
						// 0 and falls back to username, while "Bo" is shown as is.
						userName.setText(userData.getStringValue("aliasname") != null
								&& userData.getStringValue("aliasname").length() >= 1 ? userData
								.getStringValue("aliasname") : userData.getStringValue("username"));
					} else {
						userName.setText(nickName);
					}
					userNote.setText(userData.getStringValue("note") == null ? "" : userData
							.getStringValue("note"));
					// The location view is filled from the activity field here, whereas the
					// initial JSON path used the location field.
					location.setText(userData.getStringValue("activity") == null ? "" : userData
							.getStringValue("activity"));
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(acd, this);

		} else {
			// 根据usernum获取用户资料
			usernum = intent.getStringExtra("usernum");
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/usernuminfo");
			// In this mode the extra is the user's number itself and is sent unchanged.
			acd.putStringValue("usernum", usernum);
			acd.putObjectValue("iservice", new IServiceLogic() {
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					userData = acd.getDataValue("data");

					System.out.println(userData);
					BitmapUtils bitUtils = new BitmapUtils(PersonDetailActivity.this);
					bitUtils.display(userPhoto,
							(UserDetailUtil.sysUrl) + userData.getStringValue("photo"));
					if (nickName == null) {
						userName.setText(userData.getStringValue("aliasname") != null
								&& userData.getStringValue("aliasname").length() >= 1 ? userData
								.getStringValue("aliasname") : userData.getStringValue("username"));
					} else {
						userName.setText(nickName);
					}
					userNote.setText(userData.getStringValue("note") == null ? "" : userData
							.getStringValue("note"));
					location.setText(userData.getStringValue("activity") == null ? "" : userData
							.getStringValue("activity"));
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(acd, this);

		}
		// isShow defaults to true. Passing false hides the note, chat and add-friend controls in
		// either mode, leaving a view-only profile.
		if (!getIntent().getBooleanExtra("isShow", true)) {
			changeBeizhu.setVisibility(View.GONE);
			sendMsg.setVisibility(View.GONE);
			addFriend.setVisibility(View.GONE);
		}
		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the non-friend mode userData stays null until the reply arrives, so an early
				// tap is ignored.
				if (userData == null) {
					return;
				}
				ArrayList<String> list = new ArrayList<String>();
				// The pager receives a one-element list holding the full URL, built by appending
				// the photo path to sysUrl.
				list.add((UserDetailUtil.sysUrl) + userData.getStringValue("photo"));
				Intent intent = new Intent(PersonDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("image_urls", list);
				startActivity(intent);
			}
		});

	}

	@Override
	public void addListener() {
		changeBeizhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFriend) {
					Intent intent = new Intent(PersonDetailActivity.this, ChangeBeizhuActivity.class);
					// The listid extra this screen received is passed through unchanged.
					intent.putExtra("listid", getIntent().getStringExtra("listid"));
					startActivity(intent);
				}
			}
		});

		sendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFriend) {
					Intent intent = new Intent(PersonDetailActivity.this, CharMessagActivity.class);
					// The chat screen gets the same alias-or-username name used for the title,
					// plus the number, the photo path and the whole userData object under json.
					intent.putExtra(
							"username",
							(userData.getStringValue("aliasname") != null && userData.getStringValue("aliasname").length() >= 1) ? userData
									.getStringValue("aliasname") : userData.getStringValue("username"));
					intent.putExtra("usernum", userData.getStringValue("usernum"));
					intent.putExtra("photo_url", userData.getStringValue("photo"));
					intent.putExtra("json", userData);
					startActivity(intent);
					// Finishing here means going back from the chat skips this detail screen.
					PersonDetailActivity.this.finish();
				}
			}
		});

		addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userData == null) {
					return;
				}
				final ProgressDialog pd = new ProgressDialog(PersonDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/addfriend");
				// The target is identified by the server's id field, and the current user by their
				// token value sent as userid.
				acd.putStringValue("toid", userData.getStringValue("id"));
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// Whatever the server returns in message is shown as is; errors only close
						// the dialog.
						Toast.makeText(PersonDetailActivity.this, acd.getStringValue("message"), Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, PersonDetailActivity.this);
			}
		});

	}

}
