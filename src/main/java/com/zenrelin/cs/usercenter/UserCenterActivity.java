/*
 * Personal-centre screen. It shows the user name from UserDetailUtil.userData, marks its own tab
 * in the bottom bar, and routes row taps to UserDetailActivity, UserJifenActivity,
 * DizhiGuanliActivity, UserShoucangActivity and SystemNewsActivity. It extends Activity directly,
 * so it wires its own views and listeners in onCreate. It redraws the title, bottom bar and name
 * in initUi on every onResume, which picks up changes made on the screens opened from here. The
 * exit row clears the credentials that LoginActivity reads for auto-login.
 */
package com.zenrelin.cs.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelin.R;
import com.zenrelin.cs.dingdan.DingdanDetailActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class UserCenterActivity extends Activity {

	
	private Button bNew;
	private TextView titleName;

	private LinearLayout mainPageBtn;
	private LinearLayout nearPersonBtn;
	private LinearLayout shoppingCarBtn;
	private LinearLayout billDetailBtn;

	private RelativeLayout userDetailBtn;
	private RelativeLayout jifenBtn;
	private RelativeLayout dizhiBtn;
	private RelativeLayout shoucangBtn;
	private RelativeLayout xiaoxiBtn;
	private RelativeLayout exitBtn;
	
	private TextView username;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// findView must run first, because addListener attaches listeners to the views it looks
		// up.
		findView();
		addListener();
	}
	 
	 /**
	  * initUi runs here rather than in onCreate, so the name is read again each time the screen
	  * comes back to the front.
	  */
	 public void onResume() {
			super.onResume();
			initUi();
		}
	 
	private void findView(){
		bNew = (Button) findViewById(R.id.bNew);
		titleName = (TextView) findViewById(R.id.menu_title_id);
		
		mainPageBtn = (LinearLayout) findViewById(R.id.main_bottom_home_page);
		billDetailBtn = (LinearLayout) findViewById(R.id.main_bottom_bill_detail);
		
		userDetailBtn = (RelativeLayout) findViewById(R.id.user_center_user_detail);
		jifenBtn = (RelativeLayout) findViewById(R.id.user_center_jifen);
		dizhiBtn = (RelativeLayout) findViewById(R.id.user_center_dizhi);
		shoucangBtn = (RelativeLayout) findViewById(R.id.user_center_shoucang);
		xiaoxiBtn = (RelativeLayout) findViewById(R.id.user_center_xiaoxi);
		exitBtn = (RelativeLayout) findViewById(R.id.user_center_exit);
		
		username = (TextView) findViewById(R.id.user_center_username);
	}
	
	private void addListener(){
		
		// Opening DingdanDetailActivity also finishes this screen, so going back from there does
		// not return here; the other rows keep this screen on the stack.
		billDetailBtn.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserCenterActivity.this,DingdanDetailActivity.class);
					startActivity(intent);
					finish();
				}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only usernum and userpwd are removed; isAuto and UserDetailUtil.userData are
				// left as they are. With both strings gone, LoginActivity.InitUi reads "" for each
				// and skips auto-login.
				SharedPreferences mysharePer = getSharedPreferences("youjia",MODE_PRIVATE);  
		        SharedPreferences.Editor editor = mysharePer.edit();    //获取编辑器  
		        editor.remove("usernum");  
		        editor.remove("userpwd");
		        editor.commit();  
					
				finish();
			}
		});
		
		xiaoxiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,SystemNewsActivity.class);
				startActivity(intent);
			}
		});
		
		shoucangBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,UserShoucangActivity.class);
				startActivity(intent);
			}
		});
		
		jifenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,UserJifenActivity.class);
				startActivity(intent);
			}
		});
		
		dizhiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,DizhiGuanliActivity.class);
				startActivity(intent);
			}
		});
		
		userDetailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,UserDetailActivity.class);
				startActivity(intent);
			}
		});
		
		mainPageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The home tab only finishes this screen and returns to the activity beneath it.
				UserCenterActivity.this.finish();
			}
		});
	}
	
	private void initUi(){
		bNew.setVisibility(Button.INVISIBLE);
		titleName.setText("个人中心");
		InitBottom();
		// The name shown is read from the "username" key of the shared record, not from the
		// "usernum" key that the login screen adds.
		username.setText(UserDetailUtil.userData.getStringValue("username"));
	}
	
	/**
	 * Sets all five tab icons to their unpressed images and grey text, then gives only the
	 * user-centre tab the pressed image and a different text colour. The views are looked up again
	 * on every call.
	 */
	private void InitBottom() {
		ImageView mainPageImg = (ImageView) findViewById(R.id.main_bottom_home_page_img);
		ImageView nearPersonImg = (ImageView) findViewById(R.id.main_bottom_near_person_img);
		ImageView shoppingCarImg = (ImageView) findViewById(R.id.main_bottom_shopping_car_img);
		ImageView billDetailImg = (ImageView) findViewById(R.id.main_bottom_bill_detail_img);
		ImageView userCenterImg = (ImageView) findViewById(R.id.main_bottom_user_center_img);

		TextView mainPageTxt = (TextView) findViewById(R.id.main_bottom_home_page_text);
		TextView nearPersonTxt = (TextView) findViewById(R.id.main_bottom_near_person_text);
		TextView shoppingCarTxt = (TextView) findViewById(R.id.main_bottom_shopping_car_text);
		TextView billDetailTxt = (TextView) findViewById(R.id.main_bottom_bill_detail_text);
		TextView userCenterTxt = (TextView) findViewById(R.id.main_bottom_user_center_text);

		mainPageImg.setBackgroundResource(R.drawable.shouye_unpress);
		nearPersonImg.setBackgroundResource(R.drawable.fujin_unpress);
		shoppingCarImg.setBackgroundResource(R.drawable.gouwuche_unpress);
		billDetailImg.setBackgroundResource(R.drawable.dingdan_unpress);
		userCenterImg.setBackgroundResource(R.drawable.geren_press);

		mainPageTxt.setTextColor(0xff999999);
		nearPersonTxt.setTextColor(0xff999999);
		shoppingCarTxt.setTextColor(0xff999999);
		billDetailTxt.setTextColor(0xff999999);
		userCenterTxt.setTextColor(0xfffb5b1c);
	}
}
