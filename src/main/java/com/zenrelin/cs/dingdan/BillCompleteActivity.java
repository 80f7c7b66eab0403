/*
 * Shows the details of one order, named by the "orderid" intent extra, and lets the user share a
 * link or go on to rate the order. findView binds the views to fields, and InitUi and addListener
 * use those fields, so findView must run before both. InitUi picks one of two layouts from the
 * "status" extra. It then fetches the order asynchronously and fills the dish list and text fields
 * in the success callback. addListener opens a dimmed popup at the bottom of the screen with three
 * buttons that call the QQ, WeChat and WeChat Moments share methods. When a share completes, each
 * of these methods reports it to the server with the user's token.
 */
package com.zenrelin.cs.dingdan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.QuerenDingdanAdapter;
import com.zenrelin.cs.util.UserDetailUtil;
import com.zenrelin.cs.view.NoScrollListview;

import java.util.HashMap;
import java.util.List;

public class BillCompleteActivity extends BaseActivity {
	
	/**
	 * The three entries of the order response, in the order the server returns them: data comes
	 * from index 0, caipinData (dish list and company title) from index 1, and billData (trade
	 * details nested under "list") from index 2.
	 */
	public AbstractCommonData data;
	public AbstractCommonData caipinData;
	public AbstractCommonData billData;
	
	private Button titleRightBtn;
	private Button pinglunBtn;
	
	/**
	 * Holds the share popup while it is shown. The back-key and touch handlers set it back to null
	 * after dismissing it, so a repeated event finds nothing to close.
	 */
	private PopupWindow popWindow;
	
	public TextView company;//门店名字
	public TextView tradenum;//流水号
	public TextView createtime; //创建时间
	public TextView paytype;//支付方式
	public TextView utel;//联系方式
	public TextView address;//地址
	
	public TextView content;  //备注
	
	private NoScrollListview canpinList;//餐品列表
	
	/**
	 * Only one of these two blocks is visible at a time, chosen by the status extra in InitUi.
	 */
	public RelativeLayout middle1;
	public RelativeLayout middle2;
	
