/*
 * Shows the profile of a user whose data arrives as a JSON string in the "usernum" extra, with
 * refuse and accept buttons for the record named by its "listid". InitUi parses the JSON into
 * userData, loads the photo with xUtils BitmapUtils and fills in the name, note and location. Both
 * buttons post to the same endpoint with the logged-in token and that listid. They differ only in
 * the "status" value and in what happens on success. Tapping the photo opens ImagePagerActivity
 * with the photo's full URL.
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

public class FriendDetailActivity extends BaseActivity {
	private RelativeLayout userPhoto;
	private TextView userName;
	private TextView userNote;
	private TextView location;
	private Button refuseBtn;
	private Button acceptBtn;
	/**
	 * The parsed profile. Besides filling the views, it supplies the photo path and the listid
	 * that the listeners below use.
	 */
	private AbstractCommonData userData;
	private String usernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "详细资料", true, this);
	}

	@Override
	public void findView() {
		userPhoto = (RelativeLayout) findViewById(R.id.friend_detail_photo);
		userName = (TextView) findViewById(R.id.friend_detail_name);
		userNote = (TextView) findViewById(R.id.friend_detail_txt);
		location = (TextView) findViewById(R.id.friend_detail_location);
		refuseBtn = (Button) findViewById(R.id.friend_detail_refuse);
		acceptBtn = (Button) findViewById(R.id.friend_detail_accept);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void InitUi() {
		System.out.println("FriendDetailActivity");
		// Despite its name, this extra is parsed as a JSON object that holds the whole profile.
		usernum = getIntent().getStringExtra("usernum");
		try {
			userData = DataConvertFactory.getInstanceByJson(usernum);
			System.out.println(userData);
			// The photo path from the profile is appended to UserDetailUtil.sysUrl to form the
			// image URL.
			BitmapUtils bitUtils = new BitmapUtils(FriendDetailActivity.this);
			bitUtils.display(userPhoto, UserDetailUtil.sysUrl
					+ userData.getStringValue("photo"));
			userName.setText(userData.getStringValue("username"));
			// A missing note or location is shown as empty text rather than "null".
			userNote.setText(userData.getStringValue("note") == null ? ""
					: userData.getStringValue("note"));
			location.setText(userData.getStringValue("location") == null ? ""
					: userData.getStringValue("location"));
		} catch (InstanceDataException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addListener() {
		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ImagePagerActivity receives a one-item list under "image_urls".
				ArrayList<String> list = new ArrayList<String>();
				list.add(UserDetailUtil.sysUrl
						+ userData.getStringValue("photo"));
				Intent intent = new Intent(FriendDetailActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("image_urls", list);
				startActivity(intent);
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(
						FriendDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				@SuppressWarnings("unchecked")
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Friend/updateapply");
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("listid", userData.getStringValue("listid"));
				// Refuse sends status 9 and accept sends 10; the rest of the two requests is
				// identical.
				acd.putIntValue("status", 9);
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(
							AbstractCommonData acd) {
						// After a refusal the toast text is fixed and the screen stays open,
						// whereas accept shows the server's message and finishes.
						pd.cancel();
						Toast.makeText(FriendDetailActivity.this, "拒绝成功",
								Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(
							AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, FriendDetailActivity.this);
			}
		});
		acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final ProgressDialog pd = new ProgressDialog(
						FriendDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				@SuppressWarnings("unchecked")
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Friend/updateapply");
				acd.putStringValue("userid", UserDetailUtil.userData
						.getStringValue("token"));
				acd.putStringValue("listid", userData.getStringValue("listid"));
				acd.putIntValue("status", 10);
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// The toast shows the server's "message" field before the screen closes.
						Toast.makeText(FriendDetailActivity.this,
								acd.getStringValue("message"), Toast.LENGTH_LONG)
								.show();
						finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// On error the dialog closes with no message and the screen stays open.
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, FriendDetailActivity.this);
			}
		});
	}
}
