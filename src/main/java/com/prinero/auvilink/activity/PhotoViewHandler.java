/*
 * Moves the photo pager by one page on request: what 0 goes to currentPosition + 1 and what 1 to
 * currentPosition - 1. ViewPager clamps the index, so what 1 on page 0 stays on page 0.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

class PhotoViewHandler extends Handler {
    final PhotoViewActivity activity;

    PhotoViewHandler(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.viewPager.setCurrentItem(this.activity.currentPosition + 1);
                return;
            case 1:
                this.activity.viewPager.setCurrentItem(this.activity.currentPosition - 1);
                return;
            default:
                return;
        }
    }
}
