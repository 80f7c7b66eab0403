/*
 * Shows the details of one order. InitUi sends a request keyed by the orderid intent extra, and
 * its success callback fills in the dish list, the header, a four-step progress strip and the
 * order fields. The title bar's right button opens a share sheet at the bottom of the screen and
 * dims the window to half opacity. The back key, a key on the sheet or a touch on the sheet closes
 * it and restores full opacity. Each share target (QQ, WeChat, WeChat Moments) reports a completed
 * share to a share endpoint through the same ServiceController call used for the order request.
 */
package com.zenrelin.cs.dingdan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class BillUnCompleteActivity extends BaseActivity {

	private NoScrollListview canpinList;
	private Button titleRightBtn;
	public ImageView img1;
	public ImageView img2;
	public ImageView img3;
	public ImageView img4;
	public ImageView arrow1;
	public ImageView arrow2;
	public ImageView arrow3;
	public ImageView titleImg;
	public RelativeLayout middle1;
	public RelativeLayout middle2;
	public TextView titleText;
	public TextView titleContet;

	public TextView company;
	public TextView tradenum;
	public TextView createtime;
	public TextView paytype;
	public TextView utel;
	public TextView address;

	/**
	 * Assigned when the share sheet opens and set to null by each close path here. The null and
	 * isShowing checks therefore tell a close path whether it also has to reset the window alpha.
	 */
	private PopupWindow popWindow;

	/**
	 * All three are filled by the order response. data is the first entry of its data array, and
	 * its list drives changeImg. caipinData is the second, holding the dish list and the shop
	 * title. billData is the third, and its list holds the order fields.
	 */
	public AbstractCommonData data;
	public AbstractCommonData caipinData;
	public AbstractCommonData billData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_uncomplete);
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "订单详情", true, this);
	}

	// 返回键先关闭分享弹窗
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		System.out.println("isShowing");
		// Back is consumed only while the share sheet is showing. It then closes the sheet and
		// puts alpha back to 1.0, undoing the 0.5 set when the sheet opened. Any other key, or
		// back with no sheet open, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null
				&& popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 绑定控件
	 */
	@Override
	public void findView() {
		// InitUi, addListener and changeImg dereference these fields, so this lookup has to run
		// before any of them.
		titleRightBtn = (Button) findViewById(R.id.bRight);
		canpinList = (NoScrollListview) findViewById(R.id.queren_dingdan_list);
		titleImg = (ImageView) findViewById(R.id.bill_uncomplete_title_img);
		middle1 = (RelativeLayout) findViewById(R.id.bill_uncomplete_middle1);
		middle2 = (RelativeLayout) findViewById(R.id.bill_uncomplete_middle2);
		img1 = (ImageView) findViewById(R.id.bill_uncomplete_img1);
		img2 = (ImageView) findViewById(R.id.bill_uncomplete_img2);
		img3 = (ImageView) findViewById(R.id.bill_uncomplete_img3);
		img4 = (ImageView) findViewById(R.id.bill_uncomplete_img4);
		arrow1 = (ImageView) findViewById(R.id.bill_uncomplete_jiantou1);
		arrow2 = (ImageView) findViewById(R.id.bill_uncomplete_jiantou2);
		arrow3 = (ImageView) findViewById(R.id.bill_uncomplete_jiantou3);
		titleText = (TextView) findViewById(R.id.bill_uncomplete_title_text);
		titleContet = (TextView) findViewById(R.id.bill_uncomplete_title_content);
		// 商家名称
		company = (TextView) findViewById(R.id.bill_uncomplete_conpany);
		// 订单编号
		tradenum = (TextView) findViewById(R.id.bill_uncomplete_tradenum);
		// 订单日期
		createtime = (TextView) findViewById(R.id.bill_uncomplete_createtime);
		// 付款方式
		paytype = (TextView) findViewById(R.id.bill_uncomplete_paytype);
		// 联系电话
		utel = (TextView) findViewById(R.id.bill_uncomplete_utel);
		// 联系地址
		address = (TextView) findViewById(R.id.bill_uncomplete_address);
	}

	@Override
	public void InitUi() {
		titleRightBtn.setBackgroundResource(R.drawable.fenxiang_img);
		titleRightBtn.setVisibility(View.VISIBLE);
		// 加载一个进度框
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中。。。");
		pd.show();

		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				"http://203.0.113.10/index.php/api/Orders/orderinfo");
		acd.putStringValue("userid",
				UserDetailUtil.userData.getStringValue("token"));
		acd.putStringValue("orderid", getIntent().getStringExtra("orderid"));
		// The IServiceLogic stored under iservice handles the result of the request.
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// 取消进度框
				pd.cancel();
				// The data array must hold at least three entries in fixed positions. With fewer,
				// get throws IndexOutOfBoundsException before any view is filled.
				List<AbstractCommonData> list = acd.getArrayValue("data");
				data = list.get(0);
				caipinData = list.get(1);
				billData = list.get(2);
				System.out.println(list);
				QuerenDingdanAdapter adapter = new QuerenDingdanAdapter(
						BillUnCompleteActivity.this,
						caipinData.getArrayValue("list"));
				canpinList.setAdapter(adapter);
				// changeImg also reads the status intent extra; together they choose the header
				// and the progress icons.
				changeImg(data.getDataValue("list"));
				company.setText(caipinData.getStringValue("companytilte"));
				tradenum.setText(billData.getDataValue("list").getStringValue(
						"tradenum"));
				createtime.setText(billData.getDataValue("list").getStringValue(
						"createtime"));
				// Only a paytype of 65 shows the first label; every other value shows the second.
				paytype.setText(billData.getDataValue("list")
						.getIntValue("paytype") == 65 ? "在线支付" : "货到付款");
				utel.setText(billData.getDataValue("list").getStringValue(
						"utel"));
				address.setText(billData.getDataValue("list").getStringValue(
						"address"));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// 取消进度框
				pd.cancel();
				// On failure the screen is closed rather than left with empty fields.
				BillUnCompleteActivity.this.finish();
				return null;
			}

		});
		ServiceController.addService(acd, this);
	}

	@Override
	public void addListener() {
		// Each click inflates a fresh sheet and assigns a new PopupWindow to popWindow, replacing
		// the previous reference.
		titleRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				View popWindowView = getLayoutInflater().inflate(
						R.layout.bill_fenxiang_popwindow, null, false);
				Button qqShare = (Button) popWindowView
						.findViewById(R.id.bill_fenxiang_qq);
				Button weixinShare = (Button) popWindowView
						.findViewById(R.id.bill_fenxiang_weixin);
				Button pyq = (Button) popWindowView
						.findViewById(R.id.bill_fenxiang_pyq);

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

				// The final true makes the popup focusable, so key events go to the sheet while it
				// is open.
				popWindow = new PopupWindow(popWindowView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						true);
				popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				popWindowView.setFocusable(true);
				popWindowView.setFocusableInTouchMode(true);

				// This 0.5 dimming is undone, by setting alpha back to 1.0, in every close path:
				// onKeyDown, the key listener and the touch listener.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);

				popWindowView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						System.out.println("isShowing");
						// The listener returns false even after closing the sheet, so the key
						// event is left unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null
								&& popWindow.isShowing()) {
							popWindow.dismiss();
							popWindow = null;
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
						return false;
					}
				});

				popWindowView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch that reaches the sheet's root view closes the sheet. Returning
						// false leaves the touch event unconsumed.
						if (popWindow != null && popWindow.isShowing()) {
							popWindow.dismiss();
							popWindow = null;
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
						return false;
					}
				});

			}
		});
	}

	/**
	 * A status extra of 71 shows middle1 with a fixed header. Otherwise middle2 shows, and sendid
	 * lights the progress steps cumulatively: 55 marks step 1, 56 steps 1–2, 57 steps 1–3 plus the
	 * title content, and 58 all four. For example, sendid 57 sets img1–img3 and arrow1–arrow3 to
	 * their pressed drawables while img4 keeps its layout image. Any other sendid changes no icons
	 * and leaves sendtitle as the header.
	 */
	public void changeImg(AbstractCommonData acd) {
		// The title content is hidden by default; only sendid 57 makes it visible again.
		titleContet.setVisibility(View.INVISIBLE);
		if (getIntent().getIntExtra("status", 0) == 71) {
			titleText.setText("退款中");
			titleImg.setBackgroundResource(R.drawable.shouhuo_press);
			middle1.setVisibility(View.VISIBLE);
			middle2.setVisibility(View.GONE);
		} else {
			middle1.setVisibility(View.GONE);
			middle2.setVisibility(View.VISIBLE);
			// sendtitle is the header text unless case 55 overwrites it.
			titleText.setText(acd.getStringValue("sendtitle"));
			switch (acd.getIntValue("sendid")) {
			case 55:
				titleText.setText("订单已经提交，等待商家接单");
				titleImg.setBackgroundResource(R.drawable.tijiao_press);
				img1.setBackgroundResource(R.drawable.tijiao_press);
				arrow1.setBackgroundResource(R.drawable.jiantou_press);
				break;
			case 56:
				titleImg.setBackgroundResource(R.drawable.jiedan_press);
				img1.setBackgroundResource(R.drawable.tijiao_press);
				arrow1.setBackgroundResource(R.drawable.jiantou_press);
				img2.setBackgroundResource(R.drawable.jiedan_press);
				arrow2.setBackgroundResource(R.drawable.jiantou_press);
				break;
			case 57:
				titleContet.setVisibility(View.VISIBLE);
				titleImg.setBackgroundResource(R.drawable.songcan_press);
				img1.setBackgroundResource(R.drawable.tijiao_press);
				arrow1.setBackgroundResource(R.drawable.jiantou_press);
				img2.setBackgroundResource(R.drawable.jiedan_press);
				arrow2.setBackgroundResource(R.drawable.jiantou_press);
				img3.setBackgroundResource(R.drawable.songcan_press);
				arrow3.setBackgroundResource(R.drawable.jiantou_press);
				break;
			case 58:
				titleImg.setBackgroundResource(R.drawable.shouhuo_press);
				img1.setBackgroundResource(R.drawable.tijiao_press);
				arrow1.setBackgroundResource(R.drawable.jiantou_press);
				img2.setBackgroundResource(R.drawable.jiedan_press);
				arrow2.setBackgroundResource(R.drawable.jiantou_press);
				img3.setBackgroundResource(R.drawable.songcan_press);
				arrow3.setBackgroundResource(R.drawable.jiantou_press);
				img4.setBackgroundResource(R.drawable.shouhuo_press);
				break;
			}
		}
	}

	// 分享到qq
	private void showShare() {
		// ShareSDK is initialised before getPlatform looks up the target. This QQ share links its
		// title with setTitleUrl and sets no share type.
		ShareSDK.initSDK(this);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle("友卖");
		sp.setTitleUrl("http://203.0.113.10/ym/index.html");
		sp.setText("友卖真好吃，快来吃吧！");

		Platform sharePlatform = ShareSDK.getPlatform(QQ.NAME);
		// 设置分享事件回调
		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("error");
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// 加载
				final ProgressDialog pd = new ProgressDialog(BillUnCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid",
						UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url",
						"http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						Toast.makeText(BillUnCompleteActivity.this, "分享成功",
								Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						return null;
					}
				});
				// The share report is queued the same way as the order request, with this activity
				// as the context.
				ServiceController.addService(acd, BillUnCompleteActivity.this);
			}

			public void onCancel(Platform arg0, int arg1) {
				System.out.println("cancal");
			}
		});
		sharePlatform.share(sp);
	}

	// 分享到微信
	private void showShareWeixin() {
		ShareSDK.initSDK(this);
		QQ.ShareParams sp = new QQ.ShareParams();
		// The webpage share type goes with the setUrl call below; the QQ share uses setTitleUrl
		// instead.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("友卖");
		sp.setUrl("http://203.0.113.10/ym/index.html");
		sp.setText("友卖真好吃，快来吃吧！");

		Platform sharePlatform = ShareSDK.getPlatform(Wechat.NAME);

		// 设置分享事件回调
		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("error");
			}

			// Completion follows the same path as the QQ share: a report to the share endpoint,
			// with a toast only when that report succeeds.
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("chenggong");
				// 加载
				final ProgressDialog pd = new ProgressDialog(BillUnCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid",
						UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url",
						"http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						Toast.makeText(BillUnCompleteActivity.this, "分享成功",
								Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, BillUnCompleteActivity.this);
			}

			public void onCancel(Platform arg0, int arg1) {
				System.out.println("cancal");
			}
		});
		sharePlatform.share(sp);
	}

	// 分享到朋友圈
	private void showSharePyq() {
		// Same flow as showShareWeixin, but sent to WechatMoments, and the title carries the same
		// line as the text.
		ShareSDK.initSDK(this);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("友卖真好吃，快来吃吧！");
		sp.setUrl("http://203.0.113.10/ym/index.html");
		sp.setText("友卖真好吃，快来吃吧！");

		Platform sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);

		// 设置分享事件回调
		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("error");
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("chenggong");
				// 加载
				final ProgressDialog pd = new ProgressDialog(BillUnCompleteActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("userid",
						UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url",
						"http://203.0.113.10/index.php/api/Index/share");
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						Toast.makeText(BillUnCompleteActivity.this, "分享成功",
								Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						// 取消进度框
						pd.cancel();
						return null;
					}
				});
				// Success shows the same toast as the other two targets; failure only closes the
				// dialog.
				ServiceController.addService(acd, BillUnCompleteActivity.this);
			}

			public void onCancel(Platform arg0, int arg1) {
				System.out.println("cancal");
			}
		});
		sharePlatform.share(sp);
	}
}
