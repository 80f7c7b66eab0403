/*
 * Lets the user edit one friend's alias and save it to the server. The record's list id arrives as
 * the "listid" intent extra in InitUi. Tapping the right-hand title button shows a progress dialog
 * and queues a request through ServiceController carrying that id, the typed alias and the
 * logged-in user's token. On success the server's message is toasted, the new alias is copied to
 * PersonDetailActivity.nickName and the screen closes. On error only the dialog is dismissed.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class ChangeBeizhuActivity extends BaseActivity{
	private TextView bRight;
	private EditText beizhu;
	/**
	 * Taken from the "listid" intent extra and sent unchanged as the key of the record to update;
	 * it is null when the launching intent lacks that extra.
	 */
	private String listId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_beizhu);
	}
	
	@Override
	public void findView() {
		bRight = (TextView) findViewById(R.id.menu_title_right);
		beizhu = (EditText) findViewById(R.id.change_beizhu_name);
	}

	@Override
	public void InitUi() {
		listId = getIntent().getStringExtra("listid");
		bRight.setText("保存");
	}

	@Override
	public void addListener() {
		// Depends on findView having already assigned bRight.
		bRight.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View view) {
				// A new dialog is created on each tap and captured by the callback, which is the
				// only place it is cancelled, so a second tap before the reply shows a second
				// dialog.
				final ProgressDialog pd = new ProgressDialog(ChangeBeizhuActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Friend/updatealias");
				acd.putStringValue("listid", listId);
				// The alias is read at tap time, and an empty field is sent as an empty string
				// because nothing checks it.
				acd.putStringValue("aliasname", beizhu.getText().toString());
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				// The callback is carried inside the request map under "iservice", next to the
				// parameters.
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(ChangeBeizhuActivity.this, acd.getStringValue("message"), Toast.LENGTH_LONG).show();
						// The text is read again at success time, so any edit made while the
						// request was in flight is what PersonDetailActivity.nickName receives.
						PersonDetailActivity.nickName = beizhu.getText().toString();
						finish();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// On failure nothing is shown and the screen stays open, so the user can
						// tap again.
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, ChangeBeizhuActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true,
				"修改备注", true,this);
	}
}
