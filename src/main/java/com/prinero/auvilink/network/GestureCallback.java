/*
 * Receives gestures from SwipeGestureListener: onTap for a single tap and onSwipe with 1 left, 2
 * right, 3 up or 4 down.
 */
package com.prinero.auvilink.network;

public interface GestureCallback
{
	public void onTap();
	public void onSwipe(int direction);
}
