/*
 * Shows one hotpot's detail and turns the user's choices into an order. InitUi sends the "foodid"
 * to the service. The reply's "data" groups are sorted by title into dipping sauces, side dishes
 * and pot base, and each group fills its own non-scrolling list. The total shows the first pot
 * base's price. The confirm button gathers the pot bases and every sauce or side item with a
 * positive num into one list. It passes that list as JSON to QuerenDingdanActivity.
 */
package com.zenrelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.adapter.listview.HuoguoDetailAdapter;
import com.zenrelin.cs.adapter.listview.HuoguoHeadAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.view.NoScrollListview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HuoguoDetailActivity extends BaseActivity{
	
	/** 合计 */
	public TextView sumMoney;
	/** 已购数量 */
	public TextView buyNum;
	/** 配菜 */
	public NoScrollListview peicai;
	public HuoguoDetailAdapter peicaiAdapter;
	/** 蘸料 */
	public NoScrollListview zhanliao;
	public HuoguoDetailAdapter zhanliaoAdapter;
	/** 锅底 */
	public NoScrollListview guodi;
	public HuoguoHeadAdapter headAdapter;
	/** 购物车 */
	public LinearLayout shopCar;
	/** 确定下单 */
	public LinearLayout makeSure;
	
	public TextView makeText;
	public RelativeLayout img;
	public Button minus;
	public Button plus;
	
	/**
	 * Read from the "foodid" intent extra in onCreate and sent as the request parameter of the
	 * same name.
	 */
	public String id = null;//火锅ID
	public AbstractCommonData zhanliaoData;//蘸料结果集
	public AbstractCommonData peicaiData;//配菜结果集
	/**
	 * Holds the group whose title matches neither sauce nor side dish; if the reply has several
	 * such groups, the last one wins.
	 */
	public AbstractCommonData detailData;//火锅结果集
	
	public String url = "http://203.0.113.10/api/Index/hotpotlist";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoguo_detail);
		onResume(R.id.bNew, R.id.menu_title_id, true,getIntent().getStringExtra("foodname"), true, this);
		this.id = getIntent().getStringExtra("foodid");
	}

	/**
	 * findView and InitUi act only while this is true, and addListener clears it. So the three
	 * must run in the order findView, InitUi, addListener, and any later calls of them do nothing.
	 */
	public boolean isFirst = true;
	@Override
	public void findView() {
		if(isFirst){
			sumMoney  = (TextView) findViewById(R.id.huoguo_detail_sum_money);
			buyNum     = (TextView) findViewById(R.id.huoguo_detail_buy_num);
			peicai     = (NoScrollListview)findViewById(R.id.huoguo_detail_peicai);
			zhanliao = (NoScrollListview) findViewById(R.id.huoguo_detail_zhanliao);
			guodi      = (NoScrollListview) findViewById(R.id.huoguo_detail_guodi);
			makeSure = (LinearLayout) findViewById(R.id.huoguo_detail_make_sure);
			shopCar    = (LinearLayout) findViewById(R.id.huoguo_detail_gouwuche);
			// The cart bar starts hidden, and nothing in this class makes it visible again.
			shopCar.setVisibility(View.INVISIBLE);
			makeText  = (TextView) findViewById(R.id.huoguo_detail_make_sure_text);
		}
	}

	@Override
	public void InitUi() {
		if(isFirst){
			// The dialog is cancelled in both doSuccess and doError, so it closes whatever the
			// outcome.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中。。。");
			pd.show();
			// The request is a common-data map holding the url, the parameters and the callback
			// under "iservice". ServiceController.addService then runs it for this activity.
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", url);
			acd.putStringValue("foodid", id);
			acd.putObjectValue("iservice", new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					// Each element is a group with a "title" and its items under "list".
					List<AbstractCommonData> list = acd.getArrayValue("data");
					System.out.println(list);
					for(AbstractCommonData a:list){
						if(a.getStringValue("title").equals("蘸料")){//蘸料
							zhanliaoData = a;
							zhanliaoAdapter = new HuoguoDetailAdapter(HuoguoDetailActivity.this, zhanliaoData.getArrayValue("list"));
							zhanliao.setAdapter(zhanliaoAdapter);
						}else if(a.getStringValue("title").equals("配菜")){//配菜
							peicaiData = a;
							peicaiAdapter = new HuoguoDetailAdapter(HuoguoDetailActivity.this, peicaiData.getArrayValue("list"));
							peicai.setAdapter(peicaiAdapter);
						}else{//锅底
							detailData = a;
							try {
								headAdapter = new HuoguoHeadAdapter(HuoguoDetailActivity.this, detailData.getArrayValue("list"));
							} catch (Exception e) {
								// "list" may hold a single object instead of an array
								List<AbstractCommonData> l_acd = new ArrayList<AbstractCommonData>();
								// Wrapping the single object in a one-element list lets the
								// adapter always receive a list.
								l_acd.add(detailData.getDataValue("list"));
								headAdapter = new HuoguoHeadAdapter(HuoguoDetailActivity.this, l_acd);
							}
							
							// The total starts at the first pot base's price. For example, a price
							// of 38.0 displays as "￥38.0", because the double is concatenated
							// directly and not passed through df.
							money = headAdapter.list.get(0).getDoubleValue("price");
							sumMoney.setText("￥"+money);
							guodi.setAdapter(headAdapter);
						}
					}
					return null;
				}
				
				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(acd, HuoguoDetailActivity.this);
		}
	}
	
	/**
	 * Set from the first pot base's price once the detail loads; the confirm button compares it
	 * against LocationApplication.price.
	 */
	public double money = 0;
	public DecimalFormat df = new DecimalFormat("0.00");
	public int num = 0;
	
	@Override
	public void addListener() {
		if(isFirst){
			isFirst = false;
			
			makeSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The order proceeds only when money is strictly greater than
					// LocationApplication.price; otherwise the click does nothing.
					if(money>LocationApplication.price){
						Intent intent = new Intent(HuoguoDetailActivity.this, QuerenDingdanActivity.class);
						AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
						AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
						List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
						// Each pot base is added with num 1. The "hotid" extra is overwritten on
						// every pass, so the intent carries the last pot base's id.
						int guodiCount = 1;
						for(AbstractCommonData a:headAdapter.list){
							data = DataConvertFactory.getInstanceEmpty();
							data.putStringValue("title", a.getStringValue("title"));
							data.putIntValue("num", 1);
							data.putStringValue("money", a.getStringValue("price"));
							intent.putExtra("hotid", a.getStringValue("id"));
							list.add(data);
							guodiCount+=1;
						}
						int zhanliaoCount = 0;
						for(AbstractCommonData a:zhanliaoAdapter.list){
							// Items whose num is null or not positive are skipped, so only chosen
							// sauces enter the order, each with its "id" as "cartid".
							if(a.getIntValue("num")!=null&&a.getIntValue("num")>0){
								data = DataConvertFactory.getInstanceEmpty();
								data.putStringValue("title", a.getStringValue("title"));
								data.putIntValue("num", a.getIntValue("num"));
								data.putStringValue("money", a.getStringValue("price"));
								data.putStringValue("cartid", a.getStringValue("id"));
								list.add(data);
								zhanliaoCount+=1;
							}
						}
						int peicaiCount = 0;
						for(AbstractCommonData a:peicaiAdapter.list){
							if(a.getIntValue("num")!=null&&a.getIntValue("num")>0){
								data = DataConvertFactory.getInstanceEmpty();
								data.putStringValue("title", a.getStringValue("title"));
								data.putIntValue("num", a.getIntValue("num"));
								data.putStringValue("money", a.getStringValue("price"));
								data.putStringValue("cartid", a.getStringValue("id"));
								list.add(data);
								peicaiCount+=1;
							}
						}
						// The checks run in order. An empty list returns silently; a missing side
						// dish or a missing sauce shows a prompt and stops before the next
						// activity starts.
						if(list.size()==0){
							return;
						}
						if(peicaiCount==0){
							toast("请选择配菜");
							return;
						}
						if(zhanliaoCount==0){
							toast("请选择蘸料");
							return;
						}
						if(guodiCount==0){
							toast("请选择锅底");
							return;
						}
						intent.putExtra("title", "确认订单");
						// The company id is always sent as the fixed string "0".
						intent.putExtra("companyid", "0");
						acd.putArrayValue("list", list);
						// The item list is wrapped under "list" and serialized to a JSON string in
						// the "data" extra.
						intent.putExtra("data", DataConvertFactory.praseNormJson(acd));
						startActivity(intent);
					}
				}
			});
			
		}
	}

}
