/*
 * photoList comes from the intent, and currentPosition tracks the page shown; onPageSelected
 * updates it and showIndicator puts it in the header. width and height hold the pager's measured
 * size, and while width is 0 no adapter is set, so no page is built before decodePhoto can size
 * its bitmaps. Each page is an ImageView created in instantiateItem and removed in destroyItem,
 * and its bitmap is decoded again every time the page is created.
 */
package com.prinero.auvilink.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;

import java.util.ArrayList;

/**
 * Shows the pictures PhotoActivity passes ("photoList", "position") one per page; the arrows step
 * a page back or forward through PhotoViewHandler. The pictures are decoded to the pager's size,
 * which is known only after the first layout, so PhotoViewLayoutListener calls initData again
 * then; the call from onCreate only reads the extras.
 */
public class PhotoViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	ViewPager viewPager;
	int currentPosition;
	/**
	 * Stays 0 until the pager's size is stored, and initData takes 0 to mean it is the early call.
	 */
	int width;
	int height;
	private ArrayList<String> photoList;

	Handler handler = new PhotoViewHandler(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_photo_view);
		viewPager = (ViewPager) findViewById(R.id.photo_pager);
	}

	@Override
	public void initData() {
		photoList = getIntent().getStringArrayListExtra("photoList");
		if (photoList == null) {
			photoList = new ArrayList<String>();
		}
		// Only the early call reads the starting index; later calls keep currentPosition, so the
		// page the user is on survives another run of initData.
		if (width == 0) {
			currentPosition = getIntent().getIntExtra("position", 0);
			return;
		}
		viewPager.setAdapter(new PhotoPagerAdapter());
		// setCurrentItem comes after setAdapter because the pager has no pages before it has an
		// adapter.
		viewPager.setCurrentItem(currentPosition);
		showIndicator();
	}

	@Override
	public void initViews() {
		setHeader(1, "", 0);
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new PhotoViewLayoutListener(this));
		viewPager.addOnPageChangeListener(this);
		findViewById(R.id.photo_previous).setOnClickListener(this);
		findViewById(R.id.photo_next).setOnClickListener(this);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_header_left:
			finish();
			break;
		case R.id.photo_next:
			// Message 0 steps forward and 1 steps back; PhotoViewHandler does the paging.
			handler.sendEmptyMessage(0);
			break;
		case R.id.photo_previous:
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	private void showIndicator() {
		// Positions start at 0, so the third of 5 pictures is shown with the numbers 3 and 5.
		setHeader(1, getString(R.string.viewpager_indicator, currentPosition + 1, photoList.size()), 0);
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		showIndicator();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Decodes the file scaled down by a power of two so that it is not much larger than the pager.
	 */
	private Bitmap decodePhoto(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while one more halving still leaves both sides at least the pager's size: a
		// 4000x3000 file in a 1000x750 pager goes to 2 (2000>=1000, 1500>=750), then to 4
		// (1000>=1000, 750>=750), and stops because 4000/8=500 is below 1000, so the bitmap is
		// 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Decoding runs on the UI thread each time the pager creates a page; an unreadable
			// file gives a null bitmap and an empty page.
			imageView.setImageBitmap(decodePhoto(photoList.get(position)));
			// The view is added at the pager's measured size, which is already known here because
			// the adapter is set only after width is nonzero.
			container.addView(imageView, width, height);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
