/*
 * Builds the home screen: an auto-rotating image carousel with indicator dots, category shortcut
 * buttons, up to four recommended items, a location header and a daily sign-in button. The
 * constructor requests the carousel list first, and only when that request finishes (success or
 * error) does initView create the rotation handler, find the views, build the carousel, fire the
 * recommendation and delivery-price requests, and attach click listeners. The carousel pads its
 * pages with one copy of the last image at the front and one of the first at the end. Page
 * selection plus the idle-scroll callback then jump silently back into the real range, so swiping
 * appears endless.
 */
package com.zenrelin.cs.mainpageview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.zenrelin.HuoguoListActivity;
import com.zenrelin.R;
import com.zenrelin.ZhaoPaiDetailActivity;
import com.zenrelin.cs.CaixiDetailActivity;
import com.zenrelin.cs.CaixiMainActivity;
import com.zenrelin.cs.GoodListActivity;
import com.zenrelin.cs.LocationListActivity;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.TuijianTodayActivity;
import com.zenrelin.cs.YexiaoListActivity;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class HomeView extends BaseView implements ViewPager.OnPageChangeListener {

	// Delay in milliseconds between automatic carousel advances; the handler reschedules itself
	// with this delay after every step.
	private static final int PHOTO_CHANGE_TIME = 7000;
	private static final int MSG_CHANGE_PHOTO = 1;
	public static boolean had_go_main = true;
	private ViewPager mViewPager;
	private ViewGroup mPointViewGroup;
	private ImageButton zaocanBtn, chuancaiBtn, kuaicanBtn, yexiaoBtn,
			xiangcaiBtn, jiushuiBtn;
	private LinearLayout locationLayout;
	private Button signBtn;
	private ArrayList<View> mViewPagerList;
	// Set whenever a page is selected and cleared once the pager goes idle, so the silent jump in
	// onPageScrollStateChanged runs at most once per selection.
	private boolean mIsChanged = false;
	// Index of the indicator dot currently shown as selected (disabled); it starts at 0 to match
	// the first dot, which addPoint disables.
	private int mCurrentIndex;
	// Pager position of the real image being shown, kept in 1..POINT_LENGTH; position 0 and
	// POINT_LENGTH + 1 are the padding copies.
	private int mCurrentPagePosition = 1;
	private Handler mHandler;
	private Context context;
	// Static, so the carousel links and count are shared by every HomeView instance and are
	// overwritten by whichever request finishes last.
	public static String[] images = null;
	public List<AbstractCommonData> listData;
	public static int POINT_LENGTH = 0;
	private TextView moreFood, locationText;
	public TextView tuijianText1, tuijianText2, tuijianText3, tuijianText4;
	private RelativeLayout tuijian1, tuijian2, tuijian3, tuijian4;
	private ImageButton taocanBtn;
	private ImageButton zhaopaiBtn;

	private List<AbstractCommonData> tuijianList;

	// The layout is inflated at once so showView exists, but child views are not looked up until
	// the carousel request returns and initView runs.
	public HomeView(Context context) {
		super(context);
		this.context = context;
		showView = View.inflate(context, R.layout.activity_main_page, null);
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.10/api/Index/piclist");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				// Each entry's "link" is a path that addImageView later prefixes with
				// UserDetailUtil.sysUrl.
				images = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					images[i] = list.get(i).getStringValue("link");
				}
				listData = list;
				POINT_LENGTH = list.size();
				initView();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				// 没有轮播图也要显示首页其余部分
				images = new String[0];
				listData = new ArrayList<AbstractCommonData>();
				POINT_LENGTH = 0;
				initView();
				return null;
			}
		});
		ServiceController.addService(acd, context);
	}

	@Override
	public void initView() {
		// Created before initUI, because initUI posts the first rotation message through this
		// handler. Bound to the main looper so page changes happen on the UI thread.
		mHandler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					// On the trailing padding page (N + 1) the next step wraps to item 0, the
					// leading copy of the last image. Otherwise it moves one page forward; for
					// example, with 3 images, item 2 becomes 3.
					if (index == images.length + 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;

				default:
					break;
				}
			}
		};
		findView();
		initUI();
		addListener();
	}

	private void findView() {
		mViewPager = (ViewPager) showView.findViewById(R.id.viewpager);
		mPointViewGroup = (ViewGroup) showView.findViewById(R.id.point_layout);
		zaocanBtn = (ImageButton) showView.findViewById(R.id.main_zaocan_btn);
		kuaicanBtn = (ImageButton) showView.findViewById(R.id.main_kuaican_btn);
		taocanBtn = (ImageButton) showView.findViewById(R.id.main_page_yuecai_btn);
		yexiaoBtn = (ImageButton) showView.findViewById(R.id.main_yexiao_btn);
		xiangcaiBtn = (ImageButton) showView
				.findViewById(R.id.main_page_xiangcai_btn);
		chuancaiBtn = (ImageButton) showView
				.findViewById(R.id.main_page_chuancai_btn);
		jiushuiBtn = (ImageButton) showView.findViewById(R.id.main_taocan_btn);
		zhaopaiBtn = (ImageButton) showView.findViewById(R.id.main_page_zhaopai_btn);
		tuijian1 = (RelativeLayout) showView.findViewById(R.id.tuijian_1);
		tuijian2 = (RelativeLayout) showView.findViewById(R.id.tuijian_2);
		tuijian3 = (RelativeLayout) showView.findViewById(R.id.tuijian_3);
		tuijian4 = (RelativeLayout) showView.findViewById(R.id.tuijian_4);
		tuijianText1 = (TextView) showView.findViewById(R.id.tuijian_1_text);
		tuijianText2 = (TextView) showView.findViewById(R.id.tuijian_2_text);
		tuijianText3 = (TextView) showView.findViewById(R.id.tuijian_3_text);
		tuijianText4 = (TextView) showView.findViewById(R.id.tuijian_4_text);
		locationLayout = (LinearLayout) showView
				.findViewById(R.id.main_title_location);
		signBtn = (Button) showView.findViewById(R.id.bPersonal);
		locationText = (TextView) showView
				.findViewById(R.id.main_title_location_text);
		// Assumes the hosting context is a MainActivity whose application is a
		// LocationApplication; any other context makes these casts throw ClassCastException.
		MainActivity main = (MainActivity) context;
		LocationApplication app = (LocationApplication) main.getApplication();
		// Hands the header label to the application object so code holding that object can write
		// the city into it.
		app.locationText = locationText;
		moreFood = (TextView) showView.findViewById(R.id.more_food);
	}

	private void addListener() {
		moreFood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TuijianTodayActivity.class);
				intent.putExtra("title_name", "今日推荐");
				context.startActivity(intent);
			}
		});
		zaocanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HuoguoListActivity.class);
				context.startActivity(intent);
			}
		});
		// 监听签到
		signBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without stored user data there is no token to send, so the user is only offered
				// the login screen and no request is made.
				if (UserDetailUtil.userData == null) {
					new AlertDialog.Builder(context)
							.setTitle("您未登录，是否登录？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(context,
													LoginActivity.class);
											context.startActivity(intent);
										}
									}).show();
					return;
				}
				final ProgressDialog pd = new ProgressDialog(context);
				pd.setMessage("加载中");
				pd.show();
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				// The user's token is sent under the "userid" key.
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putStringValue("url",
						"http://203.0.113.10/index.php/api/Index/everydaysign");
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						Toast.makeText(context, "签到成功", Toast.LENGTH_LONG).show();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, context);
			}
		});
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LocationListActivity.class);
				context.startActivity(intent);
			}
		});
		tuijian1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each recommendation slot opens detail only if the recommendation list has loaded
				// and has an entry at that slot's index (0 to 3). Taps before the request returns,
				// or on slots beyond the returned count, do nothing.
				if (tuijianList == null || tuijianList.size() <= 0) {
					return;
				}
				Intent i = new Intent(context, CaixiDetailActivity.class);
				i.putExtra("title_name", "福满楼");
				i.putExtra("foodId", tuijianList.get(0).getStringValue("id"));
				context.startActivity(i);
			}
		});
		tuijian2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tuijianList == null || tuijianList.size() <= 1) {
					return;
				}
				Intent i = new Intent(context, CaixiDetailActivity.class);
				i.putExtra("title_name", "福满楼");
				i.putExtra("foodId", tuijianList.get(1).getStringValue("id"));
				context.startActivity(i);
			}
		});
		tuijian3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tuijianList == null || tuijianList.size() <= 2) {
					return;
				}
				Intent i = new Intent(context, CaixiDetailActivity.class);
				i.putExtra("title_name", "福满楼");
				i.putExtra("foodId", tuijianList.get(2).getStringValue("id"));
				context.startActivity(i);
			}
		});
		tuijian4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tuijianList == null || tuijianList.size() <= 3) {
					return;
				}
				Intent i = new Intent(context, CaixiDetailActivity.class);
				i.putExtra("title_name", "福满楼");
				i.putExtra("foodId", tuijianList.get(3).getStringValue("id"));
				context.startActivity(i);
			}
		});
		kuaicanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodListActivity.class);
				intent.putExtra("title_name", "快餐");
				context.startActivity(intent);
			}
		});
		yexiaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YexiaoListActivity.class);
				intent.putExtra("title_name", "夜宵");
				context.startActivity(intent);
			}
		});
		taocanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three buttons open the same list activity; only the title_name extra tells them
				// apart, so the target screen must read that extra to choose its content.
				Intent intent = new Intent(context, CaixiMainActivity.class);
				intent.putExtra("title_name", "套餐");
				context.startActivity(intent);
			}
		});
		xiangcaiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CaixiMainActivity.class);
				intent.putExtra("title_name", "湘系");
				context.startActivity(intent);
			}
		});
		chuancaiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CaixiMainActivity.class);
				intent.putExtra("title_name", "川系");
				context.startActivity(intent);
			}
		});
		jiushuiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodListActivity.class);
				intent.putExtra("title_name", "酒水");
				context.startActivity(intent);
			}
		});
		zhaopaiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZhaoPaiDetailActivity.class);
				intent.putExtra("title_name", "本店招牌");
				context.startActivity(intent);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		System.out.println(123123);
		try {
			// Any failure getting the city, such as having no last known location, falls through
			// to an empty label instead of crashing the view setup.
			locationText.setText(UserDetailUtil.mLocationClient
					.getLastKnownLocation().getCity());
		} catch (Exception e1) {
			locationText.setText("");
		}
		mViewPagerList = new ArrayList<View>();
		// For N images the pager gets N + 2 pages: [last, 0, 1, ..., N-1, first]. With 3 images
		// that is [img2, img0, img1, img2, img0], and only the three real images get dots.
		if (POINT_LENGTH > 0) {
			addImageView(images[images.length - 1]);

			// 添加图片和指示点
			for (int i = 0; i < POINT_LENGTH; i++) {
				addImageView(images[i]);
				addPoint(i);

			}
			addImageView(images[0]);
			// listData is padded the same way so adapter positions line up with pages. After
			// inserting the last entry at index 0, index 1 holds the original first entry, which
			// is then appended. With data [a, b, c] this gives [c, a, b, c, a].
			listData.add(0, listData.get(listData.size() - 1));
			listData.add(listData.get(1));
		}
		PagerAdapter pagerAdapter = new CustomPagerAdapter(mViewPagerList,
				listData, context);
		mViewPager.setAdapter(pagerAdapter);
		// 设置当前条目为1,看作条目的起始点
		mViewPager.setOnPageChangeListener(this);
		// Starts on position 1, the first real image, without animation, so the leading padding
		// copy is never shown at launch.
		mViewPager.setCurrentItem(mCurrentPagePosition, false);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);

		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				"http://203.0.113.10/api/Index/goodlist");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				BitmapUtils bitUtils = new BitmapUtils(context);
				// Slots are filled in order from the first four entries, so a shorter list leaves
				// the later slots with their layout defaults.
				if (list.size() > 0) {
					bitUtils.display(
							tuijian1,
							UserDetailUtil.sysUrl + list.get(0).getStringValue("picture"));
					tuijianText1.setText(list.get(0).getStringValue("title"));
				}
				if (list.size() > 1) {
					bitUtils.display(
							tuijian2,
							UserDetailUtil.sysUrl + list.get(1).getStringValue("picture"));
					tuijianText2.setText(list.get(1).getStringValue("title"));
				}
				if (list.size() > 2) {
					bitUtils.display(
							tuijian3,
							UserDetailUtil.sysUrl + list.get(2).getStringValue("picture"));
					tuijianText3.setText(list.get(2).getStringValue("title"));
				}
				if (list.size() > 3) {
					bitUtils.display(
							tuijian4,
							UserDetailUtil.sysUrl + list.get(3).getStringValue("picture"));
					tuijianText4.setText(list.get(3).getStringValue("title"));
				}
				// Stored only after the slots are filled; the click handlers read this list, so
				// taps resolve to the same items that were displayed.
				tuijianList = list;
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, context);
		// Runs in parallel with the recommendation request; each request shows and dismisses its
		// own progress dialog.
		getSendPrice();
	}

	public void getSendPrice(){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				"http://203.0.113.10/index.php/api/Index/sendprice");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				// The returned number is kept in a static field on LocationApplication, so any
				// screen can read the latest delivery price after this request succeeds.
				LocationApplication.price = acd.getDoubleValue("data");
				System.out.println("send price is " + LocationApplication.price);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, context);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// ViewPager在静止状态时才判断是否进行跳转
		if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
			mIsChanged = false;
			mViewPager.setCurrentItem(mCurrentPagePosition, false);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		mIsChanged = true;
		// 由于前后各添加一项作为判断标记，所以实际可用的总长度比真实长度多2
		if (position > POINT_LENGTH) {
			mCurrentPagePosition = 1;
		} else if (position < 1) {
			mCurrentPagePosition = POINT_LENGTH;
		} else {
			mCurrentPagePosition = position;
		}
		setCurrentDot(mCurrentPagePosition);
	}

	private void addImageView(String url) {
		LinearLayout imageView = new LinearLayout(context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		BitmapUtils bitUtils = new BitmapUtils(context);
		BitmapDisplayConfig bitConfig = new BitmapDisplayConfig();
		bitConfig.setBitmapMaxSize(new BitmapSize(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bitUtils.display(imageView, UserDetailUtil.sysUrl + url,
				bitConfig);
		mViewPagerList.add(imageView);
	}

	private void addPoint(final int pointIndex) {

		ImageView pointImageView = new ImageView(context);
		// Dots are 10 by 10 pixels with 3-pixel side margins; the enabled or disabled state
		// selects their look through the point_style background.
		LayoutParams layoutParams = new LayoutParams(10, 10);
		layoutParams.setMargins(3, 0, 3, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.point_style);
		if (pointIndex == 0) {
			pointImageView.setEnabled(false);
		}
		mPointViewGroup.addView(pointImageView);
		pointImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking a dot swaps the selected state from the old dot to this one and jumps
				// straight to its page (dot index + 1). mCurrentPagePosition is updated too, so a
				// later idle callback does not move the pager elsewhere.
				mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
				mPointViewGroup.getChildAt(pointIndex).setEnabled(false);
				mCurrentIndex = pointIndex;
				mViewPager.setCurrentItem(mCurrentIndex + 1, false);
				mCurrentPagePosition = mCurrentIndex + 1;
			}
		});
	}

	private void setCurrentDot(int position) {
		// Pager position p corresponds to dot p - 1; for example, position 2 selects dot 1. The
		// call returns early if the index is negative, out of range, or already selected, so
		// reselecting the same page leaves the dots unchanged.
		int dotIndex = position - 1;
		if (dotIndex < 0 || dotIndex > mViewPagerList.size() - 1 || mCurrentIndex == dotIndex) {
			return;
		}
		mPointViewGroup.getChildAt(dotIndex).setEnabled(false);
		mPointViewGroup.getChildAt(mCurrentIndex).setEnabled(true);
		mCurrentIndex = dotIndex;
	}

	@Override
	public void onResume() {

	}

	int index = 0;

	// Blocks whichever thread runs it for 1500 ms and then resets index to 0; an interrupt skips
	// the reset.
	Runnable sleepRunnable = new Runnable() {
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
}
