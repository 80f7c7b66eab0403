/*
 * Shows an about text fetched from the server. InitUi opens a loading dialog and queues a request
 * through ServiceController, and the success callback writes the reply's data.content into the
 * TextView bound in findView.
 */
package com.zenrelin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class AboutActivity extends BaseActivity{
	
	TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		onResume(R.id.bNew,R.id.menu_title_id, true, "关于友卖", true, this);
	}

	@Override
	public void findView() {
		content  = (TextView)findViewById(R.id.about_text);
		
	}

	@Override
	public void InitUi() {
		
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		// The userid parameter is filled from the token entry of the shared user data.
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		acd.putStringValue("url", "http://203.0.113.20/api/User/aboutus");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Both callbacks cancel the dialog, so it closes whether the request succeeds or
				// fails; doError leaves the text unchanged.
				pd.cancel();
				content.setText(acd.getDataValue("data").getStringValue("content"));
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

	@Override
	public void addListener() {
		
	}
	
}
