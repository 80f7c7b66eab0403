/*
 * Shows a swipeable carousel of food items fetched from the server, one page per item, with the
 * selected item's price, struck-through old price and up to four info lines, plus buttons to add
 * it to the cart, toggle a favourite or go to order confirmation. onCreate binds the views, sends
 * the list request and wires the buttons. The request's success callback fills foodList and
 * images, then startHandler builds the pages and dots. The pager gets a copy of the last image at
 * the front and of the first at the back; onPageSelected and onPageScrollStateChanged map those
 * padding pages back to real ones. foodData, the item under the current page, is shared by the
 * display code and all three action buttons.
 */
package com.zenrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager, so every page change updates the dots and the item whose details and
 * actions are shown.
 */
public class ZhaoPaiDetailActivity extends Activity implements ViewPager.OnPageChangeListener{
	private Button bNew;
	private TextView titleName; 
	/**用来放置滚动条上面的点点,是一个LineaLayout*/
    private ViewGroup mPointViewGroup;
    /**当前选中的点的index*/
    private int mCurrentIndex;
    /**viewpager的list*/
	private ArrayList<View> mViewPagerList;
	/**轮播图片的数量,由服务器返回的数据决定*/
	private static int POINT_LENGTH = 4;
	/**
	 * The only message the auto-advance handler reacts to.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 7000;
	private TextView price;
	private TextView content1;
	private TextView content2;
	private TextView content3;
	private TextView content4;
	private LinearLayout makeSureBtn, gouwuche;//确认订单,购物车
	private Button bRight;//收藏按钮
	/**
	 * 0 means not favourited and 1 means favourited; it flips only after the server confirms.
	 */
	private int status = 0;//收藏状态
	private TextView yuanPrice;
  /**
   * ViewPager用来装载图片的ViewPager
   */
	private ViewPager mViewPager;
	// 获取前一个位置和最后一个的位置，是为了从别的位置跳过去的一个伪装
	// 当viewpager显示第一个的时候，获取前一个Position后，显示为最后一个，然后再拖回去使用
	// 当viewpager显示最后一个的时候，获取最后一个Position后，显示为第一个，然后再拖回去使用。
	private int mCurrentPagePosition = 1;
	public   List<AbstractCommonData> foodList;
	/**
	 * Null until the list loads with at least one entry, and the buttons check for that.
	 */
	private  AbstractCommonData foodData = null;
	
	public static String[] images = null;
	
