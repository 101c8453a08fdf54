/*
 * Receives the start and end of each row swipe in the shared-device list; neither callback changes
 * the activity.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.swipemenulistview.SwipeMenuListView;

class SwipeListenerAdapter implements SwipeMenuListView.SwipeListener {

	final ShareActivity activity;

	SwipeListenerAdapter(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipeStart(int position) {
		// swipe start
	}

	@Override
	public void onSwipeEnd(int position) {
		// swipe end
	}
}
