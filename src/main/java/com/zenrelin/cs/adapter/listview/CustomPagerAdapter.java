/*
 * Pager adapter over views built in advance, used as a slideshow. With the three-argument
 * constructor, tapping page i opens ContentActivity with the "content" of listData item i. The
 * one-argument form gives pages without taps.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.ContentActivity;

import java.util.List;

/**
 * 轮播图适配器，带数据时点击图片打开广告页
 */
public class CustomPagerAdapter extends PagerAdapter {
	private List<View> viewLists;
	/**
	 * Null when built with the one-argument constructor, which leaves pages without click
	 * handling.
	 */
	private List<AbstractCommonData> listData;
	private Context context;

	public CustomPagerAdapter(List<View> viewLists) {
		this.viewLists = viewLists;
	}

	public CustomPagerAdapter(List<View> viewLists, List<AbstractCommonData> listData, Context context) {
		this.viewLists = viewLists;
		this.listData = listData;
		this.context = context;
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
	public Object instantiateItem(View container, final int position) {
		View item = viewLists.get(position);
		if (listData != null) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ContentActivity.class);
					// Uses the same index as the view, so listData must be in step with viewLists
					// and at least as long.
					intent.putExtra("content", listData.get(position).getStringValue("content"));
					context.startActivity(intent);
				}
			});
		}
		((ViewPager) container).addView(item);
		return item;
	}
}
