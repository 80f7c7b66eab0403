/*
 * Edits the user's phone number. The field is prefilled from cached user data, and the entry is
 * checked for a minimum length. When the check passes, the number is posted with the user's token.
 * On success the cached usertel is replaced with the server's value and the screen closes. The
 * progress dialog is cancelled on both outcomes.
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

public class ChangePhoneActivity extends BaseActivity {
	private Button changeBtn;
	private EditText changeNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
	}
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "手机号修改", true, this);
	}
	@Override
	public void findView() {
		changeBtn = (Button)findViewById(R.id.change_phone_btn);
		changeNum = (EditText)findViewById(R.id.change_phone_num);
	}

	@Override
	public void InitUi() {
		// The cached usertel is shown unless it is empty, in which case usernum is shown instead.
		// A user whose phone was never set therefore sees that other number.
		changeNum.setText(UserDetailUtil.userData.getStringValue("usertel").length()<1?UserDetailUtil.userData.getStringValue("usernum"):UserDetailUtil.userData.getStringValue("usertel"));
	}

	@Override
	public void addListener() {
		changeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The trimmed entry must be longer than five characters. For example, "12345" is
				// rejected with a toast, while "123456" is sent, untrimmed.
				if(changeNum.getText().toString()==null||changeNum.getText().toString().trim().length()<=5){
					Toast.makeText(ChangePhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}else{
					final ProgressDialog pd = new ProgressDialog(ChangePhoneActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putStringValue("usertel", changeNum.getText().toString());
					acd.putStringValue("url", "http://203.0.113.10/api/User/updatetel");
					acd.putObjectValue("iservice", new IServiceLogic(){

						@Override
						public AbstractCommonData doSuccess(AbstractCommonData resultData) {
							pd.cancel();
							// The cache takes data.usertel from the response, not the typed text,
							// so it mirrors what the server stored.
							UserDetailUtil.userData.putStringValue("usertel", resultData.getDataValue("data").getStringValue("usertel"));
							Toast.makeText(ChangePhoneActivity.this, "修改手机号成功", Toast.LENGTH_LONG).show();
							finish();
							return null;
						}

						@Override
						public AbstractCommonData doError(AbstractCommonData resultData) {
							pd.cancel();
							return null;
						}
						
					});
					ServiceController.addService(acd, ChangePhoneActivity.this);
				}
			}
			
		});
	}

}
