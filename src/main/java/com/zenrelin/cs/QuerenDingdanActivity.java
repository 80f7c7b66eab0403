/*
 * Shows an order-confirmation screen: onCreate parses the items passed as JSON once, totals their
 * quantity and price, and joins their cart ids and counts. On every onResume with a logged-in user
 * it requests the shipping fee, delivery times, companyid and type (carData if the "isCar" extra
 * is true, billData otherwise) and loads the address through getData. The submit button picks
 * gouwuche or zhifu by the same extra. With paytype "65" the request goes to ZhifuDingdanActivity
 * for a result; any other value posts it directly. The callbacks and submit methods share money,
 * feightNum, companyid, type and songdas.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.exception.InstanceDataException;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.QuerenDingdanAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.dialog.SongdaTimeDialog;
import com.zenrelin.cs.usercenter.AddDizhiActivity;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;
import com.zenrelin.cs.view.NoScrollListview;

import java.text.DecimalFormat;
import java.util.List;

public class QuerenDingdanActivity extends Activity
{
	// 控件
	private RelativeLayout zaixianLayout;
	private RelativeLayout huodaoLayout;
	private RelativeLayout songdaLayout;
	public TextView songdaTime;
	private ImageView zaixianImg;
	private ImageView huodaoImg;
	private TextView titleName;
	private Button bNew; // 返回按钮
	private Button xiadanBtn;
	private NoScrollListview canpinList;
	private TextView numText;
	private TextView moneyText;
	// 数据
	// 菜品数据
	private AbstractCommonData caipinData = null;
	/**
	 * Set false only when the carData request fails and back to true when it succeeds; gouwuche
	 * refuses to submit while it is false.
	 */
	public boolean canPay = true;
	public TextView feight; // 运费
	/**
	 * Shipping fee from the last carData or billData reply, kept so the next reply can subtract it
	 * from money before adding the new one.
	 */
	public int feightNum; // 运费金额
	public TextView phone;
	public TextView address;
	public AbstractCommonData addressData; // 地址详细数据
	public EditText content; // 留言内容
	/**
	 * Delivery time choices from the reply's "sendtime" array; the first is shown by default and
	 * the whole list is handed to SongdaTimeDialog.
	 */
	public List<String> songdas;
	public String companyid;
	public String type;
	public String hotId;
	/**
	 * num and money accumulate over the item list in initUi; money later also carries feightNum.
	 */
	int num = 0;
	double money=0;
	/**
	 * Comma-joined cart ids of the items that carry one, sent as "cartid" by carData and as
	 * "allid" on submit.
	 */
	public String cartid="";
	/**
	 * Starts at "65", the value the submit methods send to ZhifuDingdanActivity; the two payment
	 * rows switch it between "65" and "66".
	 */
	public String paytype="65";
	/**
	 * Comma-joined quantities in the same order as cartid, so the n-th count belongs to the n-th
	 * id; only zhifu sends it.
	 */
	public String allnum="";
	/**
	 * Two-decimal format for the shown total and the "total_fee" extra, e.g. 24 becomes "24.00".
	 */
	public DecimalFormat df=new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Publishes this instance through a static field of LocationApplication so other code can
		// reach the current screen.
		LocationApplication.activity = this;
		setContentView(R.layout.activity_queren_dingdan);
		// A "companyid" extra takes priority; initUi falls back to the first item's companyid only
		// when this left it null.
		if (getIntent().getStringExtra("companyid") != null)
		{
			companyid = getIntent().getStringExtra("companyid");
		}
		hotId = getIntent().getStringExtra("hotid");
		findView();
		initUi();
		addListener();
	}

	/**
	 * Loads the user's address by token, fills the phone and address views and keeps the raw
	 * record in addressData; it runs on every onResume, so it refreshes after returning from
	 * AddDizhiActivity.
	 */
	public void getData()
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
		sendData.putStringValue("url", "http://203.0.113.10/api/Index/useraddress");
		sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		sendData.putObjectValue("iservice", new IServiceLogic()
		{

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd)
			{
				pd.cancel();
				// Success is recognised only by this exact message text; any other message is
				// shown in a dialog offering to close the screen or go add an address.
				if (acd.getStringValue("message").equals("查询成功"))
				{
					phone.setText(acd.getDataValue("data").getStringValue("usertel"));
					address.setText(acd.getDataValue("data").getStringValue("info") + acd.getDataValue("data").getStringValue("detail"));
					addressData = acd.getDataValue("data");
				} else
				{
					// 无地址时提示去添加地址
					new AlertDialog.Builder(QuerenDingdanActivity.this).setTitle("提示").setMessage(acd.getStringValue("message"))
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(QuerenDingdanActivity.this, AddDizhiActivity.class);
									startActivity(intent);
								}
							}).show();
				}
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd)
			{
				pd.cancel();
				return null;
			}
		});
		// The request map carries its own callback under "iservice"; ServiceController sends it
		// and calls doSuccess or doError.
		ServiceController.addService(sendData, this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every request below reads the token from userData, so without a logged-in user the
		// screen only offers to log in or leave.
		if (UserDetailUtil.userData == null)
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否去登录？").setPositiveButton("去登录", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(QuerenDingdanActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton("继续浏览", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					finish();
				}
			}).show();
		} else
		{
			// Runs on each resume, not once, so fee, delivery times and total refresh whenever the
			// screen returns to front; initUi has already filled cartid by then.
			if (getIntent().getBooleanExtra("isCar",false))
			{
				carData();
			}else{
				billData();
			}
			getData();
		}
	}

	private void findView()
	{
		zaixianLayout = (RelativeLayout) findViewById(R.id.queren_dingdan_zaixian);
		huodaoLayout = (RelativeLayout) findViewById(R.id.queren_dingdan_candao);
		songdaLayout = (RelativeLayout) findViewById(R.id.queren_dingdan_songda);
		zaixianImg = (ImageView) findViewById(R.id.queren_dingdan_zaixian_img);
		huodaoImg = (ImageView) findViewById(R.id.queren_dingdan_candao_img);
		songdaTime = (TextView) findViewById(R.id.queren_dingdan_songda_time);
		titleName = (TextView) findViewById(R.id.menu_title_id);
		bNew = (Button) findViewById(R.id.bNew);
		xiadanBtn = (Button) findViewById(R.id.queren_dingdan_xiadan);
		canpinList = (NoScrollListview) findViewById(R.id.queren_dingdan_list);
		numText = (TextView) findViewById(R.id.dingdan_bottom_num);
		moneyText = (TextView) findViewById(R.id.dingdan_bottom_money);
		feight = (TextView) findViewById(R.id.queren_dingdan_feight);
		phone = (TextView) findViewById(R.id.queren_dingdan_phone);
		address = (TextView) findViewById(R.id.queren_dingdan_address);
		content = (EditText) findViewById(R.id.queren_dingdan_beizhu);
	}

	private void initUi()
	{
		Intent intent = getIntent();
		titleName.setText("确认订单");
		try
		{
			// The "data" extra must be JSON with a "list" array; if parsing throws, caipinData
			// stays null, the totals stay zero and addListener skips the adapter.
			caipinData = DataConvertFactory.getInstanceByJson(intent.getStringExtra("data"));
			System.out.println(caipinData);
			List<AbstractCommonData> list = caipinData.getArrayValue("list");
			for (AbstractCommonData item : list)
			{
				// Each line adds quantity times unit price, e.g. items of 2 × 10.5 and 1 × 3 give
				// money 24.0 and num 3.
				money+=item.getIntValue("num")*item.getDoubleValue("money");
				num+=item.getIntValue("num");
				// Items without a cartid still count toward num and money but are left out of
				// cartid and allnum; ids "12" and "15" with counts 2 and 1 build "12,15," and
				// "2,1,", trimmed below to "12,15" and "2,1".
				if (item.getStringValue("cartid")!=null) {
					cartid+=item.getStringValue("cartid")+",";
					allnum+=item.getIntValue("num")+",";
					if (companyid==null) {
						
						companyid=item.getStringValue("companyid");
					}
				}
			}
			// 去掉末尾的逗号
			if (cartid.length() > 0) {
				cartid=cartid.substring(0, cartid.length()-1);
			}
			if (allnum.length() > 0) {
				allnum=allnum.substring(0, allnum.length()-1);
			}
			numText.setText("×"+num);
			moneyText.setText("￥"+df.format(money));
		} catch (InstanceDataException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity started for a result here that returns result code 1 closes this screen
		// too.
		if (resultCode == 1)
		{
			finish();
		}
	}
	
	/**
	 * Fetches shipping fee, delivery times, companyid and type for the cart ids at the device's
	 * last known location, and decides canPay.
	 */
	public void carData()
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
		sendData.putStringValue("url", "http://203.0.113.10/api/Shopcart/carmiddle/");
		// Coordinates come from the location client's last known fix, read once for each axis.
		sendData.putDoubleValue("lng",LocationApplication.mLocationClient.getLastKnownLocation().getLongitude());
		sendData.putDoubleValue("lat",LocationApplication.mLocationClient.getLastKnownLocation().getLatitude());
		sendData.putStringValue("cartid", cartid);
		sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		sendData.putObjectValue("iservice", new IServiceLogic()
		{

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd)
			{
				pd.cancel();
				// 去掉之前加过的运费，避免重复累加
				money-=feightNum;
				// An empty "postprice" is read as "0", and the float is cast to int, so "5.8"
				// gives 5. E.g. money 24.0 with a first fee of 5 becomes 29.0; on a later resume
				// the old 5 is subtracted back to 24.0 before the new fee is added.
				feightNum = (int) Float.parseFloat(acd.getDataValue("data").getStringValue("postprice").length() > 0 ? acd.getDataValue("data").getStringValue("postprice") : "0");
				feight.setText("￥" + feightNum);
				songdas = acd.getDataValue("data").getArrayValue("sendtime");
				companyid = acd.getDataValue("data").getStringValue("companyid");
				type = acd.getDataValue("data").getStringValue("type");
				money+=feightNum;
				moneyText.setText("￥"+df.format(money));
				try
				{
					// An empty or null list throws here, and the catch leaves the current delivery
					// time text unchanged.
					songdaTime.setText(songdas.get(0));
				} catch (Exception e)
				{
					// 没有可选的送达时间
				}
				canPay = true;
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd)
			{
				canPay = false;
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(sendData, this);
	}

	/**
	 * Same fee and delivery-time lookup as carData, but for a direct order: no cartid, an optional
	 * companyid, and canPay untouched; zhifu relies on type being set by this reply instead.
	 */
	public void billData()
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
		sendData.putStringValue("url", "http://203.0.113.10/api/Shopcart/paymiddle/");
		// A companyid extra of "0" is treated like none and left out of the request.
		if (getIntent().getStringExtra("companyid") != null && !getIntent().getStringExtra("companyid").equals("0"))
		{
			sendData.putStringValue("companyid", getIntent().getStringExtra("companyid"));
		}
		sendData.putDoubleValue("lng",LocationApplication.mLocationClient.getLastKnownLocation().getLongitude());
		sendData.putDoubleValue("lat",LocationApplication.mLocationClient.getLastKnownLocation().getLatitude());
		sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		sendData.putObjectValue("iservice", new IServiceLogic()
		{

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd)
			{
				pd.cancel();
				// The reply's companyid replaces the value from the extra or the items, so the
				// submit methods send this one.
				companyid = acd.getDataValue("data").getStringValue("companyid");
				// 去掉之前加过的运费，避免重复累加
				money-=feightNum;
				feightNum = (int) Float.parseFloat(acd.getDataValue("data").getStringValue("postprice").length() > 0 ? acd.getDataValue("data").getStringValue("postprice") : "0");
				feight.setText("￥" + feightNum);
				songdas = acd.getDataValue("data").getArrayValue("sendtime");
				type = acd.getDataValue("data").getStringValue("type");
				money+=feightNum;
				moneyText.setText("￥"+df.format(money));
				try
				{
					songdaTime.setText(songdas.get(0));
				} catch (Exception e)
				{
					// 没有可选的送达时间
				}
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd)
			{
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(sendData, this);
	}

	private void addListener()
	{
		// caipinData is null when the "data" extra failed to parse, and then the list stays empty.
		if (caipinData != null)
		{
			QuerenDingdanAdapter adapter = new QuerenDingdanAdapter(QuerenDingdanActivity.this,caipinData.getArrayValue("list"));
			canpinList.setAdapter(adapter);
		}
		xiadanBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Uses the same "isCar" extra as onResume, so the submit path matches the lookup
				// that filled companyid and type.
				if (getIntent().getBooleanExtra("isCar", false))
				{
					gouwuche();
				}else {
					zhifu();
				}
			}
		});
		bNew.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		zaixianLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each row sets paytype and swaps the checked images so exactly one row shows as
				// checked.
				paytype="65";
				zaixianImg.setBackgroundResource(R.drawable.checked);
				huodaoImg.setBackgroundResource(R.drawable.unchecked);
			}
		});
		huodaoLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				paytype="66";
				zaixianImg.setBackgroundResource(R.drawable.unchecked);
				huodaoImg.setBackgroundResource(R.drawable.checked);
			}
		});
		songdaLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog gets the current songdas list and the shown time; songdas is null
				// until a lookup has succeeded.
				SongdaTimeDialog sdTimeDialog = new SongdaTimeDialog(QuerenDingdanActivity.this, songdas, songdaTime.getText().toString());
				sdTimeDialog.show();
			}
		});
	}

	/**
	 * 购物车下单：在线支付跳转支付页面，否则直接提交订单
	 */
	public void gouwuche()
	{
		// canPay is false only after a failed carData request; before any reply it keeps its
		// initial true.
		if (!canPay){
			Toast.makeText(this, "您的附近无商家可配送！", Toast.LENGTH_SHORT).show();
		} else
		{
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
			sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Shopcart/cartopay");
			// companyid, type and the delivery time come from the last carData reply, so
			// submitting before it arrives sends whatever values are present then.
			sendData.putStringValue("companyid", companyid);
			sendData.putStringValue("allid", cartid);
			sendData.putStringValue("sendtime", songdaTime.getText().toString());
			sendData.putStringValue("type", type);
			sendData.putStringValue("paytype", paytype);
			sendData.putStringValue("content", content.getText().toString()); // 留言
			sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
			// For "65" nothing is sent here: the filled map becomes JSON and goes to
			// ZhifuDingdanActivity with the formatted total, and the outcome returns through
			// onActivityResult.
			if (paytype.equals("65"))
			{
				pd.cancel();
				Intent intent = new Intent(this, ZhifuDingdanActivity.class);
				intent.putExtra("title_name", "支付订单");
				intent.putExtra("json", DataConvertFactory.praseNormJson(sendData));
				intent.putExtra("isCar", getIntent().getBooleanExtra("isCar", false));
				intent.putExtra("total_fee", df.format(money));
				startActivityForResult(intent, 1);
			} else
			{
				sendData.putObjectValue("iservice", new IServiceLogic()
				{

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd)
					{
						pd.cancel();
						if (paytype.equals("65"))
						{
							finish();
						} else
						{
							finish();
						}
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd)
					{
						pd.cancel();
						return null;
					}
				});
				// For any other paytype the order is posted directly and the screen closes on
				// success; on error only the progress dialog is dismissed.
				ServiceController.addService(sendData, this);
			}
		}
	}

	/**
	 * 直接下单：在线支付跳转支付页面，否则直接提交订单
	 */
	public void zhifu()
	{
		// type stays null until a billData reply arrives, and that is read as no shop being able
		// to deliver.
		if (type==null) {
			Toast.makeText(this, "您的附近暂无商家可配送", Toast.LENGTH_SHORT).show();
		}else{
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
			sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Shopcart/topayorders");
			// hotid is sent only when the "hotid" extra was given.
			if (hotId != null)
			{
				sendData.putStringValue("hotid", hotId);
			}
			sendData.putStringValue("companyid", companyid);
			sendData.putStringValue("allid", cartid);
			// Unlike gouwuche, zhifu also sends allnum so each id in allid has its quantity.
			sendData.putStringValue("allnum", allnum);
			sendData.putStringValue("sendtime", songdaTime.getText().toString());
			sendData.putStringValue("type", type);
			sendData.putStringValue("paytype", paytype);
			sendData.putStringValue("content", content.getText().toString()); // 留言
			sendData.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
			if (paytype.equals("65"))
			{
				pd.cancel();
				Intent intent = new Intent(this, ZhifuDingdanActivity.class);
				intent.putExtra("title_name", "支付订单");
				intent.putExtra("isCar", getIntent().getBooleanExtra("isCar", false));
				intent.putExtra("json", DataConvertFactory.praseNormJson(sendData));
				intent.putExtra("total_fee", df.format(money));
				startActivityForResult(intent, 1);
			} else
			{
				sendData.putObjectValue("iservice", new IServiceLogic()
				{

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd)
					{
						pd.cancel();
						System.out.println(acd);
						if (paytype.equals("65"))
						{
							finish();
						} else
						{
							finish();
						}
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd)
					{
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(sendData, this);
			}
		}
		
		
	}
}
