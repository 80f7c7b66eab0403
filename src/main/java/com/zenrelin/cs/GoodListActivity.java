/*
 * Shows a paged list of food items for either one of two fixed categories or one company, where
 * each item's "num" value holds the quantity the user picked through ListViewAdapter. onCreate
 * binds the views, then initUi reads the launching Intent to choose classId or companyId, the list
 * endpoint and the minimum order price, then setListener wires the buttons, and finally getData
 * loads the first page. The cart button sends every picked item to the server's cart in one
 * request. The order button instead packs the picked items as JSON and opens
 * QuerenDingdanActivity. Both buttons read lvAdapter.dataList, which getData creates and later
 * refills.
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
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.ListViewAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodListActivity extends Activity{
	private TextView titleName;
	private ListView goodList;
	private Button bNew;
	/**
	 * Both ids are sent with every list request; initUi sets at most one of them, so the other
	 * stays 0.
	 */
	private int classId = 0;
	private int companyId = 0;
	/**
	 * Default list endpoint for the two fixed categories; for a company list initUi replaces it
	 * with the Intent's "url" extra.
	 */
	private String url = "http://203.0.113.10/api/Index/foodlist";
	private ListViewAdapter lvAdapter;
	public TextView moneyTitle;
	public LinearLayout gouwuche;
	public TextView buyNum;
	public LinearLayout xiadan;
	/**
	 * Page index sent as "pageid"; starts at 0 and advances by one after each successful load.
	 */
	public int page = 0;
	public int num = 0;
	/**
	 * Minimum order amount that money must reach before the order button opens the confirm screen;
	 * copied from LocationApplication in initUi.
	 */
	public double price;
	public double money = 0.0;
	public TextView xiadanText;
	/**
	 * Two-decimal format used in the minimum-price message, e.g. 12.5 becomes "12.50".
	 */
	public DecimalFormat df=new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_good_list);	
		findView();
		initUi();		
		setListener();
		
		// Must run after initUi, because the request reads url, classId and companyId.
		getData();
		
	}
	private void findView(){
		titleName = (TextView)findViewById(R.id.menu_title_id);
		goodList = (ListView)findViewById(R.id.list_view_list);
		bNew = (Button)findViewById(R.id.bNew);
		xiadan = (LinearLayout)findViewById(R.id.list_view_make_sure);
		moneyTitle = (TextView)findViewById(R.id.list_view_sum_money);
		gouwuche = (LinearLayout)findViewById(R.id.list_view_gouwuche);
		buyNum = (TextView)findViewById(R.id.good_list_buy_num);
		xiadanText = (TextView)findViewById(R.id.list_view_make_sure_text);
	}
	private void initUi(){
		Intent intent = getIntent();
		titleName.setText(intent.getStringExtra("title_name"));
		// A "title_name" extra is required, since equals is called on it directly. Either fixed
		// title picks classId 2 or 6 and the general minimum price. Any other title is treated as
		// a company list, so it needs a numeric "companyid" extra (parseInt throws otherwise) and
		// a "url" extra, and it uses the other minimum price.
		if(intent.getStringExtra("title_name").equals("快餐")){
			classId =2;
			price = LocationApplication.price;
		}else if(intent.getStringExtra("title_name").equals("酒水")){
			classId = 6;
			price = LocationApplication.price;
		}else{
			companyId = Integer.parseInt(intent.getStringExtra("companyid"));
			url = intent.getStringExtra("url");
			price = LocationApplication.yexiaoPrice;
		}
		
	}
	private void setListener(){
		gouwuche.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lvAdapter==null){// 列表还未加载
					return;
				}
				// Builds two parallel comma-joined strings from items whose num is non-null and
				// positive. For example, id 5 with num 2 and id 9 with num 1 give ids "5,9" and
				// nums "2,1".
				String ids = "";
				String nums = "";
				for(AbstractCommonData acd:lvAdapter.dataList){
					if(acd.getIntValue("num")!=null&&acd.getIntValue("num")>0){
						ids +=acd.getStringValue("id")+",";
						nums +=acd.getIntValue("num")+",";
					}	
				}if(ids.length()>=1){
					// drop the trailing separators
					ids = ids.substring(0,ids.length()-1);
					nums = nums.substring(0,nums.length()-1);
					// Without a logged-in user the login screen opens instead, and the picked
					// quantities stay in the list.
					if(UserDetailUtil.userData==null){
						Intent intent = new Intent(GoodListActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
						final ProgressDialog pd = new ProgressDialog(GoodListActivity.this);
						pd.setMessage("加载中");
						pd.show();
						AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
						acd.putStringValue("url", "http://203.0.113.10/api/Shopcart/addshop/");
						acd.putStringValue("companyid", companyId+"");
						acd.putStringValue("allid",ids);
						acd.putStringValue("allnum",nums);
						// The "userid" field carries the user's token, not a separate id.
						acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
						acd.putObjectValue("iservice", new IServiceLogic() {
							
							@Override
							public AbstractCommonData doSuccess(AbstractCommonData acd) {
								// Both callbacks close the dialog. On error no message is shown.
								pd.cancel();
								Toast.makeText(GoodListActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
								return null;
							}
							
							@Override
							public AbstractCommonData doError(AbstractCommonData acd) {
								pd.cancel();
								return null;
							}
						});
						// ServiceController runs the request described by acd and reports back
						// through the "iservice" callbacks.
						ServiceController.addService(acd, GoodListActivity.this);
					}
				}
			}
		});
		xiadan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Ordering is allowed only when money is at least price; otherwise a toast
					// shows the formatted minimum.
					if(money>=price){
					Intent intent = new Intent(GoodListActivity.this,QuerenDingdanActivity.class);
					AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
					List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
					// i follows the loop position, so dataList.get(i) is the same item as data.
					int i = 0;
					for(AbstractCommonData data:lvAdapter.dataList){
						if(data.getIntValue("num")!=null&&data.getIntValue("num")>0){
							AbstractCommonData foodData = DataConvertFactory.getInstanceEmpty();
							foodData.putStringValue("title", lvAdapter.dataList.get(i).getStringValue("title"));
							foodData.putIntValue("num", data.getIntValue("num"));
							// The item's price string is stored under "money" and its id under
							// "cartid" for the confirm screen.
							foodData.putStringValue("money", lvAdapter.dataList.get(i).getStringValue("price"));
							foodData.putStringValue("cartid", lvAdapter.dataList.get(i).getStringValue("id"));
							list.add(foodData);
						}
						i++;
					}if(list.size()==0){
						return;
					}
					intent.putExtra("title", "确认订单");
					intent.putExtra("companyid", companyId+"");
					acd.putArrayValue("list", list);
					// The picked list is serialized to a JSON string in the "data" extra;
					// companyid is passed as a string.
					intent.putExtra("data", DataConvertFactory.praseNormJson(acd));
					startActivity(intent);	
				}else{
					Toast.makeText(GoodListActivity.this, "起送价格为"+df.format(price)+"元，您选送的还差一点点哦～～", Toast.LENGTH_SHORT).show();
				}
			}
		});
		bNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Requests one page from url. On success, the first response creates the adapter. Later
	 * responses reset the items when page is 1, append the returned list when it is non-null, and
	 * refresh the view. page advances only on success, so after an error the next call asks for
	 * the same page again.
	 */
	public void getData(){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", url);
		acd.putStringValue("companyid", companyId+"");
		acd.putStringValue("classid", classId+"");
		acd.putStringValue("pageid", page+"");
		acd.putObjectValue("iservice", new IServiceLogic(){
			
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd){
				pd.cancel();
				System.out.println(acd);
				List<AbstractCommonData> list = acd.getArrayValue("data");
				if(lvAdapter==null){
					lvAdapter = new ListViewAdapter(GoodListActivity.this,list);
					goodList.setAdapter(lvAdapter);
				}else{
					if(page==1){
						lvAdapter.dataList.clear();
					}
					if(list!=null){
						lvAdapter.dataList.addAll(list);
					}
					lvAdapter.notifyDataSetChanged();
				}
				
				page++;
				return null;
			}
			@Override
			public AbstractCommonData doError(AbstractCommonData acd){
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
}
