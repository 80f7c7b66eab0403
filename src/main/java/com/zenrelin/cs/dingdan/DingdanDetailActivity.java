/*
 * Hosts the order-list screen as a two-page ViewPager whose pages are two copies of the same item
 * layout, with two header tabs kept in step with the pager. Clicking a tab styles both tabs and
 * moves the pager. A swipe reaches onPageSelected, which applies the same styling, so the selected
 * tab ends with the highlight background and black text and the other with white and grey.
 * onCreate inflates the pages, finds the views, sets the adapter and then registers the listeners.
 * onResume resets the title bar and the bottom bar every time the screen returns.
 */
package com.zenrelin.cs.dingdan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DingdanDetailActivity extends Activity {

	private ViewPager billViewpager;
	private List<View> viewLists;
	private TextView uncompleteTxt;
	private TextView completeTxt;
	private Button bNew;
	private TextView titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_detail);
		
		// findView runs before setAdapter and addListener because both use the fields it sets.
		viewLists = new ArrayList<View>();
		viewLists.add(getLayoutInflater().inflate(
				R.layout.bill_viewpager_item, null));
		viewLists.add(getLayoutInflater().inflate(
				R.layout.bill_viewpager_item, null));
		findView();
		billViewpager.setAdapter(new CustomPagerAdapter(viewLists));
		addListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initUi();
	}
	
	private void findView(){
		bNew = (Button)findViewById(R.id.bNew);
		titleName = (TextView)findViewById(R.id.menu_title_id);
		uncompleteTxt = (TextView)findViewById(R.id.dingdan_detail_uncomplete);
		completeTxt = (TextView)findViewById(R.id.dingdan_detail_complete);
		billViewpager = (ViewPager)findViewById(R.id.dingdan_detail_viewpager1);
	}
	
	private void addListener(){
		billViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the uncomplete tab; every other position is treated as the
				// complete tab.
				if (position == 0) {
					
					uncompleteTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
					uncompleteTxt.setTextColor(Color.BLACK);
					completeTxt.setBackgroundColor(Color.WHITE);
					completeTxt.setTextColor(0xffd0d0d0);
					
				}else{
					completeTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
					completeTxt.setTextColor(Color.BLACK);
					uncompleteTxt.setBackgroundColor(Color.WHITE);
					uncompleteTxt.setTextColor(0xffd0d0d0);
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		uncompleteTxt.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				uncompleteTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
				uncompleteTxt.setTextColor(Color.BLACK);
				completeTxt.setBackgroundColor(Color.WHITE);
				completeTxt.setTextColor(0xffd0d0d0);
				// setCurrentItem also fires onPageSelected when the page actually changes, so the
				// tabs are restyled a second time to the same result.
				billViewpager.setCurrentItem(0);
			}
		});
		
		completeTxt.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				completeTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
				completeTxt.setTextColor(Color.BLACK);
				uncompleteTxt.setBackgroundColor(Color.WHITE);
				uncompleteTxt.setTextColor(0xffd0d0d0);
				// Page 1 is the second inflated copy of the item layout.
				billViewpager.setCurrentItem(1);
			}
		});
	}
	
	private void initUi() {
		bNew.setVisibility(View.INVISIBLE);
		titleName.setText("我的订单");
		InitBottom();
	}

	// 初始化底部bottom
	private void InitBottom() {
		ImageView home = (ImageView) findViewById(R.id.main_bottom_home_page_img);
		ImageView nearPerson = (ImageView) findViewById(R.id.main_bottom_near_person_img);
		ImageView shopping = (ImageView) findViewById(R.id.main_bottom_shopping_car_img);
		ImageView billDetail = (ImageView) findViewById(R.id.main_bottom_bill_detail_img);
		ImageView userCenter = (ImageView) findViewById(R.id.main_bottom_user_center_img);
		TextView homeText = (TextView) findViewById(R.id.main_bottom_home_page_text);
		TextView nearText = (TextView) findViewById(R.id.main_bottom_near_person_text);
		TextView shoppingText = (TextView) findViewById(R.id.main_bottom_shopping_car_text);
		TextView billDetailText = (TextView) findViewById(R.id.main_bottom_bill_detail_text);
		TextView userCenterText = (TextView) findViewById(R.id.main_bottom_user_center_text);

		home.setBackgroundResource(R.drawable.shouye_unpress);
		nearPerson.setBackgroundResource(R.drawable.fujin_unpress);
		shopping.setBackgroundResource(R.drawable.gouwuche_unpress);
		userCenter.setBackgroundResource(R.drawable.dingdan_unpress);
		billDetail.setBackgroundResource(R.drawable.geren_press);

		homeText.setTextColor(0xff999999);
		nearText.setTextColor(0xff999999);
		shoppingText.setTextColor(0xff999999);
		userCenterText.setTextColor(0xff999999);
		billDetailText.setTextColor(0xfffb5b1c);
	}
}
