/*
 * Supplies a ViewPager of order lists. Page 0 shows a not-yet-complete order list, and any later
 * page shows a completed order list; each page gets its own list adapter when it is instantiated.
 * Instantiating a page also sends a server request through getData, which shows the shared
 * progress dialog. The matching IServiceLogic callback cancels that dialog, puts the returned
 * "data" array into the adapter's public list and refreshes it. Tapping a row opens a detail
 * activity with that row's orderid and paystatus, so rows only exist to tap once a request has
 * succeeded.
 */
package com.zenrelin.cs.adapter.viewpager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.BillCompleteListAdapter;
import com.zenrelin.cs.adapter.listview.BillUnCompleteListAdapter;
import com.zenrelin.cs.dingdan.BillCompleteActivity;
import com.zenrelin.cs.dingdan.BillUnCompleteActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.List;

public class BillDetailViewpagerAdapter extends PagerAdapter {
	/**
	 * Pre-built page views, indexed by pager position; getCount, instantiateItem and destroyItem
	 * all read it, so its order decides which view becomes the uncomplete list.
	 */
	private List<View> viewLists = null;
    private BaseActivity context;;
    public BillUnCompleteListAdapter unListAdapter;
    public BillCompleteListAdapter listAdapter;
    /**
     * One dialog shared by both pages: each getData call shows it, and each callback, success or
     * error, cancels it.
     */
    public ProgressDialog pd;
    
    public BillDetailViewpagerAdapter(List<View> list, BaseActivity context) {
        this.viewLists = list;
        this.context = context;
        this.pd = new ProgressDialog(context);
    }
    
    @Override
    public int getCount() {
        return viewLists.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough here.
        return view == object;
    }
 
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(viewLists.get(position));
    }
 
    @Override
    public Object instantiateItem(View container, final int position) {
    	final View item = viewLists.get(position);
    	ListView lv = (ListView)item.findViewById(R.id.bill_viewpager_item_list);
        if(position==0){
        	// Re-instantiating the page builds a new adapter and reassigns the field; the click
        	// listener and callbacks below read the field, not a captured local, so they always
        	// see the latest adapter.
        	unListAdapter = new BillUnCompleteListAdapter(context, this);
        	lv.setAdapter(unListAdapter);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					
					// paystatus 53: order still waiting for payment
					if(unListAdapter.list.get(pos).getIntValue("paystatus") == 53){
						context.toast("请去支付");
					}else{
						// Any other paystatus opens the uncomplete-order detail, passing the row's
						// status on unchanged so the detail screen gets the same code the list row
						// held.
						Intent intent = new Intent(context, BillUnCompleteActivity.class);
						intent.putExtra("orderid", unListAdapter.list.get(pos).getStringValue("orderid"));
						intent.putExtra("status", unListAdapter.list.get(pos).getIntValue("paystatus"));
						context.startActivity(intent);
					}
					
				}
			});
        	// The first page requests with status 9; on success the adapter's list is replaced
        	// wholesale by the response's "data" array rather than appended to.
        	getData(9, new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					unListAdapter.list = acd.getArrayValue("data");
					unListAdapter.notifyDataSetChanged();
					return null;
				}
				
				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
        }else{
        	listAdapter = new BillCompleteListAdapter(context,this);
        	lv.setAdapter(listAdapter);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Intent intent = new Intent(context, BillCompleteActivity.class);
					intent.putExtra("orderid", listAdapter.list.get(pos).getStringValue("orderid"));
					intent.putExtra("status", listAdapter.list.get(pos).getIntValue("paystatus"));
					context.startActivity(intent);
				}
			});
        	// The second page requests with status 10; unlike page 0, every row here is clickable
        	// whatever its paystatus.
        	getData(10, new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					System.out.println(acd);
					listAdapter.list = acd.getArrayValue("data");
					listAdapter.notifyDataSetChanged();
					return null;
				}
				
				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
        }
        ((ViewPager) container).addView(item);
        return viewLists.get(position);
    }
    
    
	/**
	 * Builds the request as a common-data map: the url, the status code, the logged-in user's
	 * token sent under the "userid" key, and the callback object. ServiceController receives the
	 * map along with the activity, and results come back through service's doSuccess or doError.
	 * UserDetailUtil.userData must already be set, because its token is read here.
	 */
	public void getData(int status, IServiceLogic service){
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
		sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/myorderlist");
		sendData.putIntValue("status", status);
		sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		sendData.putObjectValue("iservice", service);
		ServiceController.addService(sendData, context);
   }
	
	
}
