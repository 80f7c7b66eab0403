/*
 * Signs a user in, either automatically from credentials saved in the "youjia" preferences or from
 * the typed fields, by posting a request through ServiceController with an IServiceLogic callback
 * stored under "iservice". On success the reply's "data" object, tagged with the user number,
 * becomes the shared UserDetailUtil.userData. A separate chat-server login then starts with the
 * same credentials, and the activity closes without waiting for it. Only a manual success writes
 * the credentials and the isAuto flag back to preferences, and InitUi reads them on the next
 * visit.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.util.UserDetailUtil;

public class LoginActivity extends BaseActivity {

	private Button loginBtn;
	private EditText username;
	private EditText password;
	private TextView registryTxt;
	
	private TextView findPwdTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set on every creation, before any login request has been sent or has
		// succeeded.
		MainActivity.logined = true;
		super.onCreate(savedInstanceState);
		// Unlike PhoneYanzhengActivity, this onCreate does not call findView, InitUi or
		// addListener itself.
		setContentView(R.layout.activity_login);
		
	}

	@Override
	public void findView() {
		loginBtn = (Button) findViewById(R.id.login_btn);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_pwd);
		registryTxt = (TextView) findViewById(R.id.login_user_registry);
		findPwdTxt = (TextView) findViewById(R.id.login_user_findpwd);
	}

	@Override
	public void InitUi() {
		// 判断是否要自动登录
		SharedPreferences mysharePer = getSharedPreferences("youjia",
				MODE_PRIVATE);
		// Both reads fall back to "" when nothing is saved. After UserCenterActivity's exit row
		// removes usernum and userpwd, isAuto stays true, but the length check below fails and no
		// auto-login is sent.
		final String usernum = mysharePer.getString("usernum", "");
		final String userpwd = mysharePer.getString("userpwd", "");
		username.setText(usernum);
		password.setText(userpwd);
		// Auto-login needs isAuto true and both saved strings non-empty; otherwise the fields are
		// only pre-filled.
		if (mysharePer.getBoolean("isAuto", false)) {
			if (usernum != null && userpwd != null) {
				if (usernum.length() > 0 && userpwd.length() > 0) {
					// Both callbacks capture the same dialog, so either outcome dismisses it.
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage("加载中");
					pd.show();
					// 登录
					AbstractCommonData acd = DataConvertFactory
							.getInstanceEmpty();
					// The request carries the user number, the password, the push id held in
					// LocationApplication.JPUSHID under "jpushcode", the endpoint under "url" and
					// the callback under "iservice".
					acd.putStringValue("usernum", usernum);
					acd.putStringValue("userpwd", userpwd);
					System.out.println("jpushid is "
							+ LocationApplication.JPUSHID);
					acd.putStringValue("jpushcode", LocationApplication.JPUSHID);
					acd.putStringValue("url",
							"http://203.0.113.10/api/User/userlogin");
					acd.putObjectValue("iservice", new IServiceLogic() {

						@Override
						public AbstractCommonData doSuccess(
								AbstractCommonData acd) {
							pd.cancel();
							// The user number is added to the reply's "data" object before it is
							// published as the shared user record for other screens.
							AbstractCommonData data = acd.getDataValue("data");
							data.putStringValue("usernum", usernum);
							System.out.println(data);
							UserDetailUtil.userData = data;
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_LONG).show();

							// The chat login is asynchronous and its failure is only logged, so
							// the app login above stands either way.
							EMChatManager.getInstance().login(usernum, userpwd,
									new EMCallBack() {// 回调
										@Override
										public void onSuccess() {
											// Loading groups and conversations is posted to the UI
											// thread.
											runOnUiThread(new Runnable() {
												public void run() {
													EMGroupManager.getInstance()
															.loadAllGroups();
													EMChatManager.getInstance()
															.loadAllConversations();
													Log.i("main", "登陆聊天服务器成功！");
												}
											});
										}

										@Override
										public void onProgress(int progress,
												String status) {

										}

										@Override
										public void onError(int code,
												String message) {
											Log.i("main", message);
										}
									});
							// The activity finishes at once, without waiting for the chat login
							// result.
							LoginActivity.this.finish();
							return acd;
						}

						@Override
						public AbstractCommonData doError(
								AbstractCommonData acd) {
							// On error only the dialog is dismissed; the screen stays open and the
							// fields keep their text.
							pd.cancel();
							return acd;
						}
					});
					// This only queues the request; the result comes back later through the
					// iservice callback.
					ServiceController.addService(acd, LoginActivity.this);
				}
			}
		}
	}

	@Override
	public void addListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage("加载中");
				pd.show();
				//登录
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// The values sent are read from the fields at click time.
				acd.putStringValue("usernum", username.getText().toString());
				acd.putStringValue("userpwd", password.getText().toString());
				System.out.println("jpushid is "+LocationApplication.JPUSHID);
				acd.putStringValue("jpushcode", LocationApplication.JPUSHID);
				acd.putStringValue("url", "http://203.0.113.10/api/User/userlogin");
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// Credentials and isAuto=true are saved only after a successful reply, so
						// a failed attempt leaves earlier saved values untouched. The fields are
						// read again here, at callback time.
						SharedPreferences mysharePer = getSharedPreferences("youjia",MODE_PRIVATE);  
				        SharedPreferences.Editor editor = mysharePer.edit();    //获取编辑器  
				        editor.putString("usernum", username.getText().toString());  
				        editor.putString("userpwd", password.getText().toString());  
				        editor.putBoolean("isAuto", true);
				        // commit writes synchronously, so the values are stored before finish()
				        // below.
				        editor.commit();  
				        
				        //登录成功
				        AbstractCommonData data = acd.getDataValue("data");
						data.putStringValue("usernum", username.getText().toString());
						UserDetailUtil.userData = data;
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
						System.out.println(data);
						
						EMChatManager.getInstance().login(username.getText().toString(),password.getText().toString(),new EMCallBack() {// 回调
							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {
									public void run() {
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
										Log.i("main", "登陆聊天服务器成功！");
									}
								});
							}
							@Override
							public void onProgress(int progress, String status) {

							}
							@Override
							public void onError(int code, String message) {
								Log.i("main", message);
							}
						});
						LoginActivity.this.finish();
						return acd;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// The error path saves nothing and keeps the screen open for another try.
						pd.cancel();
						return acd;
					}
				});
				ServiceController.addService(acd, LoginActivity.this);
			}
		});
		
		// Registration and password recovery both open UserRegistryActivity; only the title_name
		// extra tells them apart.
		registryTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,UserRegistryActivity.class);
				intent.putExtra("title_name", "注册");
				startActivity(intent);
			}
		});
		
		findPwdTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,UserRegistryActivity.class);
				intent.putExtra("title_name", "找回密码");
				startActivity(intent);
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		// The third argument is false here, where the other usercenter screens pass true.
		onResume(R.id.bNew, R.id.menu_title_id, false, "登录", true,
				this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlt;
        // Only the first back press (repeat count 0) is consumed: it closes the screen and resets
        // MainActivity.curIndex to 0. Held-key repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
        	        	
        	rlt = true;
            this.finish();
            MainActivity.curIndex = 0;
        } else {
        	rlt = super.onKeyDown(keyCode, event);
        }
        return rlt;        
    }
}
