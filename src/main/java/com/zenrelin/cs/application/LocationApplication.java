/*
 * Application subclass whose onCreate runs once per process, before any activity. It configures
 * the service layer's success check, a Baidu location client and its listener, the Easemob chat
 * SDK with its notification options, JPush, and the image loader. Static fields hold values that
 * other screens share. The location listener writes the first reported city into
 * UserDetailUtil.locationCity and onto locationText, and does this only once.
 */
package com.zenrelin.cs.application;

import android.app.Application;
import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class LocationApplication extends Application {
	/**
	 * Static and assigned only in onCreate, where the listener is registered; start() is never
	 * called in this class.
	 */
	public static LocationClient mLocationClient ;
	public MyLocationListener mMyLocationListener;
	public TextView mLocationResult;
	public TextView locationText = null;
	public  TextView trigger, exit;
	public TextView bottom;
	public Vibrator mVibrator;
	public View showView;
	public static double price = 0;
	public static double yexiaoPrice = 0;
	public static QuerenDingdanActivity activity = null;
	public static String JPUSH = "com.jpush.send";
	/**
	 * Empty string until onCreate stores the JPush registration ID here.
	 */
	public static String JPUSHID = "";
	public TextView logMsg; 
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		};
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Tells the shared service layer how to recognise a successful response: a "status" field
		// equal to "1". It is set first in onCreate, so it is in place before any activity can
		// send a request.
		com.bravinex.android.libs.util.SystemUtil.successKey = "status";
		com.bravinex.android.libs.util.SystemUtil.successCode = "1";
		System.out.println(123);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		System.out.println("application start");
		//初始化环信基本信息
				EMChat.getInstance().init(this);
				// debugMode为true 为显示logCat。上线后debugMode为false
				EMChat.getInstance().setDebugMode(false);
				
				// 开启Service Start EMChatService
				System.out.println("service start");
				EMChat.getInstance().setAppInited();
				
				//震动、声音、等提示
				EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(true);
				
				// 申请加为好友不自动同意
				EMChatManager.getInstance().getChatOptions()
						.setAcceptInvitationAlways(false);
				//接收聊天消息常驻状态栏通知
				EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(true);
				//设置通知提示内容
				EMChatManager.getInstance().getChatOptions().setNotifyText(new OnMessageNotifyListener() {
					
					@Override
					public String onSetNotificationTitle(EMMessage message) {
						System.out.println("03");
						return null;
					}
					
					@Override
					public int onSetSmallIcon(EMMessage message) {
						System.out.println("04");
						return 0;
					}
					
					@Override
					public String onNewMessageNotify(EMMessage message) {
						System.out.println("01");
						// The single-message text embeds the sender ID from message.getFrom(); the
						// summary variant below shows sender and message counts instead, e.g. 2
						// senders and 5 messages.
						return "你的好基友"+message.getFrom()+"发来了一条消息哦";
					}
					
					@Override
					public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
						System.out.println("02");
						return fromUsersNum+"个基友，发来了"+messageNum+"条消息";
					}
				});
						// 星标好友设为相互收听
				EMChatManager.getInstance().getChatOptions()
						.setUseRoster(true);
				/**
				 * 极光推送服务初始化
				 */
				JPushInterface.setDebugMode(false);
				JPushInterface.init(this);
				// Read straight after init, so it holds whatever ID JPush has at that moment.
				JPUSHID = JPushInterface.getRegistrationID(getApplicationContext());
		//初始化图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
	
	//显示定位信息
	public void logMsg(String str){
		// Writes only after an activity has assigned mLocationResult; any exception from setText
		// is printed and swallowed.
		try{
			if(mLocationResult!=null){
				mLocationResult.setText(str);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 定位的监听事件
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Fills the city once per process: after locationCity is set, later fixes are ignored,
			// and nothing is written while no screen has assigned locationText.
			if(locationText != null && UserDetailUtil.locationCity == null){
				locationText.setText(location.getCity());
				UserDetailUtil.locationCity = location.getCity();
			}
		}
	}
}
