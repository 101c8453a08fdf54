/*
 * Shows a two-page onboarding pager of full-screen images. initData builds both ImageViews up
 * front, and initListeners attaches the adapter and a page-change listener that receives this
 * activity. The adapter inflates nothing; it only adds and removes the prebuilt views, so
 * pageViews must be filled before the adapter is set.
 */
package com.prinero.auvilink.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	ViewPager viewPager;

	GuidePagerAdapter pagerAdapter;

	ArrayList<View> pageViews;

	boolean dragSettled;

	PreferenceStore userManager;

	private ViewPager.OnPageChangeListener pageChangeListener = new GuidePageChangeListener(
			this);

	@Override
	public void initLayout() {
		setContentView(R.layout.guide_view);
	}

	@Override
	public void initData() {
		userManager = PreferenceStore.getInstance(this);
		pageViews = new ArrayList<View>();
		// Exactly two pages; adding one needs both a higher bound and a new case below.
		for (int i = 0; i < 2; i++) {
			ImageView image = new ImageView(this);
			// Each image fills the page, and CENTER_CROP trims overflow instead of letterboxing.
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			switch (i) {
			case 0:
				image.setImageResource(R.drawable.guide_page_one);
				break;
			case 1:
				image.setImageResource(R.drawable.guide_page_two);
				break;
			}
			pageViews.add(image);
		}
	}

	@Override
	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
	}

	@Override
	public void initListeners() {
		pagerAdapter = new GuidePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClickEvent(View view) {

	}

	class GuidePagerAdapter extends PagerAdapter {

		private GuidePagerAdapter() {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key object, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// The same prebuilt view is returned as the key, which is what isViewFromObject
			// expects.
			return pageViews.get(position);
		}
	}
}
