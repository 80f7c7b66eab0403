/*
 * Edits the user's note field. InitUi shows the stored note, and the button posts the TextView's
 * text together with the user token. On success the note returned by the server replaces the one
 * in UserDetailUtil.userData, the reply's message is shown in a toast and the screen closes; on
 * failure only the dialog is dismissed.
 */
package com.zenrelin;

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
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class ChangeQianmingActivity extends BaseActivity{
	
	private TextView name;
	private Button changeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_qianming);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew,R.id.menu_title_id, true, "昵称修改", true, this);
	}

	@Override
	public void findView() {
		name = (TextView)findViewById(R.id.change_qianming_name);
		changeBtn = (Button)findViewById(R.id.change_qianming_btn);
	}

	@Override
	public void InitUi() {
		name.setText(UserDetailUtil.userData.getStringValue("note"));
	}

	@Override
	public void addListener() {
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No empty check is made, so empty text is posted as it is.
				final ProgressDialog pd = new ProgressDialog(ChangeQianmingActivity.this);
				pd.setMessage("加载中");
				pd.show();
				
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("note", name.getText().toString());
				acd.putStringValue("url", "http://203.0.113.20/index.php/api/User/updatenote");
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// The stored note comes from the reply's data, not the typed text, so
						// later readers of userData see the server's value.
						UserDetailUtil.userData.putStringValue("note", acd.getDataValue("data").getStringValue("note"));
						// The toast shows the top-level message field of the reply.
						Toast.makeText(ChangeQianmingActivity.this, acd.getStringValue("message"), Toast.LENGTH_LONG).show();
						ChangeQianmingActivity.this.finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						
						return null;
					}
				});
				ServiceController.addService(acd, ChangeQianmingActivity.this);
			}
		});
	}
	
}
