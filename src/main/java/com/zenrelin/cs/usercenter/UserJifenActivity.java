/*
 * Shows the user's points balance and two lists, one of earned points and one of spent points, in
 * a two-page ViewPager. Each resume sends two chained requests to the same endpoint with different
 * status values. The second request is sent only from the first one's success handler, so both
 * lists exist when the balance is computed and the adapter is built. The tab labels and the pager
 * keep each other in step: tapping a tab switches the page, and swiping restyles the tabs.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.viewpager.UserJifenViewPagerAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class UserJifenActivity extends BaseActivity {

	private TextView userJifenGet;
	private TextView userJifenUse;
	private TextView userJifenNum;
	private ViewPager userJifenViewpage;
	/**
	 * Both lists are replaced by each response: listUse holds the status "11" reply and listGet
	 * holds the status "10" reply.
	 */
	public List<AbstractCommonData> listGet;
	public List<AbstractCommonData> listUse;
	/**
	 * Recomputed from zero after each pair of responses, never kept between resumes.
	 */
	public int jifen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_jifen);
	}
	@Override
	public void onResume() {
		super.onResume();
		// One dialog covers both requests; it is dismissed by the second success or by whichever
		// request fails.
		final ProgressDialog pd = new ProgressDialog(UserJifenActivity.this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				"http://203.0.113.10/index.php/api/User/myjfenlist/");
		acd.putStringValue("userid",UserDetailUtil.userData.getStringValue("token"));
		acd.putStringValue("status", "11");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				listUse = acd.getArrayValue("data");
				// Chaining the second request here guarantees listUse is set before the loop below
				// subtracts from it.
				AbstractCommonData sendData = DataConvertFactory.getInstanceEmpty();
				sendData.putStringValue("url",
						"http://203.0.113.10/index.php/api/User/myjfenlist/");
				sendData.putStringValue("userid",UserDetailUtil.userData.getStringValue("token"));
				sendData.putStringValue("status", "10");
				sendData.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						pd.cancel();
						listGet = acd.getArrayValue("data");
						// Sums the earned "number" values and then subtracts the spent ones, e.g.
						// earned 10 and 5 with 3 spent gives 12, shown as "12分".
						jifen = 0;
						for(AbstractCommonData a : listGet) {
							jifen += a.getIntValue("number");
						}
						for(AbstractCommonData a : listUse) {
							jifen -= a.getIntValue("number");
						}
						userJifenNum.setText(jifen + "分");
						// Two pages are inflated from the same item layout; the adapter receives
						// both lists along with the pages.
						List<View> list = new ArrayList<>();
						list.add(getLayoutInflater().inflate(R.layout.user_jifen_viewpager_item, null));
						list.add(getLayoutInflater().inflate(R.layout.user_jifen_viewpager_item, null));
						UserJifenViewPagerAdapter jifenViewPagerAdapter = new UserJifenViewPagerAdapter(list,UserJifenActivity.this,listUse,listGet);
						userJifenViewpage.setAdapter(jifenViewPagerAdapter);
						return null;
					}
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(sendData, UserJifenActivity.this);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, UserJifenActivity.this);
		
		
		// The title bar is set up after both requests are queued, so it does not wait for the
		// network.
		onResume(R.id.bNew, R.id.menu_title_id, true,"我的积分", true, this);
	}

	@Override
	public void findView() {
		userJifenGet = (TextView) findViewById(R.id.user_jifen_get);
		userJifenUse = (TextView) findViewById(R.id.user_jifen_use);
		userJifenNum = (TextView) findViewById(R.id.user_jifen_num);
		userJifenViewpage = (ViewPager) findViewById(R.id.user_jifen_viewpager);
	}

	@Override
	public void InitUi() {
	}
	public View getView(int rId) {
		View view = getLayoutInflater().inflate(rId, null);
		return view;
	}

	@Override
	public void addListener() {
		userJifenViewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the earned tab, matching the setCurrentItem(0) in its click handler;
				// the selected tab gets the first colour pair and the other tab the second.
				if (arg0 == 0) {
					userJifenGet.setBackgroundColor(0xff64cce5);
					userJifenGet.setTextColor(0xffffffff);
					userJifenUse.setBackgroundColor(0xffffffff);
					userJifenUse.setTextColor(0xff000000);
				} else {
					userJifenUse.setBackgroundColor(0xff64cce5);
					userJifenUse.setTextColor(0xffffffff);
					userJifenGet.setBackgroundColor(0xffffffff);
					userJifenGet.setTextColor(0xff000000);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		userJifenGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tap styles the tabs itself before switching the page, and onPageSelected
				// then applies the same styling again.
				userJifenGet.setBackgroundColor(0xff64cce5);
				userJifenGet.setTextColor(0xffffffff);
				userJifenUse.setBackgroundColor(0xffffffff);
				userJifenUse.setTextColor(0xff000000);
				userJifenViewpage.setCurrentItem(0);
			}
		});
		userJifenUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userJifenUse.setBackgroundColor(0xff64cce5);
				userJifenUse.setTextColor(0xffffffff);
				userJifenGet.setBackgroundColor(0xffffffff);
				userJifenGet.setTextColor(0xff000000);
				userJifenViewpage.setCurrentItem(1);
			}
		});
	}

}
