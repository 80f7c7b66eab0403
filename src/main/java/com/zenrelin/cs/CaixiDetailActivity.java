/*
 * Shows one dish's details. On creation it requests the food info using the id passed in the
 * intent, then fills in the title, both prices, up to four description lines and the favourite
 * icon from the response. Pictures from the comma-separated picture field appear either as one
 * image or as a looping ViewPager that advances on its own, with one dot per picture. mIsChanged,
 * mCurrentPagePosition and mCurrentIndex keep the pager and the dots in step. The cart, favourite
 * and order buttons all wait for foodData, and cart and favourite also need a logged-in user in
 * UserDetailUtil.userData.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CaixiDetailActivity extends Activity implements
		OnPageChangeListener {
	/**
	 * Favourite flag from the detail response: 1 means favourited, anything else means not. It
	 * picks the icon and which request the favourite button sends, and is flipped after each
	 * successful toggle.
	 */
	private int status = 0;
	private Button bRight;
	private Button bNew;
	private TextView titleName;
	private TextView yuanPrice;
	private LinearLayout gouwuche;
	private LinearLayout makeSureBtn;
	private TextView price;
	private RelativeLayout foodImg;
	private TextView content1;
	private TextView content2;
	private TextView content3;
	private TextView content4;
	/**
	 * The "data" object of the detail response. It stays null until the request succeeds, so every
	 * click handler that reads it returns early while it is null.
	 */
	private AbstractCommonData foodData = null;
	private ViewPager mViewPager;
	private ArrayList<View> mViewPagerList; // 装载LinearLayout的集合
	private Handler mHandler;
	/**
	 * 开启轮询图片的标志
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * 轮询时间
	 */
	private static final int PHOTO_CHANGE_TIME = 3000; // 定义轮询时间间隔
	/**
	 * Count of real pictures and of dots, overwritten with the picture count in doSuccess. It is
	 * static, so all instances share it. onPageSelected uses it as the upper wrap bound.
	 */
	private static int POINT_LENGTH = 4;

	private ViewGroup mPointViewGroup; // 点线容器

	/**
	 * Index of the dot currently shown as selected. It always equals the current real page
	 * position minus one.
	 */
	private int mCurrentIndex; // 当前选中圆点的索引
	private boolean mIsChanged = false; // 页面是否已切换，滚动停止后据此校正位置
	/**
	 * Position in the padded pager list, kept within 1..POINT_LENGTH. Positions 0 and
	 * POINT_LENGTH+1 hold copies and are never stored here.
	 */
	private int mCurrentPagePosition = 1;
	public static boolean had_go_main = true;
	public DecimalFormat df = new DecimalFormat("0.00");
	public static String[] images = null;
	int index = 0;
	Runnable r = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1500);
				index = 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caixi_detail);
		findView();
		initUi();
		addListener();
	}

	private void findView() {
		yuanPrice = (TextView) findViewById(R.id.caixi_detail_price);
		titleName = (TextView) findViewById(R.id.menu_title_id);
		bNew = (Button) findViewById(R.id.bNew);
		makeSureBtn = (LinearLayout) findViewById(R.id.caixi_detial_make_sure);
		mPointViewGroup = (ViewGroup) findViewById(R.id.point_layout);
		foodImg = (RelativeLayout) findViewById(R.id.caixi_detail_img);
		price = (TextView) findViewById(R.id.caixi_detial_sum_money);
		content1 = (TextView) findViewById(R.id.caixi_detail_content1);
		content2 = (TextView) findViewById(R.id.caixi_detail_content2);
		content3 = (TextView) findViewById(R.id.caixi_detail_content3);
		content4 = (TextView) findViewById(R.id.caixi_detail_content4);
		bRight = (Button) findViewById(R.id.bRight);
		gouwuche = (LinearLayout) findViewById(R.id.caixi_detial_gouwuche);
		mViewPager = (ViewPager) findViewById(R.id.caixi_detail_imgs);

	}

	/**
	 * Strikes through the old price, shows a progress dialog, then builds a request with foodid,
	 * the URL, the user token (only when logged in) and a callback. addService sends it. Both
	 * callbacks cancel the dialog.
	 */
	private void initUi() {
		yuanPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		bRight.setVisibility(View.VISIBLE);
		final Intent intent = getIntent();
		titleName.setText(intent.getStringExtra("title_name"));
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();

		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("foodid", intent.getStringExtra("foodId"));
		acd.putStringValue("url",
				"http://203.0.113.10/index.php/api/Index/foodinfo");
		if (UserDetailUtil.userData != null) {
			acd.putStringValue("userid",
					UserDetailUtil.userData.getStringValue("token"));
		}
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				AbstractCommonData data = acd.getDataValue("data");
				foodData = data;
				status = data.getIntValue("status");
				if (status == 1) {
					bRight.setBackgroundResource(R.drawable.baixing);
				} else {
					bRight.setBackgroundResource(R.drawable.kongxin);
				}
				// Example: "a.jpg,b.jpg" splits into two entries and takes the pager branch. A
				// value with no comma gives one entry, so the whole picture field is used as the
				// single image path.
				final String[] imgs = data.getStringValue("picture").split(",");
				POINT_LENGTH = imgs.length;
				if (imgs.length == 1) {
					// 如果上面的图片只有一张，图片直接显示就行了
					mPointViewGroup.setVisibility(View.GONE);
					foodImg.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.GONE);
					BitmapUtils bitUtils = new BitmapUtils(CaixiDetailActivity.this);
					bitUtils.display(foodImg, UserDetailUtil.sysUrl
							+ data.getStringValue("picture"));
				} else {
					// 如果有多张图片，图片则要滚动显示，这里使用ViewPager控件进行滚动
					mPointViewGroup.setVisibility(View.VISIBLE);
					foodImg.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
					
					images = imgs;
					startHandler();
				}
				price.setText(data.getStringValue("price") + "元");
				yuanPrice.setText(data.getStringValue("oldprice") + "元");
				// Entries beyond the list size are set to blank. When newinfo is absent, the four
				// texts keep whatever they already showed.
				List<String> list = data.getArrayValue("newinfo");
				if (list != null) {
					content1.setText(list.size() > 0 ? list.get(0) : "");
					content2.setText(list.size() > 1 ? list.get(1) : "");
					content3.setText(list.size() > 2 ? list.get(2) : "");
					content4.setText(list.size() > 3 ? list.get(3) : "");
				}
				System.out.println(data);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		System.out.println(acd);
		ServiceController.addService(acd, CaixiDetailActivity.this);
	}

	/**
	 * 开始轮播图
	 */
	public void startHandler() {
		// The handler runs on the main looper. Each MSG_CHANGE_PHOTO moves the pager one page
		// forward and posts itself again after PHOTO_CHANGE_TIME, so the carousel keeps going
		// until onDestroy clears the queue. images must be set before this is called, since
		// everything below indexes it.
		mHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 定时处理任务
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					// Only the trailing copy sits at images.length+1. Resetting to 0 makes the
					// next setCurrentItem land on 1, the first real picture.
					if(index==images.length+1){
						index = 0;
					}
					mViewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME); // 每隔3秒发送一个msg给mHandler
					break;
				}
			};
		};
		// The page order is: last picture copy, all pictures, first picture copy. With A,B,C the
		// pages are C,A,B,C,A at positions 0..4, the real pictures sit at 1..3, and dot i matches
		// position i+1.
		mViewPagerList = new ArrayList<View>();
		/**
		 * 两边添加两个的ImageView,方便循环滚动
		 */
		addImageView(images[images.length-1]);
		// POINT_LENGTH equals images.length here because both come from the same split in
		// doSuccess.
		for (int i = 0; i < POINT_LENGTH; i++) {
			addImageView(images[i]);
			addPoint(i);
		}
		addImageView(images[0]);

		/**
		 * setAdapter
		 */
		PagerAdapter pagerAdapter = new CustomPagerAdapter(mViewPagerList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Starts on position 1, the first real picture, with no animation.
		mViewPager.setCurrentItem(mCurrentPagePosition, false);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME); // 每隔3秒发送一个msg给mHandler
	}

	/**
	 * Builds one 10x10 px dot with 3 px side margins. The disabled state marks the selected dot,
	 * so dot 0 starts disabled. A click swaps the two dots' states and jumps straight to page
	 * pIndex+1. It also updates mCurrentPagePosition so the idle correction in
	 * onPageScrollStateChanged does not move the pager back.
	 */
	private void addPoint(final int pIndex) {
		ImageView pointImageView = new ImageView(this);
		LayoutParams layoutParams = new LayoutParams(10, 10);
		layoutParams.setMargins(3, 0, 3, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.point_style);
		if (pIndex == 0) {
			pointImageView.setEnabled(false);
		}

		mPointViewGroup.addView(pointImageView);
		pointImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
				mPointViewGroup.getChildAt(pIndex).setEnabled(false);
				mCurrentIndex = pIndex;
				mViewPager.setCurrentItem(mCurrentIndex + 1, false);
				mCurrentPagePosition = mCurrentIndex + 1;
			}
		});
	}

	/**
	 * 添加图片资源
	 * 
	 */
	private void addImageView( String url) {
		// Loads sysUrl plus the given path into a new container through BitmapUtils and appends
		// the container to mViewPagerList. The order of calls therefore fixes each picture's page
		// position.
		LinearLayout imageView = new LinearLayout(this);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		BitmapUtils bitUtils = new BitmapUtils(this);
		BitmapDisplayConfig bitConfig = new BitmapDisplayConfig();
		bitConfig.setBitmapMaxSize(new BitmapSize(-1, -1));
		bitUtils.display(imageView,
				UserDetailUtil.sysUrl + url, bitConfig);
		mViewPagerList.add(imageView);
	}

	private void addListener() {
		gouwuche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user, the cart button opens the login screen directly.
				if (UserDetailUtil.userData == null) {
					Intent intent = new Intent(CaixiDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (foodData == null) {// 详情还未加载
						return;
					}
					final ProgressDialog pd = new ProgressDialog(
							CaixiDetailActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd = DataConvertFactory
							.getInstanceEmpty();
					acd.putStringValue("url",
							"http://203.0.113.10/api/Shopcart/addshop/");
					// Adds one unit (allnum "1") of this food, by its id, to the cart, with
					// companyid fixed to "0".
					acd.putStringValue("companyid", "0");
					acd.putStringValue("allid",
							foodData.getStringValue("id"));
					acd.putStringValue("allnum", "1");
					acd.putStringValue("userid",
							UserDetailUtil.userData.getStringValue("token"));
					acd.putObjectValue("iservice", new IServiceLogic() {

						@Override
						public AbstractCommonData doSuccess(
								AbstractCommonData acd) {
							pd.cancel();
							Toast.makeText(CaixiDetailActivity.this, "加入购物车成功",
									Toast.LENGTH_LONG).show();
							return null;
						}

						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, CaixiDetailActivity.this);
				}
			}
		});
		bRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserDetailUtil.userData != null) {
					if (foodData == null) {// 详情还未加载
						return;
					}
					final ProgressDialog pd = new ProgressDialog(
							CaixiDetailActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd = DataConvertFactory
							.getInstanceEmpty();
					acd.putStringValue("foodid",
							foodData.getStringValue("id"));
					acd.putStringValue("userid",
							UserDetailUtil.userData.getStringValue("token"));
					// Chooses the endpoint from the current state: status 0 adds a favourite, any
					// other value removes it.
					if (status == 0) {
						acd.putStringValue("url",
								"http://203.0.113.10/api/Index/collectionfood");
					} else {
						acd.putStringValue("url",
								"http://203.0.113.10/api/Index/delfood");
					}

					acd.putObjectValue("iservice", new IServiceLogic() {

						@Override
						public AbstractCommonData doSuccess(
								AbstractCommonData acd) {
							pd.cancel();
							// XOR flips 0 to 1 and 1 to 0. This only happens on success, so after
							// a failed call the icon still matches the old state.
							status = 1 ^ status;
							if (status == 1) {
								Toast.makeText(CaixiDetailActivity.this, "收藏成功",
										Toast.LENGTH_LONG).show();
								bRight.setBackgroundResource(R.drawable.baixing);
							} else {
								Toast.makeText(CaixiDetailActivity.this, "取消收藏",
										Toast.LENGTH_LONG).show();
								bRight.setBackgroundResource(R.drawable.kongxin);
							}
							return null;
						}

						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, CaixiDetailActivity.this);
				} else {
					// When not logged in, asks first and opens the login screen only on confirm.
					new AlertDialog.Builder(CaixiDetailActivity.this)
							.setTitle("您未登录，是否登录？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													CaixiDetailActivity.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}).show();
				}

			}
		});
		bNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View p) {
				// The back button simply closes this screen.
				finish();
			}
		});
		makeSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (foodData == null) {// 详情还未加载
					return;
				}
				// Goes on only when the price is strictly above LocationApplication.price.
				// Example: with a minimum of 20 and a price of 12.5, the toast shows
				// "起送价格为20.00元", because df always prints two decimals. A price exactly equal to
				// the minimum also gets the toast.
				if (foodData.getDoubleValue("price") > LocationApplication.price) {
					Intent intent = new Intent(CaixiDetailActivity.this,
							QuerenDingdanActivity.class);
					AbstractCommonData acd = DataConvertFactory
							.getInstanceEmpty();
										// Builds a one-item order with the title, the price as
										// money, num 1 and the food id as cartid. It is wrapped
										// under "list" and passed as JSON in the "data" extra.
										AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
					List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
					data.putStringValue("title",
							foodData.getStringValue("title"));
					data.putFloatValue("money", foodData.getFloatValue("price"));
					data.putIntValue("num", 1);
					data.putIntValue("cartid", foodData.getIntValue("id"));
					list.add(data);
					acd.putArrayValue("list", list);
					intent.putExtra("data",
							DataConvertFactory.praseNormJson(acd));
					intent.putExtra("title_name", "确认订单");
					intent.putExtra("companyid", "0");
					startActivity(intent);
				} else {
					Toast.makeText(
							CaixiDetailActivity.this,
							"起送价格为" + df.format(LocationApplication.price)
									+ "元，您选送的还差一点点哦～～", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Maps a page position to a dot index, for example position 2 to dot 1. It returns early when
	 * the index is out of range or unchanged. Otherwise it disables the new dot, re-enables the
	 * old one and records the new index.
	 */
	private void setCurrentDot(int position) {
		/**
		 * 有两个增加图片，所以当前的position应该为positon-1,
		 * ImageView的索引值是从0开始的，所以positon-1即为当前ImageView,例如
		 * 有A,B,C,D,E,F六张图片，则positon为2时，显示的是B,则positon-1为B的索引值
		 * 
		 */
		int dotIndex = position - 1;
		if (dotIndex < 0 || dotIndex > mViewPagerList.size() - 1) {
			return;
		}
		if (mCurrentIndex == dotIndex) {
			return;
		}

		mPointViewGroup.getChildAt(dotIndex).setEnabled(false);
		mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
		mCurrentIndex = dotIndex;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending MSG_CHANGE_PHOTO messages so the carousel stops posting once the screen is
		// gone. mHandler is null when there was only one picture or the request never succeeded.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * After a selection, waits until scrolling stops and then jumps without animation to
	 * mCurrentPagePosition. With three pictures, landing on the copy at 4 snaps to the real page
	 * at 1. Waiting for idle lets the slide onto the copy finish first, so the loop looks
	 * seamless.
	 */
	public void onPageScrollStateChanged(int pState) {
		if (pState == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
			mIsChanged = false;
			mViewPager.setCurrentItem(mCurrentPagePosition, false);
		}
	}

	public void onPageScrolled(int pPosition, float pPositionOffset,
			int pPositionOffsetPixels) {

	}

	/**
	 * Maps copy positions to their real pages. With three pictures, 4 becomes 1 and 0 becomes 3,
	 * and other positions pass through unchanged. mIsChanged asks onPageScrollStateChanged to
	 * apply this mapping once scrolling stops.
	 */
	public void onPageSelected(int pPosition) {
		mIsChanged = true;
		/**
		 * 如果当前位置大于图片长度,则当前位置设置为1,当前图片要显示的是A图片
		 * 如果当前位置小于1，则设置当前页为POINT_LENGTH，当前显示图片为F
		 */
		if (pPosition > POINT_LENGTH) {
			mCurrentPagePosition = 1;
		} else if (pPosition < 1) {
			mCurrentPagePosition = POINT_LENGTH;
		} else {
			mCurrentPagePosition = pPosition;
		}
		setCurrentDot(mCurrentPagePosition);
	}
}
