/*
 * Collects a delivery address and saves it to the server, either as a new entry or as an edit of
 * the one passed in through the launching intent. Pressing the add button shows a progress dialog
 * and starts a worker thread. That thread geocodes the typed address over HTTP and hands the
 * location object to the handler. The handler runs on the main thread, copies the form fields into
 * that same object and queues it with ServiceController under a create or save URL. The pd, data
 * and morenTag fields are shared between the click listeners, the worker thread and the handler.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.dialog.AddDizhiDialog;
import com.zenrelin.cs.util.UserDetailUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;

public class AddDizhiActivity extends BaseActivity {
	
	public EditText username,phoneNum,province,city,addDetail,postCode;
	public ImageView isMoren;
	private Button addBtn;
	private LinearLayout provinceLayout,cityLayout;
	/**
	 * Default-address flag. It starts false, becomes true in InitUi when the loaded address has
	 * status 1, is flipped by taps on isMoren, and is sent as status 1 or 0.
	 */
	private boolean morenTag = false;
	/**
	 * The address being edited, parsed from the intent's "data" extra. While it is null the
	 * handler posts to the create URL, sends no addressid and shows the add toast instead of the
	 * edit toast.
	 */
	private AbstractCommonData data = null;
	/**
	 * Each click of the add button creates a new dialog here. It is cancelled by the handler when
	 * the lookup fails, or by the save callbacks when the lookup succeeds.
	 */
	public ProgressDialog pd;
	// Receives the geocoded location and saves the address with it
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The object is the location taken from the geocoder reply, or null when the worker
			// sent an empty message after a non-200 status or an exception.
			final AbstractCommonData acd = (AbstractCommonData)msg.obj;
			System.out.println(acd);
			if(acd == null){
				// the geocoder failed: nothing to save
				pd.cancel();
				Toast.makeText(AddDizhiActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The location object itself becomes the request, so its fields travel together with
			// the form values added below. Province text goes under "city" and city text under
			// "area", the same keys InitUi reads back.
			acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
			acd.putStringValue("username", username.getText().toString());
			acd.putStringValue("usertel", phoneNum.getText().toString());
			acd.putStringValue("city", province.getText().toString());
			acd.putStringValue("area", city.getText().toString());
			acd.putStringValue("detail", addDetail.getText().toString());
			acd.putStringValue("postcode", postCode.getText().toString());
			acd.putIntValue("status", morenTag?1:0);
			if(data == null){
				acd.putStringValue("url","http://203.0.113.10/api/User/createaddress");
			}else{
				acd.putStringValue("addressid", data.getStringValue("id"));
				acd.putStringValue("url","http://203.0.113.10/api/User/saveaddress");
			}
			// Both callbacks cancel the progress dialog, but only success closes the screen. On
			// error the form stays filled in so it can be sent again.
			acd.putObjectValue("iservice", new IServiceLogic(){

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData resultData) {
					pd.cancel();
					if(data == null){
						Toast.makeText(AddDizhiActivity.this, "添加成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(AddDizhiActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					}
					finish();
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData resultData) {
					System.out.println("acd================"+resultData);
					pd.cancel();
					return null;
				}
				
			});
			ServiceController.addService(acd, AddDizhiActivity.this);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dizhi);
	}
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "新建收货人信息", true, this);
	}
	@Override
	public void findView() {
		username = (EditText)findViewById(R.id.add_dizhi_username);
		phoneNum = (EditText)findViewById(R.id.add_dizhi_phone);
		province = (EditText)findViewById(R.id.add_dizhi_sheng_text);
		city = (EditText)findViewById(R.id.add_dizhi_diqu_text);
		addDetail = (EditText)findViewById(R.id.add_dizhi_addr);
		postCode = (EditText)findViewById(R.id.add_dizhi_youbian);
		isMoren = (ImageView)findViewById(R.id.add_dizhi_ismoren);
		addBtn = (Button)findViewById(R.id.add_dizhi_new_dizhi);
		provinceLayout = (LinearLayout)findViewById(R.id.add_dizhi_sheng);
		cityLayout = (LinearLayout)findViewById(R.id.add_dizhi_diqu);
	}

	@Override
	public void InitUi() {
		Intent intent = getIntent();
		try {
			// A missing or unparsable extra is only printed here, leaving data null, so the screen
			// behaves as a new address.
			data = DataConvertFactory.getInstanceByJson(intent.getStringExtra("data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(data!=null){
			username.setText(data.getStringValue("username"));
			phoneNum.setText(data.getStringValue("usertel"));
			province.setText(data.getStringValue("city"));
			city.setText(data.getStringValue("area"));
			addDetail.setText(data.getStringValue("detail"));
			postCode.setText(data.getStringValue("postcode"));
			// Only status 1 marks the default. Any other value leaves the layout's background on
			// isMoren and morenTag false.
			if(data.getIntValue("status")==1){
				isMoren.setBackgroundResource(R.drawable.radio);
				morenTag = true;
			}
		}
	}

	@Override
	public void addListener() {
		isMoren.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				morenTag=!morenTag;
				if(morenTag){
					isMoren.setBackgroundResource(R.drawable.radio);
				}else{
					isMoren.setBackgroundResource(R.drawable.unradio);
				}
			}
			
		});
		provinceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AddDizhiDialog dialog = new AddDizhiDialog(AddDizhiActivity.this,null);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
			
		});
		cityLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// At least two non-space characters of province text are required. For example, an
				// empty field or a single character shows the toast and opens no dialog.
				if(province.getText().toString().trim().length()<2){
					Toast.makeText(AddDizhiActivity.this,"请先选择省份" , Toast.LENGTH_LONG).show();
				}else{
					// The city dialog receives the current province text, while the province row
					// passes null.
					AddDizhiDialog dialog = new AddDizhiDialog(AddDizhiActivity.this,province.getText().toString());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}
			}
			
		});
		addBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pd = new ProgressDialog(AddDizhiActivity.this);
				pd.setMessage("加载中");
				pd.show();
				// Geocode the address first; the handler then saves it with the location
				new Thread(){
					public void run(){
						try{
							// The query is the trimmed province text joined directly to the city
							// and detail text, then URL-encoded as UTF-8, so it forms one
							// continuous address string with no separators.
							HttpGet get = new HttpGet(ServiceController.serverUrl("http://api.map.baidu.com/geocoder?address="+URLEncoder.encode(province.getText().toString().trim()+city.getText().toString()+addDetail.getText().toString(), "UTF-8")+"&output=json&src=DemoShop"));  
							HttpResponse response = new DefaultHttpClient().execute(get);  
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {   
			                    String result = EntityUtils.toString(response.getEntity());  
			    				// This runs on the worker thread, so no views are touched here.
			    				// The result only reaches the UI through the handler message.
			    				AbstractCommonData acd = DataConvertFactory.getInstanceByJson(result);
			    				System.out.println(acd);
			    				
			    				Message msg = handler.obtainMessage();
			    				// Any exception while parsing or reading result/location falls
			    				// through to the catch blocks below, which send the same empty
			    				// message as a non-200 status.
			    				msg.obj = acd.getDataValue("result").getDataValue("location");
			    				handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (ClientProtocolException e) {   
		                    e.printStackTrace();  
		                    handler.sendEmptyMessage(0);
		                } catch (Exception e) {   
		                    e.printStackTrace();  
		                    handler.sendEmptyMessage(0);
		                }  
					}
				}.start();
			}
			
		});
	}

}
