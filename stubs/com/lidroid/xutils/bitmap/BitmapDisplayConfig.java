// Stand-in for xUtils' BitmapDisplayConfig (com.lidroid.xutils.bitmap.BitmapDisplayConfig): kept, not acted on.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;

	public void setBitmapMaxSize(BitmapSize size) {
		bitmapMaxSize = size;
	}
}
