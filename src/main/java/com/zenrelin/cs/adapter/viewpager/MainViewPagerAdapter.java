/*
 * Pager adapter for the main tabs; each page is the showView built ahead of time by a BaseView.
 */
package com.zenrelin.cs.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrelin.cs.mainpageview.BaseView;

import java.util.List;

/**
 * 主页面底部各栏目的页面
 */
public class MainViewPagerAdapter extends PagerAdapter {
	private List<BaseView> list;

	public MainViewPagerAdapter(List<BaseView> list, Context context) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position).showView);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The same showView instance is added on every visit; destroyItem removes it by position.
		View item = list.get(position).showView;
		((ViewPager) container).addView(item);
		return item;
	}
}
