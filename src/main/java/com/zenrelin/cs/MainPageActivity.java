/*
 * Runs the home screen: it restarts BaseService, builds an auto-rotating image carousel with a dot
 * per image, and routes button taps to other screens. The carousel is a ViewPager whose page list
 * has one extra copy of the last image in front and one of the first image at the end, so swiping
 * past either end lands on a copy that is then swapped, without animation, for the real page. A
 * main-thread handler message advances the pager every 3 s and re-queues itself until onDestroy.
 * onPageSelected, onPageScrollStateChanged and the dot clicks share mCurrentPagePosition and
 * mCurrentIndex to keep page and dot in step.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravinex.android.libs.service.BaseService;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.dingdan.DingdanDetailActivity;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.usercenter.UserCenterActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;

/**首页*/
public class MainPageActivity extends Activity implements ViewPager.OnPageChangeListener {
	/** 轮播图数量 */
	private static final int POINT_LENGTH = 8;
	// 3s切换一次轮播图
	private static final int PHOTO_CHANGE_TIME = 3000;
	/**
	 * The only message the handler acts on; each one advances the carousel one page and queues the
	 * next.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private ViewPager mViewPager;
	// 容纳轮播图的容器
	private ArrayList<View> mViewPagerList;
	// 轮播图消息handler
	private Handler mHandler;
	// viewpager上导航point的容器
	private ViewGroup mPointViewGroup;
	// 轮播图数组
	int[] images = { R.drawable.image01, R.drawable.image02,
			R.drawable.image03, R.drawable.image04, R.drawable.image05,
			R.drawable.image06, R.drawable.image07, R.drawable.image08 };
	// 轮播图是否改变
	private boolean mIsChanged = false;
	// 当前point的索引
	private int mCurrentIndex;
	// 屏幕上显示的页面
	private int mCurrentPagePosition = 1;
	private LinearLayout billDetailBtn, userCenterBtn;
	private LinearLayout locationLayout;
	private Button searchBtn;
	static public boolean had_go_main = true;
	private ImageView tuijian1;
	private ImageButton kuaicanBtn;
	private ImageButton yexiaoBtn;
	private ImageButton taocanBtn;
	private ImageButton xiangcaiBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		// Stopping before starting means that opening this screen restarts BaseService rather than
		// leaving an existing instance running.
		stopService(new Intent(this, BaseService.class));
		startService(new Intent(this, BaseService.class));
		// Tied to the main looper, so page changes run on the UI thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// 实现轮播
					int index = mViewPager.getCurrentItem();
					// At the last page (the copy of the first image) the next item is page 1.
					if (index == images.length + 1) {
						index = 0;
					}
					// A settled pager sits on pages 1 to 8, so this usually moves forward one
					// page; from page 8 it moves to 9, the copy of image 1, whose selection then
					// maps back to page 1.
					mViewPager.setCurrentItem(index + 1);
					// Re-queueing on every run keeps the 3 s loop going until onDestroy clears the
					// queue.
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				}
			}

		};
		// findView must run first because initUI and addListener use its views, and the handler
		// must exist before initUI queues the first message.
		findView();
		initUI();
		addListener();
	}

	private void findView() {
		// 初始化界面
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPointViewGroup = (ViewGroup) findViewById(R.id.point_layout);
		kuaicanBtn = (ImageButton) findViewById(R.id.main_kuaican_btn);
		taocanBtn = (ImageButton) findViewById(R.id.main_taocan_btn);
		yexiaoBtn = (ImageButton) findViewById(R.id.main_yexiao_btn);
		xiangcaiBtn = (ImageButton) findViewById(R.id.main_page_xiangcai_btn);
		tuijian1 = (ImageView) findViewById(R.id.tuijian_1);

		locationLayout = (LinearLayout) findViewById(R.id.main_title_location);
		searchBtn = (Button) findViewById(R.id.bPersonal);
		userCenterBtn = (LinearLayout) findViewById(R.id.main_bottom_user_center);
		billDetailBtn = (LinearLayout) findViewById(R.id.main_bottom_bill_detail);
	}

	private void addListener() {
		// 底部菜单监听
		billDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null userData is treated as not logged in: the target class name is stored in
				// UserDetailUtil.className and also sent as the next_activity extra before
				// LoginActivity opens.
				if (UserDetailUtil.userData != null) {
					Intent intent = new Intent(MainPageActivity.this,
							DingdanDetailActivity.class);
					startActivity(intent);
				} else {
					UserDetailUtil.className=DingdanDetailActivity.class.getName();
					Intent intent = new Intent(MainPageActivity.this,
							LoginActivity.class);
					intent.putExtra("next_activity", "DingdanDetailActivity");
					startActivity(intent);
				}
			}
		});
		userCenterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login check as the order button, with UserCenterActivity as the target.
				if (UserDetailUtil.userData != null) {
					Intent intent = new Intent(MainPageActivity.this,
							UserCenterActivity.class);
					startActivity(intent);
				} else {
					UserDetailUtil.className=UserCenterActivity.class.getName();
					Intent intent = new Intent(MainPageActivity.this,
							LoginActivity.class);
					intent.putExtra("next_activity", "UserCenterActivity");
					startActivity(intent);
				}
			}
		});
		// 查看商家监听
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						SearchShangjiaActivity.class);
				startActivity(intent);
			}
		});
		// 位置按钮监听
		locationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						LocationListActivity.class);
				startActivity(intent);
			}
		});
		// The recommendation image and the category buttons each pass their own Chinese label as
		// the title_name extra.
		tuijian1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						TuijianTodayActivity.class);
				intent.putExtra("title_name", "今日推荐");
				startActivity(intent);
			}
		});
		kuaicanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						GoodListActivity.class);
				intent.putExtra("title_name", "快餐");
				startActivity(intent);
			}
		});
		yexiaoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						YexiaoListActivity.class);
				intent.putExtra("title_name", "夜宵");
				startActivity(intent);
			}
		});
		taocanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						TaocanListActivity.class);
				intent.putExtra("title_name", "套餐");
				startActivity(intent);
			}
		});
		xiangcaiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						CaixiMainActivity.class);
				intent.putExtra("title_name", "湘菜");
				startActivity(intent);
			}
		});
	}

	/**
	 * 实现轮播图界面美化
	 */
	private void initUI() {
		// The list ends up holding 10 pages: page 0 is image 8, pages 1 to 8 are images 1 to 8,
		// and page 9 is image 1 again.
		mViewPagerList = new ArrayList<View>();
		// 首尾各多加一张图片，用于循环轮播
		addImageView(images[images.length - 1]);
		// 添加导航和图片到容器中
		for (int i = 0; i < POINT_LENGTH; i++) {
			// Indexing by POINT_LENGTH needs images to hold at least that many entries, and the
			// handler wraps on images.length, so the two must be equal for the loop to line up.
			addImageView(images[i]);
			addPoint(i);
		}
		addImageView(images[0]);
		PagerAdapter pagerAdapter = new CustomPagerAdapter(
				mViewPagerList);
		mViewPager.setAdapter(pagerAdapter);
		// 设置滑动监听器
		mViewPager.setOnPageChangeListener(this);
		// 设置viewpager初始化显示的图片索引，第一个图片
		mViewPager.setCurrentItem(mCurrentPagePosition, false);
		// 启动自动轮播
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	/**
	 * 监听滚动时
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 监听选择
	 */
	@Override
	public void onPageSelected(int position) {
		// Tells onPageScrollStateChanged that a jump may be needed once scrolling stops.
		mIsChanged = true;
		// 重新设置scrollChange用到的参数
		if (position > POINT_LENGTH) {
			// Page 9, the copy of image 1, maps to real page 1.
			mCurrentPagePosition = 1;
		} else if (position < 1) {
			// Page 0, the copy of image 8, maps to real page 8, so swiping right from page 1 ends
			// on page 8.
			mCurrentPagePosition = POINT_LENGTH;
		} else {
			mCurrentPagePosition = position;
		}
		// 显示图片分割点
		setCurrentDot(mCurrentPagePosition);
	}

	/**
	 * 给轮播添加图片
	 * 
	 * @param bgID
	 *            轮播图图片ID
	 * 
	 */
	private void addImageView(int bgID) {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(lp);
		iv.setBackgroundResource(bgID);
		mViewPagerList.add(iv);
	}

	/**
	 * 给轮播图添加point
	 * 
	 * @param pointIndex
	 *            point索引
	 */
	private void addPoint(final int pointIndex) {
		final ImageView imageView = new ImageView(this);
		// Sizes and margins here are in pixels, because LayoutParams takes raw pixel values.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
		lp.setMargins(3, 0, 3, 0);
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.point_style);
		if (pointIndex == 0) {
			// The disabled state marks the current dot, so dot 0 starts disabled to match
			// mCurrentIndex starting at 0.
			imageView.setEnabled(false);
		}
		mPointViewGroup.addView(imageView);
		// 每个图片都加监听
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old dot is re-enabled before the new one is disabled. The jump without
				// animation also fires onPageSelected, and its setCurrentDot call returns early
				// because mCurrentIndex has already been updated.
				mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
				mPointViewGroup.getChildAt(pointIndex).setEnabled(false);
				mCurrentIndex = pointIndex;
				mViewPager.setCurrentItem(mCurrentIndex + 1, false);
				mCurrentPagePosition = mCurrentIndex + 1;
			}
		});
	}

	/**
	 * 设置当前点
	 */
	private void setCurrentDot(int position) {
		// Page position p shows dot p − 1. The method returns without changes for p below 1, for p
		// past the end of the page list, or when that dot is already current.
		if (position - 1 < 0 || position - 1 > mViewPagerList.size() - 1
				|| mCurrentIndex == (position - 1)) {
			return;
		}
		mPointViewGroup.getChildAt(position - 1).setEnabled(false);
		mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
		mCurrentIndex = position - 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the self-re-queuing carousel message so it no longer runs after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 滑动状态改变时
		if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
			mIsChanged = false;
			// For a copy page this swaps in the matching real page without animation; for a real
			// page it is a no-op.
			mViewPager.setCurrentItem(mCurrentPagePosition, false);
		}
	}
	int index = 0;
	/**
	 * Blocks whichever thread runs it for 1.5 s and then resets index to 0; an interrupt skips the
	 * reset and prints the stack trace.
	 */
	Runnable r = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1500);
				index = 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
