/*
 * Changes the user's password. The old password, the new one and its repeat are posted together
 * with the user's token. The progress dialog is cancelled on either outcome, and only success
 * shows a toast and closes the screen. No cached user data is touched.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class ChangePasswordActivity extends BaseActivity {
	private Button changeButton;
	private EditText oldPwd,newPwd,againPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
	}
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "密码修改", true, this);
	}
	@Override
	public void findView() {
		changeButton = (Button)findViewById(R.id.change_password_btn);
		oldPwd = (EditText)findViewById(R.id.change_password_old_pwd);
		newPwd = (EditText)findViewById(R.id.change_password_new_pwd);
		againPwd = (EditText)findViewById(R.id.change_password_again_pwd);
	}

	/**
	 * There is nothing to prefill, so all three password fields start with whatever the layout
	 * defines.
	 */
	@Override
	public void InitUi() {
		
	}

	@Override
	public void addListener() {
		changeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(ChangePasswordActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				// All three entries are sent exactly as typed, without trimming. The repeat entry
				// goes under "isnewpwd", and any comparison with the new password happens in the
				// server's handling of the request.
				acd.putStringValue("userpwd", oldPwd.getText().toString());
				acd.putStringValue("newpwd", newPwd.getText().toString());
				acd.putStringValue("isnewpwd", againPwd.getText().toString());
				acd.putStringValue("url", "http://203.0.113.10/api/User/updatepwd");
				acd.putObjectValue("iservice", new IServiceLogic(){

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData resultData) {
						// Success finishes the activity. On error only the dialog closes, so the
						// entered values remain.
						pd.cancel();
						Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
						finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData resultData) {
						pd.cancel();
						return null;
					}
					
				});
				ServiceController.addService(acd, ChangePasswordActivity.this);
			}
			
		});
	}

}
