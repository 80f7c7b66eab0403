/*
 * Backs a two-page points ViewPager whose lists are handed in by the caller, with no request made
 * here. Page 0 shows listGet with flag 0, and any later page shows listUse with flag 1. Each uses
 * a new UserJifenViewpagerListAdapter built whenever the page is instantiated.
 */
package com.zenrelin.cs.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.UserJifenViewpagerListAdapter;

import java.util.List;

public class UserJifenViewPagerAdapter extends PagerAdapter {
	private List<View> viewLists = null;
    private Context context;;
    /**
     * A page is given the list reference these fields hold when it is instantiated, so reassigning
     * a field later only reaches pages built afterwards.
     */
    public List<AbstractCommonData> listUse;
    public List<AbstractCommonData> listGet;
    public UserJifenViewPagerAdapter(List<View> list, Context context, List<AbstractCommonData> listUseData, List<AbstractCommonData> listGetData) {
        this.viewLists = list;
        this.context = context;
        this.listUse = listUseData;
        this.listGet = listGetData;
    }
    
    @Override
    public int getCount() {
        return viewLists.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
 
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(viewLists.get(position));
    }
 
    @Override
    public Object instantiateItem(View container, int position) {
        System.out.println(position);
        View item = viewLists.get(position);
        UserJifenViewpagerListAdapter userListAdapter;
        ListView lv = (ListView)item.findViewById(R.id.user_jifen_viewpager_list);
        if(position==0){
        	// Note the order: the first page gets listGet, not listUse, and is paired with flag 0,
        	// while the other page gets listUse with flag 1.
        	userListAdapter = new UserJifenViewpagerListAdapter(context, listGet,0);
        }else{
        	userListAdapter = new UserJifenViewpagerListAdapter(context, listUse,1);
        }
        lv.setAdapter(userListAdapter);
        ((ViewPager) container).addView(item);
        return viewLists.get(position);
    }
}
