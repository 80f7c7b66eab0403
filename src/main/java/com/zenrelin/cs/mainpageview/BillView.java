/*
 * Builds the order screen. It shows a two-page ViewPager with two text tabs above it, inside a
 * layout inflated into showView. initView must run after construction. It calls findView,
 * addListener and initUi in that order, because the listeners need the looked-up widgets and the
 * adapter needs the page list. Selecting a page asks the adapter to fetch data with a
 * page-specific code, then writes the response's "data" array into that page's list adapter. Tab
 * clicks move the pager, and both paths restyle the tabs so that one of the two looks selected.
 */
package com.zenrelin.cs.mainpageview;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.viewpager.BillDetailViewpagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BillView extends BaseView {
	public int currentPage;
	private LinearLayout mainPageBtn;
	private LinearLayout nearPersonBtn;
	private LinearLayout shoppingCarBtn;
	private LinearLayout userCenterlBtn;

    /**
     * Kept as BaseActivity rather than plain Context because the pager adapter is built with it.
     */
    private BaseActivity context;
	private TextView titleName;
    private Button bNew;
    private TextView uncompleteTxt;
	private TextView completeTxt;
	private List<View> viewLists;
	private ViewPager billViewpager;
    BillDetailViewpagerAdapter billDetailAdapter;
	/**
	 * Only inflates the layout here; no widget is looked up until initView runs, so showView is
	 * non-null before findView needs it.
	 */
	public BillView(BaseActivity context) {
		super(context);
		this.context = context;
		this.showView = View.inflate(context, R.layout.activity_dingdan_detail, null);
	}

	@Override
	public void initView() {
        // Two pages are inflated from the same item layout, one per tab. The list must exist
        // before addListener, which hands it to the adapter.
        viewLists = new ArrayList<View>();
        viewLists.add(View.inflate(context,R.layout.bill_viewpager_item,null));
        viewLists.add(View.inflate(context,R.layout.bill_viewpager_item,null));

		findView();
		addListener();
		initUi();
	}

	/**
	 * Every lookup goes through showView, the inflated layout, and not through this view itself.
	 */
	private void findView() {
        bNew    = (Button)showView.findViewById(R.id.bNew);
		titleName = (TextView)showView.findViewById(R.id.menu_title_id);
        mainPageBtn  = (LinearLayout)showView.findViewById(R.id.main_bottom_home_page);
        userCenterlBtn = (LinearLayout)showView.findViewById(R.id.main_bottom_user_center);
        uncompleteTxt = (TextView)showView.findViewById(R.id.dingdan_detail_uncomplete);
        completeTxt   = (TextView)showView.findViewById(R.id.dingdan_detail_complete);
		billViewpager = (ViewPager)showView.findViewById(R.id.dingdan_detail_viewpager1);



	}

	private void addListener() {
        // The page change listener reaches into the adapter's pd, unListAdapter and listAdapter
        // fields, so the adapter must be assigned here before any page event fires.
        billDetailAdapter = new BillDetailViewpagerAdapter(viewLists,context);
        billViewpager.setAdapter(billDetailAdapter);
        billViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 fetches with code 9 and fills unListAdapter. Any other position, which
                // with two pages can only be 1, fetches with code 10 and fills listAdapter.
                if(position==0){
                    billDetailAdapter.getData(9,new IServiceLogic() {
                        @Override
                        public AbstractCommonData doSuccess(AbstractCommonData acd) {
                            // pd is cancelled on both success and error so it is closed either
                            // way. The list is then replaced wholesale by the response's "data"
                            // array, and notifyDataSetChanged redraws it.
                            billDetailAdapter.pd.cancel();
                            billDetailAdapter.unListAdapter.list = acd.getArrayValue("data");
                            billDetailAdapter.unListAdapter.notifyDataSetChanged();
                            return null;
                        }

                        @Override
                        public AbstractCommonData doError(AbstractCommonData acd) {
                            billDetailAdapter.pd.cancel();
                            return null;
                        }
                    });
                    // The tab restyling runs right after the request is started, without waiting
                    // for its result. The chosen label gets the title drawable and black text, and
                    // the other gets a white background and 0xffd0d0d0 text.
                    uncompleteTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
                    uncompleteTxt.setTextColor(Color.BLACK);
                    completeTxt.setBackgroundColor(Color.WHITE);
                    completeTxt.setTextColor(0xffd0d0d0);
                }else{
                    billDetailAdapter.getData(10,new IServiceLogic() {
                        @Override
                        public AbstractCommonData doSuccess(AbstractCommonData acd) {
                            billDetailAdapter.pd.cancel();
                            billDetailAdapter.listAdapter.list = acd.getArrayValue("data");
                            billDetailAdapter.listAdapter.notifyDataSetChanged();
                            return null;
                        }

                        @Override
                        public AbstractCommonData doError(AbstractCommonData acd) {
                            billDetailAdapter.pd.cancel();
                            return null;
                        }
                    });
                    completeTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
                    completeTxt.setTextColor(Color.BLACK);
                    uncompleteTxt.setBackgroundColor(Color.WHITE);
                    uncompleteTxt.setTextColor(0xffd0d0d0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A tab click restyles and then calls setCurrentItem. If the page actually changes,
        // onPageSelected fires, restyles again and loads data. Tapping the tab already shown only
        // restyles and triggers no fetch.
        uncompleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uncompleteTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
                uncompleteTxt.setTextColor(Color.BLACK);
                completeTxt.setBackgroundColor(Color.WHITE);
                completeTxt.setTextColor(0xffd0d0d0);
                billViewpager.setCurrentItem(0);
            }
        });
        completeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
                completeTxt.setTextColor(Color.BLACK);
                uncompleteTxt.setBackgroundColor(Color.WHITE);
                uncompleteTxt.setTextColor(0xffd0d0d0);
                billViewpager.setCurrentItem(1);
            }
        });

        // The starting style marks the first tab as selected, matching the pager's initial page 0.
        uncompleteTxt.setBackgroundResource(R.drawable.dingdan_pager_title);
        uncompleteTxt.setTextColor(Color.BLACK);
        completeTxt.setBackgroundColor(Color.WHITE);
        completeTxt.setTextColor(0xffd0d0d0);

	}

	/**
	 * INVISIBLE hides the button but keeps its layout space, so the title bar does not shift.
	 */
	private void initUi() {
        bNew.setVisibility(View.INVISIBLE);
		titleName.setText("我的订单");

	}
	private void InitBottom() {
        ImageView mainPageImg   = (ImageView)findViewById(R.id.main_bottom_home_page_img);
        ImageView nearPersonImg = (ImageView)findViewById(R.id.main_bottom_near_person_img);
        ImageView shoppingCarImg = (ImageView)findViewById(R.id.main_bottom_shopping_car_img);
        ImageView billDetailImg = (ImageView)findViewById(R.id.main_bottom_bill_detail_img);
        ImageView userCenterImg = (ImageView)findViewById(R.id.main_bottom_user_center_img);
        TextView mainPageTxt = (TextView)findViewById(R.id.main_bottom_home_page_text);
        TextView nearPersonTxt = (TextView)findViewById(R.id.main_bottom_near_person_text);
        TextView shoppingCarTxt = (TextView)findViewById(R.id.main_bottom_shopping_car_text);
        TextView billDetailTxt = (TextView)findViewById(R.id.main_bottom_bill_detail_text);
        TextView userCenterTxt = (TextView)findViewById(R.id.main_bottom_user_center_text);
        mainPageImg.setBackgroundResource(R.drawable.shouye_unpress);
        nearPersonImg.setBackgroundResource(R.drawable.fujin_unpress);
        shoppingCarImg.setBackgroundResource(R.drawable.gouwuche_unpress);
        userCenterImg.setBackgroundResource(R.drawable.dingdan_unpress);
        billDetailImg.setBackgroundResource(R.drawable.geren_press);
        mainPageTxt.setTextColor(Color.rgb(153,153,153));
        nearPersonTxt.setTextColor(Color.rgb(153,153,153));
        shoppingCarTxt.setTextColor(Color.rgb(153,153,153));
        userCenterTxt.setTextColor(Color.rgb(153,153,153));
        billDetailTxt.setTextColor(Color.rgb(251, 91, 28));
    }
	/**
	 * Nothing is refreshed on resume; list data is fetched only through page selection in the
	 * pager listener.
	 */
	@Override
	public void onResume() {
	}

}