	public static boolean had_go_main = true;
	/**
	 * Set when a page is selected and cleared once scrolling stops, so the silent jump off a
	 * padding page happens once per selection.
	 */
	private boolean mIsChanged = false;
	
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_pai_detail);
		
		// Views must be bound before initUi and addListener use them.
		findView();
		initUi();
		addListener();
	}
	private void findView() {
		yuanPrice = (TextView) findViewById(R.id.zhaopai_detail_price);
		titleName = (TextView) findViewById(R.id.menu_title_id);
		bNew        = (Button)findViewById(R.id.bNew);
		makeSureBtn = (LinearLayout) findViewById(R.id.zhaopai_detail_make_sure);
		mPointViewGroup = (ViewGroup) findViewById(R.id.point_layout);
		price = (TextView) findViewById(R.id.zhaopai_detail_sum_money);
		content1 = (TextView) findViewById(R.id.zhaopai_detail_content1);
		content2 = (TextView) findViewById(R.id.zhaopai_detail_content2);
		content3 = (TextView) findViewById(R.id.zhaopai_detail_content3);
		content4 = (TextView) findViewById(R.id.zhaopai_detail_content4);
		bRight = (Button)findViewById(R.id.bRight);
		gouwuche = (LinearLayout) findViewById(R.id.zhaopai_detail_gouwuche);
		mViewPager = (ViewPager) findViewById(R.id.zhaopai_detail_imgs);
	}
	
	private void initUi(){
		// Keeps the existing paint flags and adds a strike-through, so the old price shows as
		// crossed out.
		yuanPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		bRight.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		String title_name = intent.getStringExtra("title_name");
		titleName.setText(title_name);
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
	    
		// Asks the service layer for the list under classid 7; the callbacks run when the request
		// finishes.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("classid", "7");
		acd.putStringValue("url", "http://203.0.113.10/index.php/api/Index/foodlist");
		acd.putObjectValue("iservice", new IServiceLogic() {
			
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				foodList = acd.getArrayValue("data");
				System.out.println(foodList);
				// On a null or empty list the pager, dots and handler are never built, and
				// foodData stays null.
				if(foodList == null || foodList.isEmpty()){
					return null;
				}
				foodData = foodList.get(0);
				
				bRight.setVisibility(View.INVISIBLE);
				
				// Collects one picture path per item, so page i and foodList entry i describe the
				// same item.
				String[] imgs = new String[foodList.size()];
				int i=0;
				for(AbstractCommonData food : foodList){
					imgs[i++] = food.getStringValue("picture");
				}
				
				// The dot count and the page mapping follow the real item count, replacing the
				// default of 4.
				POINT_LENGTH = imgs.length;
				mPointViewGroup.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				images = imgs;
				startHandler();
				
				price.setText(foodData.getStringValue("price") + "元");
				yuanPrice.setText(foodData.getStringValue("oldprice") + "元");
				// Text lines are filled only when present; with fewer than four entries the rest
				// are cleared.
				List<String> newInfo = foodData.getArrayValue("newinfo");
				if(newInfo!=null){
					content1.setText(newInfo.size()>0?newInfo.get(0):"");
					content2.setText(newInfo.size()>1?newInfo.get(1):"");
					content3.setText(newInfo.size()>2?newInfo.get(2):"");
					content4.setText(newInfo.size()>3?newInfo.get(3):"");
				}
				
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
	
	int index = 0;
	Runnable r = new Runnable() {
		@Override
		public void run() {
			try {
				// 延时1.5s后重置index
				Thread.sleep(1500);
				index = 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	public void startHandler() {
		
		// Bound to the main looper so the page turns run on the UI thread. Each MSG_CHANGE_PHOTO
		// moves one page on and schedules the next one, so the cycle keeps itself going until
		// onDestroy removes it.
		mHandler = new Handler(ZhaoPaiDetailActivity.this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int currentPosition = mViewPager.getCurrentItem();
					//图片轮播机制
					if( currentPosition == (images.length - 1) ) {
						currentPosition = -1;
					}
					mViewPager.setCurrentItem(currentPosition + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;
				}
			}
			
		};
		mViewPagerList = new ArrayList<View>();
		
		// Page order is last, all real images, then first. With 3 images a, b, c the pages are c,
		// a, b, c, a, and page 1 is a.
		addImageView(images[images.length - 1]);
		for(int i=0;i<POINT_LENGTH;i++){
			addImageView(images[i]);
			addPoint(i);
		}
		addImageView(images[0]);
		PagerAdapter pagerAdapter = new CustomPagerAdapter(mViewPagerList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Starts on the first real image without animation. The first automatic turn is queued
		// right after.
		mViewPager.setCurrentItem(mCurrentPagePosition, false);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}
    /**添加小点*/
	 private void addPoint(final int pIndex) {
	    // Each dot is a 10 by 10 view with 3 px side margins. A disabled dot marks the current
	    // page.
	    ImageView pointImageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
		layoutParams.setMargins(3, 0, 3, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.point_style);
		if (pIndex == 0) {
			pointImageView.setEnabled(false);
		}
		
		mPointViewGroup.addView(pointImageView);
		pointImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPointViewGroup.getChildAt(mCurrentIndex)
						.setEnabled(true);
				mPointViewGroup.getChildAt(pIndex).setEnabled(false);
				mCurrentIndex = pIndex;
				// Dot k belongs to page k + 1 because page 0 is the padding copy.
				// mCurrentPagePosition is kept in step so the idle check does not jump back.
				mViewPager.setCurrentItem(mCurrentIndex + 1, false);
				mCurrentPagePosition=mCurrentIndex+1;
			}
		});
	}

    /**添加图片*/
	 private void addImageView(String url) {
		// A LinearLayout serves as each page. The image is loaded into it asynchronously from
		// UserDetailUtil.sysUrl followed by the item's relative picture path.
		LinearLayout imageView = new LinearLayout(this);
		//设置宽高
		imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		BitmapUtils bitUtils = new BitmapUtils(this);
		BitmapDisplayConfig bitConfig=new BitmapDisplayConfig();
		 BitmapSize bitMapSize =new BitmapSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		 bitConfig.setBitmapMaxSize(bitMapSize);
		bitUtils.display(imageView, UserDetailUtil.sysUrl+url,bitConfig);
		// Pages are appended in call order, so the order of calls in startHandler fixes each
		// page's position.
		mViewPagerList.add(imageView);
	}

    private void addListener(){
    	gouwuche.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users go to login. Logged-in users with no loaded item get no
				// reaction.
				if(UserDetailUtil.userData==null){
					Intent intent=new Intent(ZhaoPaiDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(foodData != null){
				// 获取空数据
				final ProgressDialog pd = new ProgressDialog(ZhaoPaiDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// 添加参数
				acd.putStringValue("url", "http://203.0.113.10/api/Shopcart/addshop/");
				acd.putStringValue("companyid", 0+"");
				acd.putStringValue("allid",foodData.getStringValue("id"));
				acd.putStringValue("allnum", 1+"");
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putObjectValue("iservice", new IServiceLogic() {

					

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(ZhaoPaiDetailActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, ZhaoPaiDetailActivity.this);
				}
			}
    	});
    	
		bRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserDetailUtil.userData !=null){
				if(foodData == null){
					return;
				}
				final ProgressDialog pd = new ProgressDialog(ZhaoPaiDetailActivity.this);
				pd.setMessage("加载中");
				pd.show();
				// 添加参数
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("foodid", foodData.getStringValue("id"));
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				//收藏或取消收藏的链接地址
				if(status == 0){
					acd.putStringValue("url", "http://203.0.113.10/api/Index/collectionfood");
				}else{
					acd.putStringValue("url", "http://203.0.113.10/api/Index/delfood");
				}
				acd.putObjectValue("iservice", new IServiceLogic() {

					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						// XOR with 1 flips 0 to 1 and 1 to 0. Because this runs only on success, a
						// failed request leaves both status and icon unchanged.
						status = status^1;
						if(status==1){
							Toast.makeText(ZhaoPaiDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
							bRight.setBackgroundResource(R.drawable.baixing);
						}else{
							Toast.makeText(ZhaoPaiDetailActivity.this, "取消收藏", Toast.LENGTH_LONG).show();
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
				ServiceController.addService(acd, ZhaoPaiDetailActivity.this);
				}else{
					 // Logged-out users get a dialog, and only the positive button opens the login
					 // screen.
					 new AlertDialog.Builder(ZhaoPaiDetailActivity.this).setTitle("您未登录，是否登录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent=new Intent(ZhaoPaiDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}).show();
				}
			}
		});
		bNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		makeSureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(foodData == null){
					return;
				}
				// The item price must be strictly greater than LocationApplication.price. A price
				// equal to the minimum shows the toast instead.
				if(foodData.getDoubleValue("price")>LocationApplication.price){
				Intent intent = new Intent(ZhaoPaiDetailActivity.this,
						QuerenDingdanActivity.class);
				AbstractCommonData acd = DataConvertFactory
						.getInstanceEmpty();
				AbstractCommonData data = DataConvertFactory
						.getInstanceEmpty();
				// Builds a one-line order with quantity 1 and the item id as cartid, wraps it
				// under "list" and passes it to QuerenDingdanActivity as a JSON string.
				List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
				// 设置数据
					data.putStringValue("title", foodData.getStringValue("title"));
					data.putFloatValue("money", foodData.getFloatValue("price"));
					data.putIntValue("num", 1);
					data.putIntValue("cartid", foodData.getIntValue("id"));
					list.add(data);
				acd.putArrayValue("list", list);
				intent.putExtra("data", DataConvertFactory.praseNormJson(acd));
				intent.putExtra("title_name", "确认订单");
				intent.putExtra("companyid", "0");
				startActivity(intent);
				}else{
					Toast.makeText(ZhaoPaiDetailActivity.this, "起送价格为"+df.format(LocationApplication.price)+"元，您选送的还差一点点哦～～", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
	/**
	 * Turns a page index into a dot index by subtracting 1. For example, page 2 selects dot 1,
	 * which is enabled and disabled as the marker.
	 */
	private void setCurrentDot(int position) {
		//默认的设置显示的是图片0,所以从positon-1开始
		if (position - 1 < 0 || position - 1 > mViewPagerList.size() - 1
				|| mCurrentIndex == (position - 1)  ) {
			return;
		}
		mPointViewGroup.getChildAt(position - 1).setEnabled(false);
		mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
		mCurrentIndex = (position - 1);
	}
	
	@Override
	public void onPageScrollStateChanged(int pState) {
		// Once a swipe or automatic turn settles, jumps without animation to the real page. With 3
		// images, landing on page 4 (the copy of a) moves silently to page 1.
		if ((pState == ViewPager.SCROLL_STATE_IDLE) && (mIsChanged)) {
			mIsChanged = false;
			mViewPager.setCurrentItem(mCurrentPagePosition, false);
		}
	}
	@Override
	public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		mIsChanged = true;
   //每次move,都记住当前的pagePoisiton与相邻的,便于回滚
		if( position > POINT_LENGTH ){
			mCurrentPagePosition=1;
		}else if( position < 1 ){
			mCurrentPagePosition=POINT_LENGTH;
		}else{
			mCurrentPagePosition=position;
		}
		setCurrentDot(mCurrentPagePosition);

		// Page position p shows foodList entry p - 1, which becomes the item the buttons act on.
		foodData = foodList.get(mCurrentPagePosition-1);
		//设置内容
		 price.setText(foodData.getStringValue("price") + "元");
		yuanPrice.setText(foodData.getStringValue("oldprice") + "元");
		List<String> list = foodData.getArrayValue("newinfo");
		// If the item has no info list, the four lines keep the previous item's text.
		if(list!=null){
			content1.setText(list.size() > 0 ? list.get(0) : "");
			content2.setText(list.size()>1? list.get(1):"");
			content3.setText(list.size()>2? list.get(2):"");
			content4.setText(list.size()>3? list.get(3):"");
		}
	
		
	}
	
	/**
	 * Formats the minimum order amount with two decimals, for example 20 as "20.00".
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler exists only if a non-empty list loaded. Removing its queued messages stops
		// the page turns from running after the activity is destroyed.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
