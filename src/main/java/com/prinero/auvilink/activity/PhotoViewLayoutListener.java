package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout pass so the pager has a real size before initData runs.
 */
class PhotoViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoViewActivity activity;

    PhotoViewLayoutListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so this runs only once, not on every later layout.
        this.activity.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Width and height are zero before layout, which is why they are read here.
        this.activity.width = this.activity.viewPager.getWidth();
        this.activity.height = this.activity.viewPager.getHeight();
        this.activity.initData();
    }
}