	public TextView ticompany;//发票抬头的公司
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_complete);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew ,R.id.menu_title_id, true, "订单详情", true, this);
	}

	@Override
	public void findView() {
		titleRightBtn=(Button)this.findViewById(R.id.bRight);
		pinglunBtn = (Button)findViewById(R.id.bill_complete_pinglun);
		company=(TextView)findViewById(R.id.bill_complete_conpany);
		tradenum=(TextView)findViewById(R.id.bill_complete_tradenum);
		createtime=(TextView)findViewById(R.id.bill_complete_createtime);
		paytype=(TextView)findViewById(R.id.bill_complete_paytype);
		utel=(TextView)findViewById(R.id.bill_complete_utel);
		address=(TextView)findViewById(R.id.bill_complete_address);
		canpinList=(NoScrollListview)findViewById(R.id.queren_dingdan_list);
		middle1 = (RelativeLayout)findViewById(R.id.bill_complete_middle1);
		middle2 = (RelativeLayout)findViewById(R.id.bill_complete_middle2);
		content = (TextView)findViewById(R.id.bill_complete_content);
	}

	@Override
	public void InitUi() {
		titleRightBtn.setBackgroundResource(R.drawable.fenxiang_img);
		titleRightBtn.setVisibility(View.VISIBLE);
		// A status of 72 hides the remark and the rating button and shows middle1. Any other
		// value, including the default 0 when the extra is absent, shows the remark, the rating
		// button and middle2.
		if(getIntent().getIntExtra("status", 0) == 72){
			content.setVisibility(View.INVISIBLE);
			pinglunBtn.setVisibility(View.INVISIBLE);
			middle1.setVisibility(View.VISIBLE);
			middle2.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			pinglunBtn.setVisibility(View.VISIBLE);
			middle1.setVisibility(View.GONE);
			middle2.setVisibility(View.VISIBLE);
		}
		// The dialog is cancelled in both doSuccess and doError, so either outcome of the request
		// closes it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中。。。");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/orderinfo");
		// The userid field carries the logged-in user's token, so UserDetailUtil.userData must
		// already be set when this screen opens.
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		acd.putStringValue("orderid", this.getIntent().getStringExtra("orderid"));
		// The request data carries its own callback under "iservice". doSuccess fills the views
		// from the response, and doError only closes the dialog.
		acd.putObjectValue("iservice", new IServiceLogic() {
			
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				// The response's "data" array must hold at least three entries. With fewer, get(1)
				// or get(2) throws before any text field is filled.
				List<AbstractCommonData> list = acd.getArrayValue("data");
				data = list.get(0);
				caipinData = list.get(1);
				billData = list.get(2);
				System.out.println(list);
				QuerenDingdanAdapter adapter = new QuerenDingdanAdapter(BillCompleteActivity.this, caipinData.getArrayValue("list"));
				canpinList.setAdapter(adapter);
				
				
				
					company.setText(caipinData.getStringValue("companytilte"));
					// All trade fields are read from the same "list" object nested in billData,
					// not from data or caipinData.
					tradenum.setText(billData.getDataValue("list").getStringValue("tradenum"));
					createtime.setText(billData.getDataValue("list").getStringValue("createtime"));
					// Only a paytype of exactly 65 is shown as online payment; every other integer
					// is shown as cash on delivery.
					paytype.setText(billData.getDataValue("list").getIntValue("paytype")==65?"在线支付":"货到付款");
					utel.setText(billData.getDataValue("list").getStringValue("utel"));
					address.setText(billData.getDataValue("list").getStringValue("address"));
				
				return null;
			}
			
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		// Queues the request with this activity as context; the results arrive later in the
		// callbacks above.
		ServiceController.addService(acd, BillCompleteActivity.this);
	}

	@Override
	public void addListener() {
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup view and its listeners are rebuilt on every tap of the title button,
				// and the new PopupWindow replaces whatever popWindow referred to before.
				View popWindowView = BillCompleteActivity.this.getLayoutInflater().inflate(R.layout.bill_fenxiang_popwindow, null, false);
				Button qqShare = (Button)popWindowView.findViewById(R.id.bill_fenxiang_qq);
				Button weixinShare = (Button)popWindowView.findViewById(R.id.bill_fenxiang_weixin);
				Button pyq = (Button)popWindowView.findViewById(R.id.bill_fenxiang_pyq);
				pyq.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSharePyq();
					}
				});
				qqShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showShare();
					}
				});
				weixinShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showShareWeixin();
					}
				});
				// The final true makes the popup focusable, so key events such as Back can reach
				// its content view.
				popWindow = new PopupWindow(popWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams params = BillCompleteActivity.this.getWindow().getAttributes();
				// Setting the window alpha to 0.5 dims the activity behind the popup. Both dismiss
				// paths below set it back to 1, and setAttributes is needed for the change to take
				// effect.
				params.alpha = 0.5f;
				popWindowView.setFocusable( true); 
				popWindowView.setFocusableInTouchMode( true);  
				
				BillCompleteActivity.this.getWindow().setAttributes(params);
				popWindowView.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						System.out.println("isShowing");
						if((keyCode == KeyEvent.KEYCODE_BACK ) && popWindow != null && popWindow.isShowing()){
							popWindow.dismiss();
							popWindow = null;
							WindowManager.LayoutParams params = BillCompleteActivity.this.getWindow().getAttributes();
							params.alpha = 1f;
							BillCompleteActivity.this.getWindow().setAttributes(params);
						}
						// Returning false leaves the key event unconsumed, whether or not the
						// popup was closed.
						return false;
					}
				});
				popWindowView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch that reaches the popup's root view dismisses it and restores
						// full opacity. Returning false lets the touch continue to normal
						// handling.
						if(popWindow != null && popWindow.isShowing()){
							popWindow.dismiss();
							popWindow = null;
							WindowManager.LayoutParams params = BillCompleteActivity.this.getWindow().getAttributes();
							params.alpha = 1f;
							BillCompleteActivity.this.getWindow().setAttributes(params);
						}
						return false;
					}

				});
			}
		});
		pinglunBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillCompleteActivity.this,BillPinglunActivity.class);
				// Passes the same orderid extra on, so the rating screen posts its comment against
				// this order.
				intent.putExtra("orderid", BillCompleteActivity.this.getIntent().getStringExtra("orderid"));
				BillCompleteActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
     * 分享功能
     *
     */
	
    private void showShare() {
    	// Each share method initialises the SDK with this activity before it looks up its
    	// platform.
    	ShareSDK.initSDK(this);
  		QQ.ShareParams sp = new QQ.ShareParams();
  		sp.setTitle("友卖");
  		sp.setTitleUrl("http://203.0.113.10/ym/index.html"); // 标题的超链接
  		sp.setText("友卖真好吃，快来吃吧！");
  		// The listener is set before share is called. Only onComplete contacts the server; onError
  		// and onCancel just print.
  		Platform sharePlatform = ShareSDK.getPlatform(QQ.NAME);
  		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				System.out.println("error");
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				// After a completed share, posts the user's token to the share endpoint. The
				// success toast appears only after that second request succeeds, not when the
				// platform share itself finishes.
				final ProgressDialog pd = new ProgressDialog(BillCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(BillCompleteActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, BillCompleteActivity.this);
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("cancal");
			}
		});
  		// 执行分享
  		sharePlatform.share(sp);
  	}
    
    /**
     * Follows the same flow as showShare but targets WeChat with a webpage share, so the link goes
     * through setUrl instead of setTitleUrl.
     */
    private void showShareWeixin() {
    	ShareSDK.initSDK(this);
    	QQ.ShareParams sp = new QQ.ShareParams();
    	sp.setShareType(Platform.SHARE_WEBPAGE);
    	sp.setTitle("友卖");
    	sp.setUrl("http://203.0.113.10/ym/index.html"); // 标题的超链接
    	sp.setText("友卖真好吃，快来吃吧！");
    	Platform sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
    	sharePlatform.setPlatformActionListener(new PlatformActionListener() {
    		
    		@Override
    		public void onError(Platform platform, int action, Throwable throwable) {
    			System.out.println("error");
    		}
    		
    		@Override
    		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
    			System.out.println("chenggong");
    			final ProgressDialog pd = new ProgressDialog(BillCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(BillCompleteActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, BillCompleteActivity.this);
    		}
    		
    		@Override
    		public void onCancel(Platform platform, int action) {
    			System.out.println("cancal");
    		}
    	});
    	// 执行分享
    	sharePlatform.share(sp);
    }
    
    /**
     * Same as showShareWeixin, but posts to WeChat Moments and uses the slogan as both title and
     * text.
     */
    private void showSharePyq() {
    	ShareSDK.initSDK(this);
    	QQ.ShareParams sp = new QQ.ShareParams();
    	sp.setShareType(Platform.SHARE_WEBPAGE);
    	sp.setTitle("友卖真好吃，快来吃吧！");
    	sp.setUrl("http://203.0.113.10/ym/index.html"); // 标题的超链接
    	sp.setText("友卖真好吃，快来吃吧！");
    	Platform sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);
    	sharePlatform.setPlatformActionListener(new PlatformActionListener() {
    		
    		@Override
    		public void onError(Platform platform, int action, Throwable throwable) {
    			System.out.println("error");
    		}
    		
    		@Override
    		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
    			System.out.println("chenggong");
    			final ProgressDialog pd = new ProgressDialog(BillCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {
					
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(BillCompleteActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, BillCompleteActivity.this);
    		}
    		
    		@Override
    		public void onCancel(Platform platform, int action) {
    			System.out.println("cancal");
    		}
    	});
    	// 执行分享
    	sharePlatform.share(sp);
    }
}
