/*
 * Single-touch listener for the video texture view that handles a touch the same way the drawer
 * tap does. Only while isLandscape is set, a touch hides the live controls if they are visible and
 * shows them otherwise, through the activity's message queue.
 */
package com.prinero.auvilink.activity;

import android.view.View;

import com.prinero.auvilink.texture.MyTextureView;

class BellCallTextureListener implements MyTextureView.OnSingleTouchListener {
    final BellCallPlayActivity activity;

    BellCallTextureListener(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onSingleTouch() {
        if (this.activity.isLandscape) {
            if (this.activity.liveControlLayout.getVisibility() == View.VISIBLE) {
                this.activity.sendMessageNow(BellCallPlayActivity.MSG_HIDE_CONTROLS);
            } else {
                this.activity.sendMessageNow(BellCallPlayActivity.MSG_SHOW_CONTROLS);
            }
        }
    }
}
