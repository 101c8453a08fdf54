/*
 * Builds the swipe menu for each row of the shared-device list as a single delete item, so
 * DeleteMenuItemClickListener receives it as index 0.
 */
package com.prinero.auvilink.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.swipemenulistview.SwipeMenu;
import com.prinero.auvilink.swipemenulistview.SwipeMenuCreator;
import com.prinero.auvilink.swipemenulistview.SwipeMenuItem;

class DeleteMenuCreator implements SwipeMenuCreator {

	final ShareActivity activity;

	DeleteMenuCreator(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void createMenu(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				activity.getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xDD, 0x65,
				0x89)));
		// The width is 80 dp converted to pixels by the activity, so the item keeps the same
		// physical size on screens of different density.
		deleteItem.setWidth(activity.dpToPx(80));
		deleteItem.setIcon(R.drawable.ic_delete);
		menu.addMenuItem(deleteItem);
	}
}
