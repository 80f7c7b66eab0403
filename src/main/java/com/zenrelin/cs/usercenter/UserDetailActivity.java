/*
 * Shows the signed-in user's profile from the shared UserDetailUtil.userData and lets the user
 * open the screens that edit each field. onCreate binds the views and attaches navigation
 * listeners to the rows. InitUi fills the rows from userData, masking the phone and card numbers,
 * and attaches the checkbox listener. That listener sends the nearby-status request and sets the
 * box from the server reply. onResume re-reads the city on every return to the screen.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.ChangeIdentifyActivity;
import com.zenrelin.ChangeQianmingActivity;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.LocationListActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class UserDetailActivity extends BaseActivity {
	public RelativeLayout changeIdentify;
	public TextView changeIdentifyText;

	private RelativeLayout changePhoneBtn;
	private RelativeLayout changePasswordBtn;
	private RelativeLayout changeNameBtn;
	private RelativeLayout changeQianming;
	private TextView changePhoneText;

	private TextView changeNameText;
	private TextView changeQianmingText;
	public TextView location;
	public CheckBox kg;

	private RelativeLayout changeLocationBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_detail);
		findView();
		addListener();
	}

	@Override
	public void findView() {
		changeNameBtn = (RelativeLayout) findViewById(R.id.user_detial_change_name);
		changePhoneBtn = (RelativeLayout) findViewById(R.id.user_detial_change_phone);
		changePasswordBtn = (RelativeLayout) findViewById(R.id.user_detial_change_password);
		changeIdentify = (RelativeLayout) findViewById(R.id.user_detial_change_identify);
		changePhoneText = (TextView) findViewById(R.id.user_detail_phone);
		changeIdentifyText = (TextView) findViewById(R.id.user_detail_identify);
		changeNameText = (TextView) findViewById(R.id.user_detail_username);
		changeQianming = (RelativeLayout) findViewById(R.id.user_detial_change_qianming);
		changeQianmingText = (TextView) findViewById(R.id.user_detial_change_qianming_txt);
		location = (TextView) findViewById(R.id.user_detail_location);
		kg = (CheckBox) findViewById(R.id.user_detail_show);
		changeLocationBtn = (RelativeLayout) findViewById(R.id.user_detail_location_btn);
	}

	@Override
	public void addListener() {
		// Each row only starts its editing activity and expects no result back; edited values come
		// back through the shared userData.
		changeLocationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,LocationListActivity.class);
				startActivity(intent);
			}
		});
		changeIdentify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,ChangeIdentifyActivity.class);
				startActivity(intent);
			}
		});
		changeNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,ChangeNameActivity.class);
				startActivity(intent);
			}
		});
		changePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		changeQianming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,ChangeQianmingActivity.class);
				startActivity(intent);
			}
		});
		changePhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailActivity.this,PhoneYanzhengActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The plain super.onResume() comes first, then the BaseActivity overload receives the bar
		// button id, the title view id, the title text and two flags.
		super.onResume(R.id.bNew, R.id.menu_title_id, true,"个人信息", true, this);
		// The city is read again on every resume, so a change to atcity in the shared userData
		// shows when the user returns here; a missing value becomes an empty string rather than
		// null.
		location.setText((UserDetailUtil.userData.getStringValue("atcity") == null ? "" : UserDetailUtil.userData.getStringValue("atcity")));
	}

	@Override
	public void InitUi() {
		// The null check runs before the comparison with 1, so a missing nearstatus is never
		// unboxed; any value other than 1, or no value, leaves the box unchecked.
		if (UserDetailUtil.userData.getIntValue("nearstatus") != null
				&& UserDetailUtil.userData.getIntValue("nearstatus") == 1) {
			kg.setChecked(true);
		} else {
			kg.setChecked(false);
		}
		String phoneNum = UserDetailUtil.userData.getStringValue("usertel");
		// Falls back to usernum when usertel is missing or has fewer than 5 characters after
		// trimming.
		if(phoneNum == null || phoneNum.trim().length() < 5) {
			phoneNum = UserDetailUtil.userData.getStringValue("usernum");
		}
		if(phoneNum != null && phoneNum.length() > 6) {
			// Keeps the first three characters and everything from index 7 on, e.g. "12345678901"
			// becomes "123****8901"; a 7-character value keeps only its first three plus the
			// stars.
			phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		}
		changePhoneText.setText(phoneNum);
		changeNameText.setText(UserDetailUtil.userData
				.getStringValue("username"));
		changeQianmingText.setText(UserDetailUtil.userData
				.getStringValue("note"));
		String identify = UserDetailUtil.userData.getStringValue("cardid");
		if(identify != null && identify.length() > 17) {
			// Keeps indices 0–4 and everything from index 12 on, e.g. the 18 characters
			// "ABCDEFGHIJKLMNOPQR" become "ABCDE********MNOPQR", with eight stars in place of
			// seven characters.
			identify = (identify.substring(0, 5) + "********" + identify.substring(12));
		}
		changeIdentifyText.setText(identify);
		kg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ProgressDialog pd = new ProgressDialog(UserDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// The request's userid field is filled from the stored token, not from a user id
				// key.
				acd.putStringValue("userid",UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url","http://203.0.113.10/api/User/upmystatus");
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// The server's nearstatus decides the final state, overriding the toggle
						// the click has already applied; only the value 1 leaves the box checked.
						kg.setChecked(acd.getDataValue("data").getIntValue("nearstatus") == 1);
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// On error only the dialog is dismissed, so the box keeps the state the
						// click gave it.
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, UserDetailActivity.this);
			}
		});
	}
}
