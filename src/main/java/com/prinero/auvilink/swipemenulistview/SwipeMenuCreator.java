package com.prinero.auvilink.swipemenulistview;

/**
 * Fills the menu that a swipe reveals on a row; called once for each row view the list makes.
 */
public interface SwipeMenuCreator {

	void createMenu(SwipeMenu menu);
}
