/*
 * Hosts the five-tab main screen: onCreate builds the page views in tab order, findView binds the
 * bottom bar and addListener wires the pager adapter and tab clicks, all of which funnel into
 * InitBottom. InitBottom keeps the static curIndex, the pager page and the bottom-bar highlighting
 * in step, and asks for login before any tab but the first. Two background threads start on
 * creation: one parses city.xml once, the other reports the last known location every minute until
 * the activity is destroyed. onActivityResult turns a picked or captured image into a file and
 * uploads it as the user's photo.
 */
package com.zenrelin.cs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.viewpager.MainViewPagerAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.mainpageview.BaseView;
import com.zenrelin.cs.mainpageview.BillView;
import com.zenrelin.cs.mainpageview.HomeView;
import com.zenrelin.cs.mainpageview.NearPersonView;
import com.zenrelin.cs.mainpageview.ShopCarVIew;
import com.zenrelin.cs.mainpageview.UserCenterView;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;
import com.zenrelin.cs.view.CustonViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主活动页面
 */
public class MainActivity extends BaseActivity
{
	/**
	 * Index of the selected tab, 0 to 4, matching the order of list. It is static, so it outlives
	 * this instance, and onResume restores the same tab.
	 */
	public static int curIndex = 0;
	private CustonViewPager viewPager;
	//底部菜单
	private LinearLayout mainPageBtn, shoppingCarBtn,
			billDetailBtn, userDetailBtn;
	private RelativeLayout nearPersonBtn;

	/**
	 * 底部导航ImageView
	 */
	private ImageView mainPageImg, nearPersonImg, shoppingCarImg,
			billDetailImg, userCenterImg;

	/**
	 * 底部导航TextView
	 */
	private TextView mainPageTxt, nearPersonTxt, shoppingCarTxt, billDetailTxt,
			userCenterTxt;

	/**
	 * 定位按钮
	 */
	private static TextView locationText;
	/**
	 * Checked once and cleared by onResume; while true, onResume re-applies curIndex even if the
	 * pager already shows that page.
	 */
	public static boolean logined = false;

	private List<BaseView> baseViewList = new ArrayList<BaseView>();

	/**
	 * Page views in tab order, home, nearby, cart, bill and user center, so index 4 is always the
	 * UserCenterView that the photo upload casts to.
	 */
	public List<BaseView> list;

	/**
	 * Kept so onDestroy can interrupt the location report loop while it sleeps.
	 */
	private Thread reportThread;

	public MainActivity()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The list must be filled before findView and addListener, because addListener hands it to
		// the pager adapter.
		list = new ArrayList<BaseView>();
		list.add(new HomeView(this));
		list.add(new NearPersonView(this));
		list.add(new ShopCarVIew(this));
		list.add(new BillView(this));
		list.add(new UserCenterView(this));
		findView();
		addListener();
		final AssetManager asset = getAssets();
		// The location client is copied into UserDetailUtil before initPosition runs.
		LocationApplication application = (LocationApplication) getApplication();
		// 定位SDK
		UserDetailUtil.mLocationClient = application.mLocationClient;
		// 初始化定位参数
		UserDetailUtil.initPosition(MainActivity.this);
		//异步去加载城市xml数据
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Runs off the main thread because parsing the asset file can be slow; an
					// IOException is only printed, leaving the province data unloaded.
					UserDetailUtil.InitProvince(asset.open("city.xml"));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();

