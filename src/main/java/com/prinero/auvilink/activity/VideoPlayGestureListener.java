package com.prinero.auvilink.activity;

import android.util.Log;
import android.view.View;

import com.prinero.auvilink.network.GestureCallback;

/**
 * Turns swipes into the camera's pan/tilt (command 2048) and uses taps to show or hide the controls.
 */
class VideoPlayGestureListener implements GestureCallback {

	final VideoPlayActivity activity;

	VideoPlayGestureListener(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipe(int orientation) {
		activity.sendPanTiltCommand(orientation);
		Log.d("VideoPlayActivity", "orientation:" + orientation);
	}

	@Override
	public void onTap() {
		Log.d("VideoPlayActivity", "onSingleDown");
		// A tap toggles: if the controls are visible, message 2 hides them, otherwise 1 shows
		// them.
		if (activity.liveControlLayout.getVisibility() == View.VISIBLE) {
			activity.postMessage(2);
		} else {
			activity.postMessage(1);
		}
	}
}
