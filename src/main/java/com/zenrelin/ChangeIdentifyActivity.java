/*
 * Shows and edits the user's identity verification using the shared UserDetailUtil.userData map.
 * InitUi reads cardstatus to pick one of three layouts. No status hides the status texts, 1 shows
 * a masked card number with the inputs hidden, and any other value shows the editable form marked
 * as under review. addListener checks the two fields and posts them, and on success writes the
 * values back into userData and closes the screen. InitUi relies on findView having bound every
 * view first.
 */
package com.zenrelin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class ChangeIdentifyActivity extends BaseActivity{
	
	private EditText identify;
	private EditText name;
	private Button changeBtn;
	public TextView nameTag;
	public TextView bottomText;
	public TextView identifyNum;
	public ImageView line1;
	public ImageView line2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_identify);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This BaseActivity overload runs after super.onResume, so it repeats each time the screen
		// comes back to the foreground.
		onResume(R.id.bNew,R.id.menu_title_id, true, "实名认证", true, this);
	}

	@Override
	public void findView() {
		identify = (EditText)findViewById(R.id.change_identify_identify);
		name = (EditText)findViewById(R.id.change_identify_name);
		changeBtn = (Button)findViewById(R.id.change_identify_btn);
		nameTag = (TextView)findViewById(R.id.change_identify_nametag);
		bottomText = (TextView)findViewById(R.id.change_identify_status);
		identifyNum = (TextView)findViewById(R.id.user_identify_num);
		line1 = (ImageView)findViewById(R.id.line_1);
		line2 = (ImageView)findViewById(R.id.line_2);
	}

	@Override
	public void InitUi() {
		String num = UserDetailUtil.userData.getStringValue("cardid");
		// cardstatus is a nullable Integer. The null case is tested first, so the == 1 comparison
		// below never unboxes null.
		if(UserDetailUtil.userData.getIntValue("cardstatus")==null){
			bottomText.setVisibility(View.GONE);
			identifyNum.setVisibility(View.GONE);
			
		}else if(UserDetailUtil.userData.getIntValue("cardstatus") == 1){
//			通过了审核界面的显示
			identify.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			changeBtn.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			nameTag.setVisibility(View.GONE);
			identifyNum.setVisibility(View.VISIBLE);
			bottomText.setVisibility(View.VISIBLE);
			bottomText.setText("审核已通过");
			try {
				// Keeps the first six characters, replaces those at indices 6 to 9 with eight
				// asterisks and keeps the rest, so "ABCDEFGHIJKL" becomes "ABCDEF********KL". A
				// null value or one shorter than ten characters throws, and the empty catch leaves
				// the text as it was.
				identifyNum.setText(num.substring(0, 6)+"********"+num.substring(10));
			} catch (Exception e) {
			}
		}else{
//			审核中的显示界面
			System.out.println(UserDetailUtil.userData);
			// Prefills the form with the stored card values; missing entries become empty text.
			identify.setText(UserDetailUtil.userData.getStringValue("cardid")==null?"":UserDetailUtil.userData.getStringValue("cardid"));
			name.setText(UserDetailUtil.userData.getStringValue("cardname")==null?"":UserDetailUtil.userData.getStringValue("cardname"));
			identify.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			changeBtn.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			nameTag.setVisibility(View.VISIBLE);
			identifyNum.setVisibility(View.GONE);
			bottomText.setVisibility(View.VISIBLE);
			bottomText.setText("审核中");
		}
	}

	@Override
	public void addListener() {
		
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The name is checked before the card number, so with both fields empty only the
				// name prompt appears and nothing is sent.
				if(TextUtils.isEmpty(name.getText())){
					toast("请输入姓名");
					return;
				}
				if(TextUtils.isEmpty(identify.getText())){
					toast("请输入身份证号");
					return;
				}
				final ProgressDialog pd = new ProgressDialog(ChangeIdentifyActivity.this);
				pd.setMessage("加载中");
				pd.show();
				
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("cardid", identify.getText().toString());
				acd.putStringValue("cardname", name.getText().toString());
				acd.putStringValue("url", "http://203.0.113.20/api/User/updatecard");
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// The stored cardid comes from the server reply's data, while cardname is
						// copied from the input field.
						UserDetailUtil.userData.putStringValue("cardid", acd.getDataValue("data").getStringValue("cardid"));
						UserDetailUtil.userData.putStringValue("cardname", name.getText().toString());
						Toast.makeText(ChangeIdentifyActivity.this, "修改身份证号成功", Toast.LENGTH_LONG).show();
						// Finishing closes this screen after a success. doError only dismisses the
						// dialog and keeps the form open for another try.
						ChangeIdentifyActivity.this.finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						
						return null;
					}
				});
				ServiceController.addService(acd, ChangeIdentifyActivity.this);
				
			}
		});
	}
	
}