		// 每分钟上报一次当前坐标，页面销毁时停止
		reportThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Each pass reports at most once and then sleeps 60 * 1000 ms, one minute. After
				// onDestroy interrupts the sleep, the exception is caught and this check ends the
				// loop.
				while (!isDestroyed())
				{
					// Skips the report while no user is logged in, no location client exists or no
					// fix is known yet; the loop still sleeps and tries again a minute later.
					if (UserDetailUtil.userData != null && LocationApplication.mLocationClient != null
							&& LocationApplication.mLocationClient.getLastKnownLocation() != null)
					{

						AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
						acd.putStringValue("url", "http://203.0.113.1/api/User/updatecoor");
						acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
						acd.putDoubleValue("lat",
								LocationApplication.mLocationClient.getLastKnownLocation()
										.getLatitude());
						acd.putDoubleValue("lng",
								LocationApplication.mLocationClient.getLastKnownLocation()
										.getLongitude());
						// The callbacks do nothing, so a failed report is neither retried early
						// nor shown to the user.
						acd.putObjectValue("iservice", new IServiceLogic()
						{
							@Override
							public AbstractCommonData doSuccess(AbstractCommonData acd)
							{
								return null;
							}

							@Override
							public AbstractCommonData doError(AbstractCommonData acd)
							{
								return null;
							}
						});
						ServiceController.addService(acd, MainActivity.this);
					}
					try
					{
						Thread.sleep(60 * 1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		reportThread.start();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the visible page gets onResume, chosen by curIndex.
		list.get(curIndex).onResume();
		// On the home tab the located city is pushed into the TextView held by the application,
		// once both are available.
		if (curIndex == 0 && UserDetailUtil.locationCity != null
				&& ((LocationApplication) getApplication()).locationText != null)
		{
			((LocationApplication) getApplication()).locationText
					.setText(UserDetailUtil.locationCity);
		}
		if (logined)
		{
			logined = false;
		}
		else
		{
			// With no login pending and the pager already on curIndex, nothing needs to be
			// redrawn.
			if (viewPager.getCurrentItem() == curIndex)
			{
				return;
			}
		}
		// Reached after a login or when the pager drifted from curIndex, e.g. curIndex 3 chosen
		// before login while the pager still shows page 0.
		InitBottom(curIndex);
		initUi();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Wakes the report thread from its sleep so it can see the destroyed state and stop.
		reportThread.interrupt();
	}

	@Override
	public void InitUi()
	{
	}

	public void initUi()
	{

	}

	@Override
	public void findView()
	{
		// 底部按钮
		mainPageBtn = (LinearLayout) findViewById(R.id.main_bottom_home_page);
		billDetailBtn = (LinearLayout) findViewById(R.id.main_bottom_bill_detail);
		userDetailBtn = (LinearLayout) findViewById(R.id.main_bottom_user_center);
		nearPersonBtn = (RelativeLayout) findViewById(R.id.main_bottom_near_person);
		shoppingCarBtn = (LinearLayout) findViewById(R.id.main_bottom_shopping_car);
		viewPager = (CustonViewPager) findViewById(R.id.main_viewpager);

		// 底部导航的ImageView
		mainPageImg = (ImageView) findViewById(R.id.main_bottom_home_page_img);
		nearPersonImg = (ImageView) findViewById(R.id.main_bottom_near_person_img);
		shoppingCarImg = (ImageView) findViewById(R.id.main_bottom_shopping_car_img);
		billDetailImg = (ImageView) findViewById(R.id.main_bottom_bill_detail_img);
		userCenterImg = (ImageView) findViewById(R.id.main_bottom_user_center_img);

		// 底部导航的TextView

		mainPageTxt = (TextView) findViewById(R.id.main_bottom_home_page_text);
		nearPersonTxt = (TextView) findViewById(R.id.main_bottom_near_person_text);
		shoppingCarTxt = (TextView) findViewById(R.id.main_bottom_shopping_car_text);
		billDetailTxt = (TextView) findViewById(R.id.main_bottom_bill_detail_text);
		userCenterTxt = (TextView) findViewById(R.id.main_bottom_user_center_text);

		((LocationApplication) getApplicationContext()).bottom = (TextView) findViewById(R.id.near_person_red);
	}

	@Override
	public void addListener()

	{
		// Tab i of the bottom bar maps to page i of the adapter, which is why each click below
		// passes a fixed index.
		MainViewPagerAdapter mvp = new MainViewPagerAdapter(list, MainActivity.this);

		viewPager.setAdapter(mvp);
		// 主页事件监听
		mainPageBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitBottom(0);
			}
		});
		// 附近
		nearPersonBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitBottom(1);
			}
		});
		// 购物车
		shoppingCarBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitBottom(2);
			}
		});
		// 订单明细
		billDetailBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitBottom(3);
			}
		});
		// 个人中心
		userDetailBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InitBottom(4);
			}
		});

	}

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static int REQUEST_CODE_PICK_IMAGE = 1111;
	public static int REQUEST_CODE_CAPTURE_CAMERA = 1112;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick or capture with no Intent does nothing, and no upload starts.
		if (data != null)
		{

			File file = null;
			if (requestCode == REQUEST_CODE_PICK_IMAGE)
			{
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the content Uri to a file path through the MediaStore DATA column; a
				// null cursor, missing column, empty result or null path returns before any
				// upload.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null)
					return;
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				getBytes(path);
				file = new File(path);
				System.out.println(file.exists());
			}
			else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA)
			{

				// The camera result carries a Bitmap under the "data" extra; without it the method
				// returns.
				Bundle bundle = data.getExtras();
				if (bundle == null || bundle.get("data") == null)
					return;
				Bitmap bit = (Bitmap) bundle.get("data");
				File f = new File("/sdcard/namecard/");
				if (!f.exists())
				{
					f.mkdirs();
				}
				try
				{
					FileOutputStream out = new FileOutputStream(f.getPath() + "/" + "photo.jpg");
					// The bitmap is written as JPEG at quality 90 to photo.jpg in that folder,
					// replacing any earlier capture; any failure is swallowed and file stays null.
					bit.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					file = new File("/sdcard/namecard/photo.jpg");
				}
				catch (Exception e)
				{
				}
			}
			// The dialog stays up until one of the callbacks below cancels it.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", "http://203.0.113.1/index.php/Api/User/updatephoto");
			// Requires a logged-in user, since userData is dereferenced without a check.
			acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
			// The photo is attached only if the file exists, so a failed capture still sends the
			// request without one.
			if (file != null && file.exists())
			{
				acd.putObjectValue("photo", file);
			}
			acd.putObjectValue("iservice", new IServiceLogic()
			{
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd)
				{
					//更新用户图像
					pd.cancel();
					Toast.makeText(MainActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					System.out.println(acd);
					BitmapUtils bitUtils = new BitmapUtils(MainActivity.this);
					// The server returns a relative path under data.photo; prefixed with
					// UserDetailUtil.sysUrl it is loaded into the user center avatar and stored in
					// userData.
					bitUtils.display(((UserCenterView) list.get(4)).userPhoto,
							UserDetailUtil.sysUrl + acd.getDataValue("data").getStringValue("photo"));
					UserDetailUtil.userData.putStringValue("photo",
							acd.getDataValue("data").getStringValue("photo"));
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd)
				{
					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(acd, MainActivity.this);
		}
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks and returns null if the file is missing
	 * or a read fails. For example, a 2500-byte file is read as 1000, 1000 and 500 bytes, then
	 * read returns -1.
	 */
	public static byte[] getBytes(String filePath)
	{
		byte[] buffer = null;
		try
		{
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1)
			{
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return buffer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		// A repeat count of 0 limits this to the first press, so holding Back does not trigger it
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Back leaves the activity only from the home tab; on any other tab it switches to
			// home instead and the key is reported as handled.
			if (curIndex == 0)
			{
				flag = super.onKeyDown(keyCode, event);
			}
			else
			{
				InitBottom(0);
			}
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 初始化底部Bottom事件
	 */
	private void InitBottom(int tabIndex)
	{
		// curIndex is set before the login check, so when the user returns from LoginActivity
		// onResume can open the tab that was requested.
		curIndex = tabIndex;
		// Every tab except home needs a logged-in user; otherwise a dialog offers the login screen
		// or lets the user keep browsing on the current page.
		if (curIndex != 0 && UserDetailUtil.userData == null)
		{
			new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("是否去登录？")
					.setPositiveButton("去登录", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("继续浏览", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).show();
		}
		else
		{
			viewPager.setCurrentItem(tabIndex);
			// Only non-home pages are rebuilt through initView on each switch; the home page is
			// left as it is.
			if (tabIndex != 0)
			{
				list.get(curIndex).initView();
			}
			// All five icons and labels are reset to the unpressed look and grey text first, then
			// only the selected tab is highlighted, so exactly one tab looks active.
			mainPageImg.setBackgroundResource(R.drawable.shouye_unpress);
			nearPersonImg.setBackgroundResource(R.drawable.fujin_unpress);
			shoppingCarImg.setBackgroundResource(R.drawable.gouwuche_unpress);
			billDetailImg.setBackgroundResource(R.drawable.dingdan_unpress);
			userCenterImg.setBackgroundResource(R.drawable.geren_unpress);
			mainPageTxt.setTextColor(Color.parseColor("#999999"));
			nearPersonTxt.setTextColor(Color.parseColor("#999999"));
			shoppingCarTxt.setTextColor(Color.parseColor("#999999"));
			billDetailTxt.setTextColor(Color.parseColor("#999999"));
			userCenterTxt.setTextColor(Color.parseColor("#999999"));
			if (tabIndex == 0)
			{
				mainPageImg.setBackgroundResource(R.drawable.shouye_press);
				mainPageTxt.setTextColor(Color.parseColor("#FB5B1C"));
			}
			else if (tabIndex == 1)
			{
				nearPersonImg.setBackgroundResource(R.drawable.fujin_press);
				nearPersonTxt.setTextColor(Color.parseColor("#FB5B1C"));
			}
			else if (tabIndex == 2)
			{
				shoppingCarImg.setBackgroundResource(R.drawable.gouwuche_press);
				shoppingCarTxt.setTextColor(Color.parseColor("#FB5B1C"));
			}
			else if (tabIndex == 3)
			{
				billDetailImg.setBackgroundResource(R.drawable.dingdan_press);
				billDetailTxt.setTextColor(Color.parseColor("#FB5B1C"));
			}
			else if (tabIndex == 4)
			{
				userCenterImg.setBackgroundResource(R.drawable.geren_press);
				userCenterTxt.setTextColor(Color.parseColor("#FB5B1C"));
			}
		}
	}
}
