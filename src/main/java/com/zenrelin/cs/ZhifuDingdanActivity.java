/*
 * Lets the user pick one of two payment methods for an order and then pays it. onCreate reads the
 * fee, an optional order id, a JSON request body and a cart flag from the Intent. The submit
 * handler first installs a shared result callback in UserDetailUtil.zhifuResult, then asks the
 * server for payment parameters: for the given order id, or, without one, by posting sendData to a
 * cart or direct-order endpoint. The reply goes to zhifubao or weixinZhifu, which run the payment
 * call on a worker thread and post the outcome to the main thread, where the shared callback
 * closes this screen on success.
 */
package com.zenrelin.cs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXPayAPI;
import com.zenrelin.R;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.util.UserDetailUtil;
import com.zenrelin.cs.util.ZhifuResult;

public class ZhifuDingdanActivity extends BaseActivity {
	private RelativeLayout zhifubao,yinlian;
	private ImageView zhifubaoImg,yinlianImg;
	private TextView titleName;
	private Button bNew;
	public TextView noText;
	public TextView priceText;
	public String tradeNo;
	public String body,subject,price,orderId;
	/**
	 * Chooses the branch taken in submit: true posts to the Shopcart endpoints and pays through
	 * zhifubao, false posts to the Wechat endpoints and pays through weixinZhifu.
	 */
	public boolean isZhifubao=true;
	private Button submit;
	/**
	 * Request body parsed from the "json" extra and used only when no order id was passed; aliPay
	 * and weixinPay add the url and callback to it. If parsing throws, the exception is ignored
	 * and the field stays null.
	 */
	AbstractCommonData sendData;
	/**
	 * Defaults to false when the extra is absent, and is read only on the path without an order
	 * id, where it picks cartopay over topayorders.
	 */
	public boolean isCar;//是否是购物车支付
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		price=getIntent().getStringExtra("total_fee");
		orderId=getIntent().getStringExtra("orderid");
		try{
			sendData=DataConvertFactory.getInstanceByJson(getIntent().getStringExtra("json"));
		}catch(Exception e){}
		isCar=getIntent().getBooleanExtra("isCar", false);
		// findView and addListener look views up in this layout, so they can only work after this
		// call.
		setContentView(R.layout.activity_zhifu_dingdan);
	}

	@Override
	public void findView() {
		zhifubao=(RelativeLayout) findViewById(R.id.zhifu_dingdan_zaixian);
		yinlian=(RelativeLayout) findViewById(R.id.zhifu_dingdan_candao);
		zhifubaoImg=(ImageView) findViewById(R.id.zhifu_dingdan_zaixian_img);
		yinlianImg=(ImageView) findViewById(R.id.zhifu_dingdan_candao_img);
		titleName=(TextView) findViewById(R.id.menu_title_id);
		bNew=(Button) findViewById(R.id.bNew);
		noText=(TextView) findViewById(R.id.zhifu_dingdan_no);
		priceText=(TextView) findViewById(R.id.zhifu_dingdan_price);
		submit=(Button) findViewById(R.id.zhifu_dingdan_submit);
	}

	@Override
	public void addListener() {
		bNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The two rows act as a pair of radio buttons: each click swaps the check images and sets
		// isZhifubao, which submit reads only when it is pressed.
		zhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubaoImg.setBackgroundResource(R.drawable.checked);
				yinlianImg.setBackgroundResource(R.drawable.unchecked);
				isZhifubao=true;
			}
		});
		yinlian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubaoImg.setBackgroundResource(R.drawable.unchecked);
				yinlianImg.setBackgroundResource(R.drawable.checked);
				isZhifubao=false;
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is a static shared slot, so it must be set before any payment
				// starts; zhifubao and weixinZhifu report through whatever is stored there when
				// their result arrives. Only success acts: it toasts, sets result code 1 for the
				// caller, and finishes this screen and the activity held in
				// LocationApplication.activity. Error and cancel leave the screen open.
				UserDetailUtil.zhifuResult=new ZhifuResult() {
					
					@Override
					public void onSuccess() {
						toast("支付成功");
						setResult(1);
						finish();
						//结束应用中记录的页面
						if(LocationApplication.activity!=null)LocationApplication.activity.finish();
					}
					
					@Override
					public void onError() {
						
					}
					@Override
					public void onCancel() {
						
					}
				};
				// With an order id, the existing order is paid: the server is asked for payment
				// parameters for that id, with the user's token sent as userid. Without one, the
				// caller's sendData is posted instead.
				if(orderId!=null){
					final ProgressDialog pd=new ProgressDialog(ZhifuDingdanActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("orderid", orderId);
					acd.putStringValue("userid",UserDetailUtil.userData.getStringValue("token"));
					if(isZhifubao){
						acd.putStringValue("url","http://203.0.113.10/index.php/api/Shopcart/ordertopay");
						acd.putObjectValue("iservice",new IServiceLogic() {

							@Override
							public AbstractCommonData doSuccess(AbstractCommonData acd) {
								pd.cancel();
								// The reply's data object must carry subject, body, total_fee and
								// out_trade_no; they are forwarded unchanged to build the order
								// string.
								zhifubao(acd.getDataValue("data").getStringValue("subject"),
										acd.getDataValue("data").getStringValue("body"), 
										acd.getDataValue("data").getStringValue("total_fee"), 
										acd.getDataValue("data").getStringValue("out_trade_no"));
								return null;
							}

							@Override
							public AbstractCommonData doError(AbstractCommonData acd) {
								// On failure only the dialog is closed; no message is shown and
								// the user can press submit again.
								pd.cancel();
								return null;
							}
						});
					}else{//微信支付
						acd.putStringValue("url", "http://203.0.113.10/index.php/api/Wechat/ordertopay");
						acd.putObjectValue("iservice", new IServiceLogic() {
							
							@Override
							public AbstractCommonData doSuccess(AbstractCommonData acd) {
								pd.cancel();
								System.out.println(acd);
								// partnerid, prepayid, noncestr, timestamp and sign from data
								// become the PayReq fields in weixinZhifu.
								weixinZhifu(acd.getDataValue("data").getStringValue("partnerid"),
										acd.getDataValue("data").getStringValue("prepayid"),
										acd.getDataValue("data").getStringValue("noncestr"),
										acd.getDataValue("data").getStringValue("timestamp"), 
										acd.getDataValue("data").getStringValue("sign"));
								return null;
							}
							
							@Override
							public AbstractCommonData doError(AbstractCommonData acd) {
								pd.cancel();
								return null;
							}
						});
					}
					// Both branches have set url and iservice by now; the dialog stays up until
					// doSuccess or doError cancels it.
					ServiceController.addService(acd, ZhifuDingdanActivity.this);
				}else{
					if (isZhifubao) {
						if(isCar){
							// isCar picks cartopay over topayorders; the Wechat branch below
							// repeats the same split.
							sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Shopcart/cartopay");
						}else{
							sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Shopcart/topayorders");
						}
						aliPay();
					} else {
						if(isCar){
							sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Wechat/cartopay");
						}else{
							sendData.putStringValue("url", "http://203.0.113.10/index.php/api/Wechat/topayorders");
						}
						weixinPay();
					}
				}
			}
		});
	}

	/**
	 * Posts sendData, whose url the submit handler has just set, and hands the reply's data fields
	 * to zhifubao. The iservice entry is overwritten on each call, so a repeated submit reuses the
	 * same body with a new callback.
	 */
	public void aliPay(){
		final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
	
		sendData.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				zhifubao(acd.getDataValue("data").getStringValue("subject"),
						acd.getDataValue("data").getStringValue("body"), 
						acd.getDataValue("data").getStringValue("total_fee"), 
						acd.getDataValue("data").getStringValue("out_trade_no"));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(sendData, this);
	}
	
	/**
	 * Same flow as aliPay, but forwards the five fields that weixinZhifu needs.
	 */
	public void weixinPay(){
		final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();

		sendData.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				weixinZhifu(acd.getDataValue("data").getStringValue("partnerid"),
						acd.getDataValue("data").getStringValue("prepayid"),
						acd.getDataValue("data").getStringValue("noncestr"),
						acd.getDataValue("data").getStringValue("timestamp"), 
						acd.getDataValue("data").getStringValue("sign"));
				return null;
			}
				
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(sendData, this);
	}

	//支付宝支付：订单交给支付宝，结果回到主线程报给UserDetailUtil.zhifuResult
	public void zhifubao(String subject, String body, String total_fee, String out_trade_no) {
		// Each value is wrapped in double quotes and joined with &, e.g. out_trade_no A1, subject
		// S, body B, total_fee 9.9 gives out_trade_no="A1"&subject="S"&body="B"&total_fee="9.9".
		final String orderInfo = "out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + total_fee + "\"";
		// PayTask.pay blocks until the payment flow returns, so it runs on a new thread; the
		// outcome is posted back to the main looper because the callbacks toast and finish
		// activities.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(ZhifuDingdanActivity.this).pay(orderInfo, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Matching is a substring test on the raw result text: resultStatus={9000}
						// reports success, {6001} reports cancel, and any other text reports
						// error.
						if (result.contains("resultStatus={9000}")) UserDetailUtil.zhifuResult.onSuccess();
						else if (result.contains("resultStatus={6001}")) UserDetailUtil.zhifuResult.onCancel();
						else UserDetailUtil.zhifuResult.onError();
					}
				});
			}
		}).start();
	}

	//微信支付：同上
	public void weixinZhifu(String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
		final PayReq req = new PayReq();
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		// Every field except packageValue is copied unchanged from the server reply.
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// sendReq runs off the main thread and its int code is checked after posting back:
				// ERR_OK gives success, ERR_USER_CANCEL gives cancel, and any other code gives
				// error.
				final int code = new WXPayAPI(ZhifuDingdanActivity.this).sendReq(req);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (code == WXPayAPI.ERR_OK) UserDetailUtil.zhifuResult.onSuccess();
						else if (code == WXPayAPI.ERR_USER_CANCEL) UserDetailUtil.zhifuResult.onCancel();
						else UserDetailUtil.zhifuResult.onError();
					}
				});
			}
		}).start();
	}

	/**
	 * Fills the header from the fields set in onCreate, so it must run after onCreate has read the
	 * Intent extras.
	 */
	@Override
	public void InitUi() {
		titleName.setText("支付订单");
		priceText.setText(price+"元");
		noText.setText(tradeNo);
	}

}
