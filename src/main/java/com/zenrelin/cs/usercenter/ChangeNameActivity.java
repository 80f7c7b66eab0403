/*
 * Lets the user edit their nickname, prefilled from the cached user data. The change is sent to
 * the server with the user's token. On success the cached user data takes the name the server
 * returns and the screen closes. The progress dialog is cancelled on both success and error.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class ChangeNameActivity extends BaseActivity {
	private TextView name;
	private Button changeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
	}
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "昵称修改", true, this);
	}
	@Override
	public void findView() {
		name = (TextView)findViewById(R.id.change_name_name);
		changeBtn = (Button)findViewById(R.id.change_name_btn);
	}

	@Override
	public void InitUi() {
		// The prefill reads the shared UserDetailUtil.userData, so it shows whatever name the last
		// successful update stored there.
		name.setText(UserDetailUtil.userData.getStringValue("username"));
	}

	@Override
	public void addListener() {
		changeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(ChangeNameActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("username", name.getText().toString());
				acd.putStringValue("url", "http://203.0.113.10/api/User/updatename");
				acd.putObjectValue("iservice", new IServiceLogic(){

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData resultData) {
						pd.cancel();
						// The cache is updated from the server's data.username rather than the
						// typed text, so other screens see exactly what the server accepted.
						UserDetailUtil.userData.putStringValue("username", resultData.getDataValue("data").getStringValue("username"));
						Toast.makeText(ChangeNameActivity.this, "修改昵称成功", Toast.LENGTH_LONG).show();
						finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData resultData) {
						// On error only the dialog is dismissed, and the typed name stays in place
						// for another attempt.
						pd.cancel();
						return null;
					}
					
				});
				ServiceController.addService(acd, ChangeNameActivity.this);
			}
			
		});
	}

}
