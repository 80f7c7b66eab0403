// Stand-in for xUtils' BitmapSize (com.lidroid.xutils.bitmap.core.BitmapSize).
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
	private final int width, height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
