/*
 * Shows a full-screen pager of images whose URLs arrive as an array in the intent, starting at a
 * given index. onCreate sets up the global image loader and builds a fragment-state adapter that
 * makes one ImageDetailFragment per URL. It restores the page index after recreation.
 * displayOptions and initImageLoader are public statics, so other code can reuse the same
 * placeholders and loader setup.
 */
package com.prinero.auvilink.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prinero.auvilink.fragment.ImageDetailFragment;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.view.photoview.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity {

	private static final String STATE_POSITION = "STATE_POSITION";

	public static final String EXTRA_IMAGE_INDEX = "image_index";

	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private int currentPosition;
	
	HackyViewPager viewPager;
	
	TextView indicatorText;
	
	/**
	 * Loading, empty-URL and failure states all show the same placeholder; images are drawn with
	 * 10-pixel rounded corners and cached in memory and on disk. RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888, halving bitmap memory at the cost of alpha.
	 */
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.video_list_bg)
	.showImageForEmptyUri(R.drawable.video_list_bg)
	.showImageOnFail(R.drawable.video_list_bg)
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		initImageLoader(this);

		// Defaults to the first page when the extra is missing.
		currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(
				getSupportFragmentManager(), imageUrls);
		viewPager.setAdapter(adapter);

		indicatorText = (TextView) findViewById(R.id.indicator);
		// The indicator is formatted with 1 and the page count, e.g. 1 and 5 for five URLs; a null
		// array gives a count of 0.
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				viewPager.getAdapter().getCount());
		indicatorText.setText(text);

		viewPager.setOnPageChangeListener(new ImagePagerPageListener(this));

		// A position saved before recreation overrides the intent index.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		viewPager.setCurrentItem(currentPosition);
	}

	public static void initImageLoader(Context context) {
		// Uses five loader threads at priority 3, a weak-reference memory cache capped at 2 * 1024
		// * 1024 = 2,097,152 bytes, one cached size per image in memory, and hashed disk file
		// names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3).threadPoolSize(5)
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().writeDebugLogs()
				.memoryCacheSize(2 * 1024 * 1024).diskCacheFileNameGenerator(
						new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator()).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that recreation returns to the page being viewed rather than the intent's
		// starting index.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] imageUrls;

		public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A missing URL array yields an empty pager instead of a null dereference.
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter creates fragments on demand and may destroy off-screen
			// ones, keeping only their saved state.
			String url = imageUrls[position];
			return ImageDetailFragment.newInstance(url);
		}

	}
}
