// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils.BitmapUtils): hands on to universal-image-loader; an ImageView
// gets the image, other views get it as background. URLs go through ServiceController.serverUrl first.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bravinex.android.libs.service.ServiceController;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(final T container, String uri) {
		String url = ServiceController.serverUrl(uri);
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, (ImageView) container);
			return;
		}
		// keyed by the view, as an ImageView is: views that show the same address don't cancel each other
		ImageLoader.getInstance().displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP) {
			@Override
			public int getId() {
				return container.hashCode();
			}
		}, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
			}
		});
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		// Ignores the config; xUtils applies it, such as its maximum bitmap size.
		display(container, uri);
	}
}
