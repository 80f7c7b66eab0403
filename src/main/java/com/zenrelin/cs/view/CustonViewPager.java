/*
 * A ViewPager that ignores all touches, neither intercepting nor handling them, so swipes do
 * nothing and pages change only through setCurrentItem.
 */
package com.zenrelin.cs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的ViewPager，不能滑动，只由底部菜单切换
 */
public class CustonViewPager extends ViewPager {

	public CustonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void setCurrentItem(int item) {
		// Sends the one-argument call to the two-argument form with smoothScroll false, so a page
		// change jumps without the scroll animation.
		super.setCurrentItem(item, false);
	}
}
