/*
 * Shows a paged list of items from a food list service for a fixed class id, and lets the user
 * either send the chosen quantities to a cart service or carry them to an order confirmation
 * screen. onCreate binds views, sets the title from the launching intent's "title_name" extra,
 * wires listeners, then fetches the first page. getData and the pull listener share the page
 * counter and the adapter: the first successful response creates the adapter, and later ones
 * append to its dataList, which page 1 clears first. Both click handlers read each row's "num"
 * value from the adapter's dataList and act only on rows whose num is positive.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.TaocanListAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaocanListActivity extends Activity {

    private TextView titleName;
    /**
     * Sent as "classid" with every list request; fixed at 3 in this class.
     */
    private int classId = 3;
    private PullToRefreshListView goodList;
    /**
     * Next page number to request. It starts at 1 and goes up after each successful load, so the
     * first response is page 1 and the next pull asks for page 2.
     */
    public int page = 1;
    private TaocanListAdapter lvAdapter;
    private Button bNew;
    public LinearLayout xiadan,gouwuche;
    public int num=0;
    /**
     * Total that the checkout handler compares against LocationApplication.price before it opens
     * the order screen; it starts at 0.
     */
    public double money=0;
    /**
     * Always prints exactly two decimals, so a price of 15 shows as "15.00" in the minimum-price
     * toast.
     */
    public DecimalFormat df=new DecimalFormat("0.00");
    public TextView moneyTitle,buyNum,xiadanText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taocan_list);

        // Order matters: findView must fill the fields before initUi and setListener use them, and
        // getData needs goodList to attach the adapter.
        findView();
        initUi();
        setListener();
        getData();

    }
    private void findView(){
        titleName = (TextView)findViewById(R.id.menu_title_id);
        goodList = (PullToRefreshListView)findViewById(R.id.taocan_list_list);
        bNew = (Button)findViewById(R.id.bNew);
        xiadan=(LinearLayout)findViewById(R.id.taocan_list_make_sure);
        moneyTitle=(TextView)findViewById(R.id.taocan_list_sum_money);
        gouwuche=(LinearLayout)findViewById(R.id.taocan_list_gouwuche);
        buyNum=(TextView)findViewById(R.id.taocan_list_buy_num);
        xiadanText=(TextView)findViewById(R.id.taocan_list_make_sure_text);
    }
    private void initUi(){
        Intent intent = getIntent();
        titleName.setText(intent.getStringExtra("title_name"));

    }
    private void setListener(){
    	gouwuche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        	    if(lvAdapter==null){// 列表还未加载
        	    	return;
        	    }
        	    // Builds two parallel comma-separated strings with ids and quantities in the same
        	    // order, so rows with id 7 and num 2 and with id 9 and num 1 give "7,9" and "2,1".
        	    String  allId="",allNum="";
        	    for(AbstractCommonData item:lvAdapter.dataList){
        	    	
        	    	// The null check comes first because num is read as an Integer, and comparing
        	    	// a null value with 0 would throw.
        	    	if(item.getIntValue("num")!=null&&item.getIntValue("num")>0){
        	    		allId+=item.getStringValue("id")+",";
        	    		allNum+=item.getIntValue("num")+",";
        	    	}
        	    }
        	    // Runs only when at least one row was picked; otherwise the click does nothing.
        	    // The substring calls drop the trailing comma from both strings.
        	    if(allId.length()>=1){
        	    	allId=allId.substring(0,allId.length()-1);
        	    	allNum=allNum.substring(0,allNum.length()-1);
        	    	// Without logged-in user data, the login screen opens and the selection is not
        	    	// sent.
        	    	if (UserDetailUtil.userData == null) {
        	            Intent intent = new Intent(TaocanListActivity.this,
        	                    LoginActivity.class);
        	            startActivity(intent);
        	        }else{
        	            final ProgressDialog pd = new ProgressDialog(TaocanListActivity.this);
        	            pd.setMessage("加载中");
        	            pd.show();
        	            AbstractCommonData acd;
        	            acd = DataConvertFactory.getInstanceEmpty();
        	            acd.putStringValue("url", "http://203.0.113.10/api/Shopcart/addshop/");
        	            acd.putStringValue("companyid","0");
        	            acd.putStringValue("allid",allId);
        	            acd.putStringValue("allnum",allNum);
        	            // The "userid" parameter carries the logged-in user's "token" value.
        	            acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
        	            // The progress dialog is cancelled on both success and error, so it never
        	            // stays on screen; only success shows a toast.
        	            acd.putObjectValue("iservice", new IServiceLogic() {
        	                @Override
        	                public AbstractCommonData doSuccess(AbstractCommonData acd) {
        	                    pd.cancel();
        	                    Toast.makeText(TaocanListActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
        	                    return null;
        	                }

        	                @Override
        	                public AbstractCommonData doError(AbstractCommonData acd) {
        	                    pd.cancel();
        	                    return null;
        	                }
        	            });
        	            ServiceController.addService(acd, TaocanListActivity.this);
        	        }
        	    }
        	  
                
            }
        });   
    	
    	xiadan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checkout goes ahead only when money reaches LocationApplication.price; below it,
                // a toast shows the minimum formatted by df.
                if(money>=LocationApplication.price){
                    Intent intent = new Intent(TaocanListActivity.this, QuerenDingdanActivity.class);
                    AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
                    List<AbstractCommonData> foodList = new ArrayList<AbstractCommonData>();
                    // i follows the for-each position in dataList, so dataList.get(i) is the same
                    // row as item.
                    int i=0;
                    for(AbstractCommonData item:lvAdapter.dataList){
                    	
                    	if(item.getIntValue("num")!=null&&item.getIntValue("num")>0){
                    		AbstractCommonData foodData = DataConvertFactory.getInstanceEmpty();
                    		 foodData.putStringValue("title",lvAdapter.dataList.get(i).getStringValue("title"));
                
                    		 foodData.putIntValue("num", item.getIntValue("num"));
                    		 foodData.putStringValue("money",lvAdapter.dataList.get(i).getStringValue("price"));
                    		 foodList.add(foodData);
                    		
                    	}
                    	// Incremented for every row, picked or not, so that i stays in step with
                    	// the loop.
                    	i+=1;
                    }
                 	
                    intent.putExtra("title", "确认订单");
                    acd.putArrayValue("list", foodList);
           
                    intent.putExtra("companyid", "0");
                    // The picked rows, wrapped under "list", are turned into JSON by praseNormJson
                    // and passed as the "data" extra together with a fixed companyid of "0".
                    intent.putExtra("data", DataConvertFactory.praseNormJson(acd));
                    startActivity(intent);
                }else{
                    Toast.makeText(TaocanListActivity.this, "起送价格为"+df.format(LocationApplication.price)+"元，您选送的还差一点点哦～～" , Toast.LENGTH_SHORT).show();
                }
            }
        });
    	
    	bNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaocanListActivity.this.finish();
            }
        });
        // Each time the pull gesture returns to the RESET state, getData runs and requests
        // whatever page currently holds, which is the page after the last one loaded.
        goodList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                 //上拉加载更多
                if(state.name().equals("RESET")) {
                    getData();
                }
            }
        });


    }
    /**
     * Shows a progress dialog and queues a request with classid and pageid. The success callback
     * builds or extends the adapter and then advances page; the error callback only closes the
     * dialog.
     */
    public void getData() {

        final ProgressDialog pd = new ProgressDialog(TaocanListActivity.this);
        pd.setMessage("加载中");
        pd.show();
        AbstractCommonData acd;
        acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", "http://203.0.113.10/api/Index/foodlist");
        acd.putStringValue("classid",classId+"");
        acd.putStringValue("pageid",page+"");
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                pd.cancel();
                System.out.println(acd);
                List<AbstractCommonData> data = acd.getArrayValue("data");
                // The first response creates the adapter directly over the returned list; later
                // responses merge into the adapter's existing dataList.
                if (lvAdapter == null) {
                    lvAdapter = new TaocanListAdapter(TaocanListActivity.this, data);
                    goodList.setAdapter(lvAdapter);
                } else {
                    // A response for page 1 replaces the list instead of appending to it, and also
                    // gives the adapter a fresh map.
                    if (page == 1) {
                        lvAdapter.dataList.clear();
                        lvAdapter.map = new HashMap<>();
                    }
                    // A null "data" array leaves the list as it was, but the adapter is still
                    // notified and page still advances.
                    if (data != null) {
                        lvAdapter.dataList.addAll(data);
                    }
                    lvAdapter.notifyDataSetChanged();
                }
                // Advanced after every success, including an empty one, so the next call asks for
                // the following page.
                page++;
                return null;
            }
            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                pd.cancel();
                return null;
            }
        });
        ServiceController.addService(acd, TaocanListActivity.this);
    }

}
