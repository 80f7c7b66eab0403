/*
 * Lists the user's saved delivery addresses and offers a button to add a new one. InitUi posts the
 * user's token to the address-list endpoint. On success it replaces the list with the server's
 * "data" array and binds it through a fresh DizhiGuanliAdapter. The dialog closes on either
 * outcome, and on error the list view keeps whatever adapter it had.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.DizhiGuanliAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class DizhiGuanliActivity extends BaseActivity {
	private Button addDizhiBtn;
	private ListView dizhiList;
	private List<AbstractCommonData> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dizhi_guanli);
		// This empty list exists only until the first successful load, which replaces the whole
		// reference rather than filling it.
		list = new ArrayList<AbstractCommonData>();
	}
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "选择收货地址", true, this);
	}
	@Override
	public void findView() {
		dizhiList = (ListView)findViewById(R.id.dizhi_list);
		addDizhiBtn = (Button)findViewById(R.id.dizhi_guanli_new_dizhi);
	}

	@Override
	public void addListener() {
		addDizhiBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The add screen is started without a "data" extra. That leaves its data field
				// unset, so it behaves as a new address.
				Intent intent = new Intent(DizhiGuanliActivity.this,AddDizhiActivity.class);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void InitUi() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		acd.putStringValue("url", "http://203.0.113.10/api/User/addresslist");
		acd.putObjectValue("iservice", new IServiceLogic(){

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData resultData) {
				pd.cancel();
				// Each response replaces the field and builds a new adapter instead of updating
				// the old one. Printing the size assumes the "data" array is present in the reply.
				list = resultData.getArrayValue("data");
				System.out.println(list.size());
				DizhiGuanliAdapter dizhiAdapter = new DizhiGuanliAdapter(DizhiGuanliActivity.this,list);
				dizhiList.setAdapter(dizhiAdapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData resultData) {
				pd.cancel();
				return null;
			}
			
		});
		ServiceController.addService(acd, this);
	}

}
