/*
 * Runnable that reads the timeline's scroll offset and clears userScrolling. It calls
 * updateScrollPosition only when the offset differs from the saved scrollX.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

class ScrollPositionUpdater implements Runnable {
    final VideoReplayActivity activity;

    ScrollPositionUpdater(VideoReplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int scrollX = this.activity.timeScrollView.getScrollX();
        this.activity.userScrolling = false;
        // When the offset has not changed, nothing is updated and only the current value is
        // logged.
        if (scrollX != this.activity.scrollX) {
            this.activity.scrollX = scrollX;
            this.activity.updateScrollPosition(this.activity.scrollX);
            return;
        }
        Log.e("TAG", "scrollX = " + this.activity.scrollX);
    }
}
