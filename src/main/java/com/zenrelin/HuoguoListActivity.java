/*
 * Loads pages of hotpots for class id "1" into a pull-to-refresh list. InitUi resets the page to 1
 * and fetches. Each pull that ends back in the RESET state fetches the current page number, so
 * later pulls append further pages. Tapping a row opens HuoguoDetailActivity with that row's id
 * and title.
 */
package com.zenrelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.HuoguoAdapter;

public class HuoguoListActivity extends BaseActivity{

	public PullToRefreshListView huoguoList;
	public HuoguoAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and advances only after a successful load.
	 */
	public int page = 1	;
	
	private String url = "http://203.0.113.10/api/Index/foodlist";
	public String id = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoguo_list);
		onResume(R.id.bNew, R.id.menu_title_id, true, "火锅", true, this);
	}
	
	@Override
	public void findView() {
		huoguoList = (PullToRefreshListView) findViewById(R.id.huoguo_list);
		adapter = new HuoguoAdapter(HuoguoListActivity.this, null);
		huoguoList.setAdapter(adapter);
	}

	@Override
	public void InitUi() {
		page = 1;
		getData();
	}
	
	@Override
	public void addListener() {
		huoguoList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// The state is compared by name. Every time the view settles back to RESET, the
				// next page is requested; a pull never reloads from page 1.
				if(state.name().equals("RESET")){
					getData();
				}
			}
		});
		huoguoList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent(HuoguoListActivity.this,HuoguoDetailActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("foodid", adapter.list.get(position-1).getStringValue("id"));
				intent.putExtra("foodname", adapter.list.get(position-1).getStringValue("title"));
				startActivity(intent);
			}
			
		});
	}
	
	public void getData(){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中。。。");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", url);
		acd.putStringValue("classid", id);
		acd.putStringValue("pageid", page+"");
		acd.putObjectValue("iservice", new IServiceLogic() {
			
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				// Page 1 replaces the list and later pages append. For example, after InitUi the
				// list is cleared and filled, and page becomes 2. The next pull sends pageid "2"
				// and adds to the end.
				if(page==1){
					adapter.list.clear();
				}
				adapter.list.addAll(acd.getArrayValue("data"));
				adapter.notifyDataSetChanged();
				// On error the page is not advanced, so the next pull asks for the same page
				// again.
				page++;
				return null;
			}
			
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, HuoguoListActivity.this);
	}
	
}
