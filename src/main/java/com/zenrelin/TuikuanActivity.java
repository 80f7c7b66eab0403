/*
 * Collects a refund reason for the order named by the "orderid" extra and submits it to the refund
 * service. The user's token is sent along with it. On success it shows a confirmation and closes
 * the screen. On error only the progress dialog closes, and the user stays on the screen. InitUi
 * has nothing to prepare.
 */
package com.zenrelin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class TuikuanActivity extends BaseActivity{

	public Button submit;
	public EditText content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuan);
		onResume(R.id.bNew, R.id.menu_title_id, true, "退款原因", true, this);
	}
	
	@Override
	public void findView() {
		submit = (Button) findViewById(R.id.tuikuan_submit);
		content = (EditText) findViewById(R.id.tuikuan_content);
	}

	@Override
	public void InitUi() {
		
	}

	@Override
	public void addListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty reason shows a prompt and sends nothing.
				if(TextUtils.isEmpty(content.getText())){
					toast("请输入退款原因");
				}else{
					final ProgressDialog pd = new ProgressDialog(TuikuanActivity.this);
					pd.setMessage("加载中...");
					pd.show();
					
					AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/refundorder");
					acd.putStringValue("orderid", getIntent().getStringExtra("orderid"));
					// The "userid" parameter carries the token from UserDetailUtil.userData, which
					// must already be loaded before submitting.
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putStringValue("content", content.getText().toString());
					acd.putObjectValue("iservice", new IServiceLogic() {
						
						@Override
						public AbstractCommonData doSuccess(AbstractCommonData acd) {
							toast("申请退款成功");
							pd.cancel();
							// The screen closes only after a successful submission, so after an
							// error the user can edit the reason and submit again.
							finish();
							return null;
						}
						
						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, TuikuanActivity.this);
				}
			}
		});
	}

}
