/*
 * Shows the images listed in the "image_urls" extra full screen, one per page, starting at the
 * "image_index" extra. Every page builds a fresh ImageView, passes its address through
 * ServiceController.serverUrl and hands loading to the shared ImageLoader. Pages that scroll away
 * are removed from the pager.
 */
package com.bravinex.android.libs.photoSee;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravinex.android.libs.service.ServiceController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelin.R;

import java.util.ArrayList;

/**
 * 全屏图片浏览：extra“image_urls”中的图片，每页一张
 */
public class ImagePagerActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// The extra must be an ArrayList of strings; getCount reads its size, so a missing extra
		// fails on first layout.
		final ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity is the
				// whole match test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				// The address is rewritten first, so images on the fixed hosts follow the
				// configured server like requests do.
				ImageLoader.getInstance().displayImage(ServiceController.serverUrl(urls.get(position)), image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Defaults to the first page; an index past the end is left to the pager to clamp.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
