/*
 * An abstract base for page views: each holds separately inflated content in showView, and
 * subclasses must supply initView and onResume.
 */
package com.zenrelin.cs.mainpageview;

import android.content.Context;
import android.view.View;

public abstract class BaseView extends View{

	public View showView = null;
	public BaseView(Context context) {
		super(context);
	}
	
	public abstract void onResume();
	public abstract void initView();

}
