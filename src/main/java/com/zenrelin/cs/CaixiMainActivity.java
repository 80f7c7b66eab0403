/*
 * Shows one dish category chosen by the "title_name" extra: a looping banner of category images
 * with position dots, above a grid of dishes that can be re-sorted by three tabs. initUI maps the
 * title to a class id and image key and sends two requests, the dish list and the banner pictures,
 * which share one progress dialog. The banner pages are padded with a copy at each end, and
 * onPageSelected, onPageScrollStateChanged and the handler's timed messages keep the page, the
 * dots and mCurrentPagePosition in step. Tab taps go through setCurrentTitle, which re-queries a
 * ranked list into the same grid adapter.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.CaixiGridAdapter;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.mainpageview.HomeView;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class CaixiMainActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewGroup mPointViewGroup; // 展示小圆点的容器
	private ArrayList<View> mViewPagerList; // 存放图片的集合
	private boolean mIsChanged = false; // 当页面滑动停止的时候，是否发生切换
	/**
	 * Index into the padded page list. Real images sit at 1..POINT_LENGTH, so 1 is the first real
	 * image.
	 */
	private int mCurrentPagePosition = 1; // 当前页面
	/**
	 * Static, so it is shared by every instance. It is replaced by the image count once the banner
	 * loads, and it then marks the last real page.
	 */
	private static int POINT_LENGTH = 8; // 小圆点长度
	public static boolean had_go_main = true;

	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int PHOTO_CHANGE_TIME = 7000; // 页面切换时间

	private Handler mHandler; // 处理页面滑动的消息队列

	/**
	 * Zero-based index of the dot currently shown as selected, which is the disabled one. It
	 * starts at 0 to match the first dot, which addPoint disables.
	 */
	private int mCurrentIndex;

	private GridView caixiGrid;

	private Button bNew;

	private CaixiGridAdapter caixiAdapter;

	private TextView titleName;

	private LinearLayout title1, title2, title3;

	private TextView titleText1, titleText2, titleText3;

	private ImageView titleImg1, titleImg2, titleImg3;

	private ImageView arrow1, arrow2, arrow3;

	/**
	 * Tab 1 starts as current, so the first tap on tab 1 flips its flag instead of resetting it.
	 */
	private int currentTitle = 1;

	private int classId = 4; // 湘系classId

	/**
	 * One order flag per tab, indexed by tab number minus one.
	 */
	private boolean[] sortTag = { true, true, true };

	private int titleColor = 0xFF66D0E5; // 选中标题的颜色

	public String[] images = null;

	/**
	 * Banner image key sent with the catepiclist request. It stays null if the title matches none
	 * of the cases in initUI.
	 */
	public String key;

	int index = 0;

	// 1.5 秒后把 index 重置为 0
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
		setContentView(R.layout.activity_caixi_main);

		// 页面滑动消息
		mHandler = new Handler(CaixiMainActivity.this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// With 3 images, pages run 0..4. At page 4, the trailing copy, index becomes 0
					// and the pager moves to page 1; from page 2 it moves to 3.
					int index = mViewPager.getCurrentItem();
					if (index == POINT_LENGTH + 1) {
						index = 0;// 到最后一张（第一张的副本）时回到第一张
					}
					mViewPager.setCurrentItem(index + 1); // 切换到下一个
					// Re-posts itself, so the banner keeps advancing every 7 seconds until
					// onDestroy clears the queue.
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;

				default:
					break;
				}
			}
		};

		// findView must run first, because initUI and addListener use the views it looks up.
		findView();
		initUI();
		addListener();
	}

	/**
	 * Each tab passes its 1-based number to setCurrentTitle, and the back button just finishes the
	 * activity.
	 */
	private void addListener() {
		title1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTitle(1);
			}
		});

		title2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTitle(2);
			}
		});

		title3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTitle(3);
			}
		});

		bNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		caixiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the adapter's current dataList, so after a sort the id
				// comes from the sorted list.
				Intent intent = new Intent(CaixiMainActivity.this, CaixiDetailActivity.class);
				intent.putExtra("title_name", "");
				intent.putExtra("foodId", caixiAdapter.dataList.get(position).getStringValue("id"));
				startActivity(intent);
			}
		});
	}

	private void findView() {
		this.mViewPager = (ViewPager) findViewById(R.id.caixi_main_viewpager);
		this.mPointViewGroup = (ViewGroup) findViewById(R.id.caixi_man_point_layout);
		this.caixiGrid = (GridView) findViewById(R.id.caixi_main_gridview);
		this.bNew = (Button) findViewById(R.id.bNew);
		this.titleName = (TextView) findViewById(R.id.menu_title_id);

		this.title1 = (LinearLayout) findViewById(R.id.caixi_main_title1);
		this.title2 = (LinearLayout) findViewById(R.id.caixi_main_title2);
		this.title3 = (LinearLayout) findViewById(R.id.caixi_main_title3);
		this.titleText1 = (TextView) findViewById(R.id.caixi_main_title_text1);
		this.titleText2 = (TextView) findViewById(R.id.caixi_main_title_text2);
		this.titleText3 = (TextView) findViewById(R.id.caixi_main_title_text3);
		this.titleImg1 = (ImageView) findViewById(R.id.caixi_main_title_img1);
		this.titleImg2 = (ImageView) findViewById(R.id.caixi_main_title_img2);
		this.titleImg3 = (ImageView) findViewById(R.id.caixi_main_title_img3);
		this.arrow1 = (ImageView) findViewById(R.id.caixi_main_title_arrow1);
		this.arrow2 = (ImageView) findViewById(R.id.caixi_main_title_arrow2);
		this.arrow3 = (ImageView) findViewById(R.id.caixi_main_title_arrow3);
	}

	/**
	 * 
	 * Manually change the state of the page define the scroll event of the
	 * ViewPager
	 */
	@Override
	public void onPageScrollStateChanged(int pState) {
		// Jumping only after the swipe settles, and without animation, turns a landing on an
		// end copy into its real page unseen.
		if (pState == ViewPager.SCROLL_STATE_IDLE) {
			if (mIsChanged) {
				mIsChanged = false;
				mViewPager.setCurrentItem(mCurrentPagePosition, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Sends the dish-list and banner requests one after the other; their callbacks may run in
	 * either order. A title that matches no case leaves classId at 4.
	 */
	private void initUI() {
		String title = this.getIntent().getStringExtra("title_name");
		this.titleName.setText(title); // 设置标题
		if(title.equals("湘系")){
			classId = 4;
			key = "xiang";
		}	else if(title.equals("川系")) {
			classId = 5;
			key = "chuan";
		}	else if(title.equals("套餐")) {
			classId = 3;
			key = "tao";
		}	else if(title.equals("友家招牌")) {
			classId = 7;
			key = "tao";
		}
		// Both requests cancel this one dialog, so it closes when the first of them answers.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.1/api/Index/foodlist");
		acd.putStringValue("classid", classId+"");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				if (caixiAdapter != null) {// 排序结果已先到，保留排序后的列表
					return null;
				}
				List<AbstractCommonData> list = acd.getArrayValue("data");
				caixiAdapter = new CaixiGridAdapter(CaixiMainActivity.this, list);
				caixiGrid.setAdapter(caixiAdapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		// Queues the dish-list request; doSuccess above fills the grid when it answers.
		ServiceController.addService(acd, this);
		
		// 获取分类顶部图片列表
		acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.1/api/Index/catepiclist");
		acd.putStringValue("key", key);
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				if (list.size() == 0) {// 没有图片时不显示轮播
					return null;
				}
				// Each banner load builds a new page list, while the dots are added to the
				// existing container.
				mViewPagerList = new ArrayList<View>();
				// Pages are built as [last, 0..n-1, first]. With 3 images that gives 5 pages, with
				// pages 0 and 4 as copies.
				addImageView(list.get(list.size()-1).getStringValue("picurl"));
				for (int i = 0; i < list.size(); i++) {
					addImageView(list.get(i).getStringValue("picurl"));
					addPoint(i);
				}
				addImageView(list.get(0).getStringValue("picurl"));
				// Set after the pages exist, so onPageSelected and the handler see the real image
				// count.
				POINT_LENGTH = list.size();
				PagerAdapter pagerAdapter = new CustomPagerAdapter(mViewPagerList);
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setOnPageChangeListener(CaixiMainActivity.this);
				// Starts on page 1, the first real image, with no animation.
				mViewPager.setCurrentItem(mCurrentPagePosition, false);
				// Starts the auto-advance loop only once there are pages to move through.
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending page-change messages so the loop stops touching the pager after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPageSelected(int pPosition) {

		// Tells onPageScrollStateChanged that a correction jump is due when scrolling stops.
		mIsChanged = true;
		// With 3 images, landing on page 4 maps to 1, landing on page 0 maps to 3, and pages 1 to
		// 3 map to themselves.
		if (pPosition > POINT_LENGTH) { // 当页面切换到末尾的伪页面的时候
			mCurrentPagePosition = 1;
		} else if (pPosition < 1) {// 当页面切换到开头的伪页面的时候
			mCurrentPagePosition = POINT_LENGTH;
		} else {// 当页面在1到count时候，完全吻合
			mCurrentPagePosition = pPosition;

		}
		setCurrentDot(mCurrentPagePosition);
	}

	/**
	 * Create a dynamic view expressed images
	 * 
	 * @param url
	 */
	private void addImageView(String url) {
		// Each page is a full-width layout into which BitmapUtils loads the image at
		// UserDetailUtil.sysUrl followed by url.
		LinearLayout imageView = new LinearLayout(this);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		BitmapUtils bitUtils = new BitmapUtils(this);
		BitmapDisplayConfig bitConfig = new BitmapDisplayConfig();
		bitConfig.setBitmapMaxSize(new BitmapSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bitUtils.display(imageView, UserDetailUtil.sysUrl+url, bitConfig);
		this.mViewPagerList.add(imageView);
	}

	/**
	 * 添加一个点
	 * 
	 */
	private void addPoint(final int pIndex) {

		// A 10 by 10 dot whose look comes from point_style; the disabled state marks the selected
		// dot.
		ImageView pointImageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
		layoutParams.setMargins(3, 0, 3, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.point_style); // 加载点的样式

		if (pIndex == 0) {
			pointImageView.setEnabled(false);
		}
		mPointViewGroup.addView(pointImageView);

		pointImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-enables the old dot and disables the tapped one. mCurrentIndex is updated
				// before the jump, so setCurrentDot, if reached through onPageSelected, sees this
				// dot as current and returns.
				mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
				mPointViewGroup.getChildAt(pIndex).setEnabled(false);
				mCurrentIndex = pIndex;

				// 设置以下属性可以点击一个点促使页面到这个点的那个页面
				mViewPager.setCurrentItem(mCurrentIndex + 1, false);
				// Keeps the stored page in step with the jump, so a later correction in
				// onPageScrollStateChanged targets this page.
				mCurrentPagePosition = mCurrentIndex + 1;
			}
		});

	}

	/**
	 * 切换点
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {

		// position is a page number, and its dot is position - 1. Out-of-range values and the
		// already selected dot are ignored.
		if (position - 1 < 0 || position - 1 > mViewPagerList.size() - 1 || mCurrentIndex == position - 1) {
			return;
		}

		// Updates the dots before mCurrentIndex changes, because the old value is still needed to
		// re-enable the previous dot.
		mPointViewGroup.getChildAt(position - 1).setEnabled(false);
		mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);

		mCurrentIndex = position - 1;
	}
	
	private void setCurrentTitle(int title) {
		// Tapping the current tab again flips its flag; another tab starts from false. A true
		// flag sends order "1" and a false one sends "2"; the arrow shows the flag being sent.
		if(currentTitle == title) sortTag[title - 1] = !sortTag[title - 1];
		else sortTag[title - 1] = false;
		currentTitle = title;
		// Resets all three tabs to the unselected look before the chosen tab is highlighted below.
		titleText1.setTextColor(Color.BLACK);
		titleText2.setTextColor(Color.BLACK);
		titleText3.setTextColor(Color.BLACK);
		titleImg1.setBackgroundColor(Color.WHITE);
		titleImg2.setBackgroundColor(Color.WHITE);
		titleImg3.setBackgroundColor(Color.WHITE);
		arrow1.setBackgroundResource(R.drawable.gray_down);
		arrow2.setBackgroundResource(R.drawable.gray_down);
		arrow3.setBackgroundResource(R.drawable.gray_down);
		
		// Each tab has its own ranking endpoint; any value other than 1 or 2 falls through to tab
		// 3's.
		String url = "";
		if (title == 1) {
			url = "http://203.0.113.1/index.php/api/Index/pricerank";
			// Blue down shows a true flag (order "1") and blue up a false one (order "2").
			arrow1.setBackgroundResource(sortTag[currentTitle - 1]? R.drawable.blue_down : R.drawable.blue_up);
			titleText1.setTextColor(titleColor);
			titleImg1.setBackgroundColor(titleColor);
		}
		else if(title == 2) {
			url = "http://203.0.113.1/index.php/api/Index/soldrank";
			arrow2.setBackgroundResource(sortTag[currentTitle - 1]? R.drawable.blue_down : R.drawable.blue_up);
			titleText2.setTextColor(titleColor);
			titleImg2.setBackgroundColor(titleColor);
		}
		else  {
			url = "http://203.0.113.1/index.php/api/Index/starrank";
			arrow3.setBackgroundResource(sortTag[currentTitle - 1]? R.drawable.blue_down : R.drawable.blue_up);
			titleText3.setTextColor(titleColor);
			titleImg3.setBackgroundColor(titleColor);
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", url);
		acd.putStringValue("order", sortTag[currentTitle - 1] ? "1" : "2");
		acd.putStringValue("classid", classId+"");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				System.out.println(acd.getArrayValue("data"));
				// The foodlist response in initUI builds the adapter; if it failed or has not answered
				// yet, the sorted list gets one here. A missing data array clears the grid.
				if (caixiAdapter == null) {
					caixiAdapter = new CaixiGridAdapter(CaixiMainActivity.this, new ArrayList<AbstractCommonData>());
					caixiGrid.setAdapter(caixiAdapter);
				}
				caixiAdapter.dataList = acd.getArrayValue("data") == null ? new ArrayList<AbstractCommonData>() : acd.getArrayValue("data");
				caixiAdapter.notifyDataSetChanged();
				return null;
			}
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		// Queues the ranked request. Its answer replaces the grid contents in place through the
		// shared adapter.
		ServiceController.addService(acd, this);
	}

}
