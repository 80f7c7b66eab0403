/*
 * Base for app screens. Each onResume calls findView, InitUi and addListener in that order, so
 * views are looked up before being filled and listeners are set again every time the screen
 * returns. The six-argument onResume is a helper for a shared title bar.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 所有页面的基类：onResume时依次调用findView、InitUi、addListener
 */
public abstract class BaseActivity extends Activity {

	public abstract void findView();

	public abstract void InitUi();

	public abstract void addListener();

	@Override
	public void onResume() {
		super.onResume();
		findView();
		InitUi();
		addListener();
	}

	/**
	 * 初始化标题栏：返回按钮关闭页面，设置标题文字
	 */
	public void onResume(int backId, int titleId, boolean showBack, String title, boolean showTitle, final Activity a) {
		View back = a.findViewById(backId);
		TextView titleText = (TextView) a.findViewById(titleId);
		back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				a.finish();
			}
		});
		titleText.setText(title);
		titleText.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
