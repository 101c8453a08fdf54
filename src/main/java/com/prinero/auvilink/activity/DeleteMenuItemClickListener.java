/*
 * Turns a tap on the swipe delete item into an unshare request for the user on that row.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.swipemenulistview.SwipeMenu;
import com.prinero.auvilink.swipemenulistview.SwipeMenuListView;

class DeleteMenuItemClickListener implements
		SwipeMenuListView.OnMenuItemClickListener {

	final ShareActivity activity;

	DeleteMenuItemClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu,
			int index) {
		switch (index) {
		case 0:
			try {
				// Stored first so that UnshareCallback can remove this row once the server
				// confirms.
				activity.selectedPosition = position;
				activity.requestUnshare(activity.sharedDevices
						.get(position).getUser_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
