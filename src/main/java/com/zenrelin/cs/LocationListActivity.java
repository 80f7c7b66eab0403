/*
 * Lets the user choose a city in four ways: from an expandable list grouped by initial letter
 * (with a letter index bar), from eight hot-city labels, from the current-location label, or by
 * typing a search key. getData fetches the city groups and rebuilds PinyinAdapter, and it runs
 * again on every text edit. Every choice writes the city name and id into static fields of
 * UserDetailUtil. For a logged-in user with a known id, the choice is also posted to the server,
 * and the activity closes only after that succeeds; otherwise it closes at once. Each choice also
 * starts a background thread that geocodes the city name into UserDetailUtil.lat and lng.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.locationlist.com.cn.demo.pinyin.AssortView;
import com.zenrelin.cs.locationlist.com.cn.demo.pinyin.PinyinAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LocationListActivity extends Activity implements android.view.View.OnClickListener {
	  private ExpandableListView eListView;
	  private AssortView assortView;
	  private PinyinAdapter adapter;
	  private String[] keys = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	  private List<String> names;
	  private Button bNew;
	  public EditText input;
	  public TextView hot1;
	  public TextView hot2;
	  public TextView hot3;
	  public TextView hot4;
	  public TextView hot5;
	  public TextView hot6;
	  public TextView hot7;
	  public TextView hot8;
	  /**
	   * Latest search text; getData sends it only when it is longer than one character.
	   */
	  public String key;
	  /**
	   * Last group of the most recent city list, i.e. the hot cities. It is null until the first
	   * successful load, and onClick searches it for a city id.
	   */
	  private List<AbstractCommonData> hotCities = null;
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_location_list);
	    eListView = (ExpandableListView) findViewById(R.id.elist);
	    assortView = (AssortView) findViewById(R.id.assort);
	    bNew = (Button)findViewById(R.id.bNew);
	    input = (EditText)findViewById(R.id.menu_title_text);
	    input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit sends a new request with its own progress dialog. Empty or
				// one-character text sends no key, so the full list is fetched again.
				key = s.toString();
				getData();
			}
		});
	    TextView now = (TextView)findViewById(R.id.location_list_now);
	    hot1 = (TextView)findViewById(R.id.location_list_hot1);
	    hot2 = (TextView)findViewById(R.id.location_list_hot2);
	    hot3 = (TextView)findViewById(R.id.location_list_hot3);
	    hot4 = (TextView)findViewById(R.id.location_list_hot4);
	    hot5 = (TextView)findViewById(R.id.location_list_hot5);
	    hot6 = (TextView)findViewById(R.id.location_list_hot6);
	    hot7 = (TextView)findViewById(R.id.location_list_hot7);
	    hot8 = (TextView)findViewById(R.id.location_list_hot8);
	    // Shows the city of the shared location client's last known fix, if any. Clicking this
	    // label goes through onClick just like the hot-city labels.
	    BDLocation location = UserDetailUtil.mLocationClient.getLastKnownLocation();
		if(location!=null&&location.getCity()!=null){
			now.setText(location.getCity());
		}
		now.setOnClickListener(this);
	    bNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    // Hot-label listeners and the adapter are set only in the success callback, so the list
	    // and the index bar do nothing until data arrives.
	    getData();
	    eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition selects a letter from adapter.keys, and that letter's array in
				// adapter.data holds the clicked child. The child's cityname and cityid become the
				// current selection.
				UserDetailUtil.locationCity =((AbstractCommonData)adapter.data.getArrayValue(adapter.keys.get(groupPosition)).get(childPosition)).getStringValue("cityname");
				UserDetailUtil.cityId = ((AbstractCommonData)adapter.data.getArrayValue(adapter.keys.get(groupPosition)).get(childPosition)).getStringValue("cityid");	
				// A logged-in user's choice is saved on the server; on success the cached "atcity"
				// is updated and the screen closes.
				if(UserDetailUtil.userData!=null){
					final ProgressDialog pd = new ProgressDialog(LocationListActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putStringValue("url", "http://203.0.113.10/api/User/upmycity");
					acd.putStringValue("cityid", UserDetailUtil.cityId);
					acd.putObjectValue("iservice", new IServiceLogic() {
						
						@Override
						public AbstractCommonData doSuccess(AbstractCommonData acd) {
							pd.cancel();
							UserDetailUtil.userData.putStringValue("atcity", UserDetailUtil.locationCity);
							finish();
							return null;
						}
						
						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, LocationListActivity.this);
				}
				// resolve the chosen city's coordinates in the background
				new Thread(){
					public void run() {
						// The thread reads UserDetailUtil.locationCity when it runs and sends the
						// request through ServiceController.serverUrl.
						HttpGet httpGet = new HttpGet(ServiceController.serverUrl("http://api.map.baidu.com/geocoder?address="+UserDetailUtil.locationCity+"&output=json&src=示例应用"));
						try {
							HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
							// lat and lng change only on an HTTP 200 response with a parsable
							// result. Other statuses and any exception leave the earlier
							// coordinates and print the stack trace.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(httpResponse.getEntity());
								AbstractCommonData  acd = DataConvertFactory.getInstanceByJson(result);
								UserDetailUtil.lat = acd.getDataValue("result").getDataValue("location").getDoubleValue("lat");
								UserDetailUtil.lng = acd.getDataValue("result").getDataValue("location").getDoubleValue("lng");
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				// 已登录时等城市保存成功后再关闭
				if(UserDetailUtil.userData==null){
					finish();
				}
				// Returning false tells ExpandableListView that the child click was not consumed.
				return false;
			}
			
		});
	    assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
	      PopupWindow popupWindow = null;
	      View layoutView = LayoutInflater.from(LocationListActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
	      TextView text = (TextView) layoutView.findViewById(R.id.content);
	      @Override
	      public void onTouchAssortListener(String str) {
	    	  if(adapter==null){// 城市列表还未加载
	    		  return;
	    	  }
	    	  // The touched letter maps to its group position. A letter with no group gives -1 and
	    	  // is ignored.
	    	  int index = adapter.keys.indexOf(str); 
	    	  System.out.println(index);
	        if(index!=-1) eListView.setSelectedGroup(index);
	      }

	      @Override
	      public void onTouchAssortUP() {
	      }
	    });

	  }
	public void getData(){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.10/api/User/allcity");
		// A key of one character or less is omitted, so the server returns the unfiltered list.
		if(key!=null&&key.length()>1){
			acd.putStringValue("key", key);
		}
		acd.putObjectValue("iservice", new IServiceLogic(){
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd){
				pd.cancel();
				// The response's "data" is a list of groups. Every group but the last is stored
				// under its first item's "enword". For example, groups [A cities, B cities, hot
				// cities] give data entries "A" and "B", and the third group becomes hotCities.
				List<List<AbstractCommonData>> list = acd.getArrayValue("data");
				AbstractCommonData data = DataConvertFactory.getInstanceEmpty(); 
				System.out.println(list.size());
				// the last group holds the hot cities, the others are keyed by initial letter
				hotCities = list.get(list.size()-1);
				int i = 0;
				for(i=0;i<list.size()-1;i++){
					data.putArrayValue(list.get(i).get(0).getStringValue("enword"), list.get(i));
				}
				// The eight labels take the first eight hot-city names. Their click listeners are
				// attached only here, after a load.
				hot1.setText(hotCities.get(0).getStringValue("cityname"));
				hot2.setText(hotCities.get(1).getStringValue("cityname"));
				hot3.setText(hotCities.get(2).getStringValue("cityname"));
				hot4.setText(hotCities.get(3).getStringValue("cityname"));
				hot5.setText(hotCities.get(4).getStringValue("cityname"));
				hot6.setText(hotCities.get(5).getStringValue("cityname"));
				hot7.setText(hotCities.get(6).getStringValue("cityname"));
				hot8.setText(hotCities.get(7).getStringValue("cityname"));
				hot1.setOnClickListener(LocationListActivity.this);
				hot2.setOnClickListener(LocationListActivity.this);
				hot3.setOnClickListener(LocationListActivity.this);
				hot4.setOnClickListener(LocationListActivity.this);
				hot5.setOnClickListener(LocationListActivity.this);
				hot6.setOnClickListener(LocationListActivity.this);
				hot7.setOnClickListener(LocationListActivity.this);
				hot8.setOnClickListener(LocationListActivity.this);
				// A new adapter replaces the old one on each load, and every group is expanded so
				// all cities show without tapping headers.
				adapter = new PinyinAdapter(LocationListActivity.this, data);
			    eListView.setAdapter(adapter);
			    i = 0;
			    int length = adapter.getGroupCount();
			    for(i=0;i<length;i++){
			    	eListView.expandGroup(i);
			    }
				return null;
			}
			@Override
			public AbstractCommonData doError(AbstractCommonData acd){
				// On error the previous list, adapter and hot labels stay as they were.
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Handles both the hot labels and the current-location label; the label's text is taken as
		// the city name.
		UserDetailUtil.locationCity =((TextView)v).getText().toString();
		// 不在热门城市中的城市没有cityid，不沿用上次选的
		UserDetailUtil.cityId = null;
		if(UserDetailUtil.userData!=null){
			UserDetailUtil.userData.putStringValue("atcity", UserDetailUtil.locationCity);
		}
		// The id is found by exact name match among the hot cities. A current-location city not in
		// that list keeps cityId null, so no server update is sent.
		if(hotCities!=null){
			for(AbstractCommonData  acd:hotCities){			
				if(acd.getStringValue("cityname").equals(((TextView)v).getText().toString())){
					UserDetailUtil.cityId = acd.getStringValue("cityid");
					break;
				}
			}
			// The server update needs both a logged-in user and a known id; on success the screen
			// closes.
			if(UserDetailUtil.userData!=null&&UserDetailUtil.cityId!=null){
				final ProgressDialog pd = new ProgressDialog(LocationListActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url", "http://203.0.113.10/api/User/upmycity");
				acd.putStringValue("cityid", UserDetailUtil.cityId);
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						System.out.println(UserDetailUtil.locationCity);				
						finish();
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
			
		}
		// Geocoding runs for every pick, whether or not a server update was sent.
		new Thread(){
			public void run() {
				HttpGet httpGet = new HttpGet(ServiceController.serverUrl("http://api.map.baidu.com/geocoder?address="+UserDetailUtil.locationCity+"&output=json&src=示例应用"));
				System.out.println("http://api.map.baidu.com/geocoder?address="+UserDetailUtil.locationCity+"&output=json&src=示例应用");
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						AbstractCommonData  acd = DataConvertFactory.getInstanceByJson(result);
						UserDetailUtil.lat = acd.getDataValue("result").getDataValue("location").getDoubleValue("lat");
						UserDetailUtil.lng = acd.getDataValue("result").getDataValue("location").getDoubleValue("lng");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// 已登录并提交了城市时，等保存成功后再关闭
		if(UserDetailUtil.userData==null||UserDetailUtil.cityId==null){
			finish();
		}
	}
}
