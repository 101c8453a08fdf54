/*
 * Turns scroll gestures into at most one swipe per 500 ms and single taps into onTap on the
 * GestureCallback set with setListener; with no listener, scrolls return false.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private GestureCallback listener;
	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Shared by both axes, so a horizontal and a vertical swipe cannot fire within 500 ms of each
	 * other either.
	 */
	long lastEventTime = 0;
	long currentTime = 0;

	public void setListener(GestureCallback cb)
	{
		listener = cb;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (listener == null)
			return false;

		// The axis with the larger scroll distance picks the direction; equal distances match
		// neither branch and only reach super.
		if (Math.abs(distanceX) > Math.abs(distanceY))
		{
			currentTime = System.currentTimeMillis();
			if ((currentTime - lastEventTime) > 500)
			{
				// The timestamp is updated before the null check, so a scroll with a null e1 still
				// uses up the 500 ms window.
				lastEventTime = currentTime;

				if (e2 != null && e1 != null)
				{
					// Direction comes from total movement since the gesture began at e1, not from
					// this step's distance. Example: e1.x 100 and e2.x 260 give 160, a right swipe
					// (2).
					float deltax = e2.getX() - e1.getX();

					if (deltax > 0)
					{
						listener.onSwipe(2); // right
					}
					else
					{
						listener.onSwipe(1); // left
					}

					return true;
				}
			}
		}

		// Unlike the horizontal case, a vertical swipe does not return true but falls through to
		// super.
		if (Math.abs(distanceY) > Math.abs(distanceX))
		{
			currentTime = System.currentTimeMillis();
			if ((currentTime - lastEventTime) > 500)
			{
				lastEventTime = currentTime;

				if (e2 != null && e1 != null)
				{
					float deltay = e2.getY() - e1.getY();

					if (deltay > 0)
						listener.onSwipe(4); // down
					else
						listener.onSwipe(3); // up
				}
			}
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev)
	{
		if (listener != null)
			listener.onTap();
		return super.onSingleTapUp(ev);
	}

}
