/*
 * Keeps the image viewer's position text in step with the pager on each page change.
 */
package com.prinero.auvilink.activity;

import android.support.v4.view.ViewPager;

import com.prinero.auvilink.jsx.R;

class ImagePagerPageListener implements ViewPager.OnPageChangeListener {
    final ImagePagerActivity activity;

    ImagePagerPageListener(ImagePagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so the resource gets position + 1: selecting index 0 of 5
        // images formats viewpager_indicator with 1 and 5. The count is read from the adapter on
        // every selection.
        CharSequence text = this.activity.getString(R.string.viewpager_indicator, position + 1, this.activity.viewPager.getAdapter().getCount());
        this.activity.indicatorText.setText(text);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
