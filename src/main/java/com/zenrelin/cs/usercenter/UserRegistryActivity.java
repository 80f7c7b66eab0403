/*
 * Runs both account registration and password recovery from one form, choosing the mode by the
 * "title_name" intent extra. In register mode the sex and nickname inputs are shown; otherwise
 * they are hidden. The code button requests a verification code for the entered number. The submit
 * button posts the whole form to the register or findpwd endpoint. A successful registration saves
 * the entered number and password to shared preferences, and both modes then close the screen.
 */
package com.zenrelin.cs.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;

public class UserRegistryActivity extends Activity {

	private EditText usernameRegistry;
	private EditText userpwdRegistry;
	private EditText usercheckRegistry;
	private Button checkNumBtn;
	private Button registryBtn;
	private TextView titleName;
	private Button bNew;
	/**
	 * Starts as "19", the same value the male button sets, so an untouched sex choice is sent as
	 * that value.
	 */
	public String usersex ="19";
	public EditText nickName;
	public ImageView male;
	public ImageView female;
	public LinearLayout sexLayout;
	public LinearLayout nickLayout;
	private String titleText;
	/**
	 * Set from the sendcode response's data.code each time a code is requested.
	 */
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_registry);
	}
	@Override
	public void onResume() {
		super.onResume();
		findView();
		InitUi();
		addListener();
	}
	public void findView() {
		registryBtn = (Button) findViewById(R.id.registry_btn);
		usernameRegistry = (EditText) findViewById(R.id.registry_username);
		userpwdRegistry = (EditText) findViewById(R.id.registry_pwd);
		usercheckRegistry = (EditText) findViewById(R.id.registry_check_num);
		titleName = (TextView) findViewById(R.id.menu_title_id);
		bNew = (Button) findViewById(R.id.bNew);
		checkNumBtn = (Button) findViewById(R.id.user_registry_checknum);
		male = (ImageView) findViewById(R.id.male_check);
		female = (ImageView) findViewById(R.id.female_check);
		nickName = (EditText) findViewById(R.id.registry_nickname);
		nickLayout = (LinearLayout) findViewById(R.id.registry_nickname_layout);
		sexLayout = (LinearLayout) findViewById(R.id.registry_sex_layout);
	}

	public void InitUi() {
		// The launching intent must carry "title_name", because equals is called on the value here
		// and again when the form is submitted.
		titleText = getIntent().getStringExtra("title_name");
		titleName.setText(titleText);
		if(titleText.equals("注册")) {
			sexLayout.setVisibility(View.VISIBLE);
			nickLayout.setVisibility(View.VISIBLE);
		} else {
			sexLayout.setVisibility(View.GONE);
			nickLayout.setVisibility(View.GONE);
		}
	}

	public void addListener() {
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usersex = "20";
				female.setBackgroundResource(R.drawable.sex_check);
				male.setBackgroundResource(R.drawable.sex_uncheck);
			}
		});
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usersex = "19";
				male.setBackgroundResource(R.drawable.sex_check);
				female.setBackgroundResource(R.drawable.sex_uncheck);
			}
		});
		checkNumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ProgressDialog pd = new ProgressDialog(UserRegistryActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// Only the number field is sent; the code request does not depend on the mode.
				acd.putStringValue("usernum", usernameRegistry.getText().toString());
				acd.putStringValue("url", "http://203.0.113.10/index.php/Api/User/sendcode");
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(UserRegistryActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
						code = acd.getDataValue("data").getStringValue("code");
						return null;
					}
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				// The request data is printed to standard output before it is queued.
				System.out.println(acd);
				ServiceController.addService(acd, UserRegistryActivity.this);
			}
		});
		bNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		registryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ProgressDialog pd = new ProgressDialog(UserRegistryActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// Every field, including the sex and nickname hidden outside register mode, is
				// sent in both modes.
				acd.putStringValue("usernum", usernameRegistry.getText().toString());
				acd.putStringValue("usersex", usersex);
				acd.putStringValue("username",nickName.getText().toString());
				acd.putStringValue("code",usercheckRegistry.getText().toString());
				acd.putStringValue("userpwd", userpwdRegistry.getText().toString());
				// The title text checked at submit time picks the endpoint: "注册" posts to
				// register, and any other title posts to findpwd.
				if (titleText.equals("注册")) {
					acd.putStringValue("url", "http://203.0.113.10/api/User/register");
				} else {
					acd.putStringValue("url", "http://203.0.113.10/api/User/findpwd");
				}
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						if (titleText.equals("注册")) {
							// In register mode the credentials are written to the "youjia"
							// preferences with commit, which returns only after the write
							// finishes, so they are stored before finish closes the screen.
							SharedPreferences mysharePer = getSharedPreferences("youjia", MODE_PRIVATE);
							SharedPreferences.Editor editor = mysharePer.edit();
							editor.putString("usernum", usernameRegistry.getText().toString());
							editor.putString("userpwd", userpwdRegistry.getText().toString());
							editor.commit();
							Toast.makeText(UserRegistryActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(UserRegistryActivity.this, "找回密码成功", Toast.LENGTH_LONG).show();
						}
						// Both modes close the screen after success; on error the form stays open
						// with its input intact.
						finish();
						return null;
					}
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, UserRegistryActivity.this);
			}
		});
	}
}
