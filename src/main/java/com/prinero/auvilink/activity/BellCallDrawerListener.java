/*
 * OpenGL drawer tap callback that works only while the activity's isLandscape flag is set. It
 * toggles the live controls: visible controls get a hide message, and hidden or gone ones get a
 * show message.
 */
package com.prinero.auvilink.activity;

import android.view.View;

import com.prinero.auvilink.network.OpenGLDrawer;

class BellCallDrawerListener implements OpenGLDrawer.DrawerCallback {
	final BellCallPlayActivity activity;

	BellCallDrawerListener(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTap() {
		if (activity.isLandscape) {
			if (this.activity.liveControlLayout.getVisibility() == View.VISIBLE) {
				this.activity.sendMessageNow(BellCallPlayActivity.MSG_HIDE_CONTROLS);
			} else {
				this.activity.sendMessageNow(BellCallPlayActivity.MSG_SHOW_CONTROLS);
			}
		}
	}
}
