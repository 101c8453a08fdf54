/*
 * TextureView that handles its own touches: a short tap notifies an OnSingleTouchListener, and
 * moveBy shifts the view within bounds derived from screen and image sizes. onTouch records the
 * down point and, on release, reports a tap when the finger moved less than 50 px on each axis. A
 * second finger more than 10 px away switches touchMode to pinch and stores the finger spacing.
 * The view moves only through moveBy, which onTouch does not call, and the size fields start at 0
 * until their setters run.
 */
package com.prinero.auvilink.texture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

@SuppressLint("NewApi")
public class MyTextureView extends TextureView implements View.OnTouchListener {

	private int mScreenWidth; //屏幕的宽度
    private int mScreenHeight; //屏幕的高度
    private int mWidth; //当前图像的列宽度
    private int mHeight;//当前图像的行高度
    
    // 屏幕左上角
 	PointF firstPoint = new PointF(0, 0);
 	// 按下点（一个手指）
 	PointF originPoint = new PointF(0, 0);

 	// 手指头(或两个手指头的中间点的原点位置)按下的坐标
 	PointF downPoint = new PointF();
 	//手指头(或两个手指头的中间点)的现在的点坐标。
 	PointF movePoint = new PointF();
 	//距离
 	private float pinchDistance = 0.0f;
 	private PointF touchPoint = new PointF();
	/**
	 * 每次触摸的模式:0-未选择，1-拖动,2-缩放
	 */
	private int touchMode = 0;
	
    private Context context;
	public MyTextureView(Context context) {
		super(context);
		this.context = context;
		
		setOnTouchListener(this);
		
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}
	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	public int getmScreenHeight() {
		return mScreenHeight;
	}
	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}
	public int getmWidth() {
		return mWidth;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// movePoint tracks the current event position, so at ACTION_UP it holds the lift point
		// that is compared with downPoint.
		movePoint.x = event.getX();
		movePoint.y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			downPoint.x = event.getX();
			downPoint.y = event.getY();

			touchMode = 1;
			touchPoint.set(event.getX(), event.getY());

			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			
			// Tap test example: down at (100,100) and up at (130,140) differ by 30 and 40, both
			// under 50, so the tap fires; a difference of 50 or more on either axis counts as a
			// drag.
			if(Math.abs(downPoint.x - movePoint.x)<50
					&& Math.abs(downPoint.y - movePoint.y)<50)
				notifySingleTouch();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// spacing reads pointers 0 and 1, which both exist when a second finger goes down.
			float newDis = spacing(event);
			// 两个手指按下的距离不大于10的情况下，不进入缩放模式
			if (newDis <= 10)
				break;
			touchMode = 2;
			pinchDistance = newDis;
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this listener.
		return true;
	}
	@SuppressLint("NewApi")
	public void moveBy(int offsetX, int offsetY){
		firstPoint.x = firstPoint.x + offsetX;
		firstPoint.y = firstPoint.y + offsetY;
		if (firstPoint.y < mScreenHeight-mHeight) {
			firstPoint.y = mScreenHeight-mHeight;
		}
		if (firstPoint.y > 0) {
			firstPoint.y = 0;
		}
		if(firstPoint.x > 0){
			firstPoint.x = 0;
		}
		Log.d("OpenGLDrawer"," currentFirstP.x="+firstPoint.x);
		Log.d("OpenGLDrawer"," mWidth - mScreenWidth="+(mWidth - mScreenWidth));
		Log.d("OpenGLDrawer"," offsetX="+offsetX);
		// x is clamped last against mScreenWidth - mWidth, so this bound wins over the 0 limit
		// above.
		if(firstPoint.x < mScreenWidth - mWidth){
			firstPoint.x = mScreenWidth - mWidth;
		}
		setX(firstPoint.x);
		setY(firstPoint.y);
	}
	/**
	 * Straight-line distance between the first two pointers: (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	OnSingleTouchListener singleTouchListener;
	/**
	 * Does nothing when no listener has been registered.
	 */
	public void notifySingleTouch(){
		if(singleTouchListener!=null){
			singleTouchListener.onSingleTouch();
		}
		
	}
	public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener){
		this.singleTouchListener = singleTouchListener;
	}
	public static interface OnSingleTouchListener{
		void onSingleTouch();
	}
	com.prinero.auvilink.prefs.PreferenceStore owner;
}
