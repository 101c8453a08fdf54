package com.prinero.auvilink.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row, left to right; an item's index in this list is the index given to
 * SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
