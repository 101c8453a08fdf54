package com.prinero.auvilink.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: minimum at the bottom, maximum at the top. The listener set with
 * setOnSeekBarChangeListener gets the start, the changes and the stop of a drag as usual.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener changeListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		changeListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// drawn sideways: the horizontal bar's width is this view's height
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// moves the thumb to the new place
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (changeListener != null) {
				changeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			trackTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			return true;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			return true;
		default:
			return true;
		}
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
		int progress = getMax() - (int) (getMax() * y / height + 0.5f);
		if (progress == getProgress()) {
			return;
		}
		// a drag is the user's change: the listener hears it once, with fromUser true
		super.setOnSeekBarChangeListener(null);
		setProgress(progress);
		super.setOnSeekBarChangeListener(changeListener);
		if (changeListener != null) {
			changeListener.onProgressChanged(this, getProgress(), true);
		}
	}
}
