/*
 * Lets the user choose how to add a device. Each of the three entry rows opens the same
 * camera/door-bell popup and records a mode. Choosing camera or door bell stores device type "0"
 * or "1", and navigateByMode opens the screen for the recorded mode and then hides the popup. A
 * receiver for "com.auvilink.add.finish" is registered in initLayout and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.BitmapUtils;

public class AddDeviceActivity extends BaseActivity {

	private final static int DECODE_MODE = 1;
	public final static int LOCATION_MODE = 2;
    LinearLayout blurLayout;
    Bitmap blurBitmap;
    private View popupView;
    private Animation slideOutAnimation;
    private PreferenceStore appSettings;
    private String loginType;
    /**
     * Set by showPopup to 1, 2 or 3, and read by navigateByMode once camera or door bell is
     * picked.
     */
    private int selectedMode;
    
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_add_device);
		registerReceiver(finishReceiver, new IntentFilter(
				"com.auvilink.add.finish"));
		appSettings = PreferenceStore.getInstance(this);
	}

	@Override
	public void initData() {
		loginType = getIntent().getStringExtra("logintype");
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.add_device), 0);
		((LinearLayout) findViewById(R.id.btn_decode)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.add_nomal)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.add_location)).setOnClickListener(this);

		blurLayout = (LinearLayout) findViewById(R.id.ll_blur);
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_bottom_out);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_header_left:
			if (blurLayout.getVisibility() == View.VISIBLE)
				hidePopup();
			else
				this.finish();
			break;
		case R.id.btn_decode:
			 showPopup(R.layout.child_add_device, DECODE_MODE);
			break;
		case R.id.add_nomal:
			// The normal-add row passes the literal mode 3, which navigateByMode maps to
			// AddDeviceNormalActivity.
			showPopup(R.layout.child_add_device, 3);

			break;
		case R.id.add_location:
			showPopup(R.layout.child_add_device, LOCATION_MODE);
			break;
		case R.id.ll_blur:
			if (blurLayout.getVisibility() == View.VISIBLE)
				hidePopup();
			break;
		case R.id.add_camera:
			// The type is stored before navigation; the add screens read it back from
			// PreferenceStore.
			appSettings.setDeviceType("0");
			navigateByMode();
			break;

		case R.id.add_bell:
			appSettings.setDeviceType("1");
			navigateByMode();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					data.getExtras();
				}
				break;
			}
		}
	}

	/**
	 * Records the mode, captures the screen into blurBitmap for the pre-draw listener, then shows
	 * the inflated layout in blurLayout with the slide animation. If the camera or door-bell views
	 * are missing, the error is swallowed and the popup still shows without those handlers.
	 */
	private void showPopup(int viewId, int mode) {
		selectedMode = mode;
		blurBitmap = BitmapUtils.captureScreen(this);
		blurLayout.getViewTreeObserver().addOnPreDrawListener(
				new PreDrawCacheListener(this));
		popupView = LayoutInflater.from(this).inflate(viewId, null);

		try {
			TextView addCameraView = (TextView) popupView
					.findViewById(R.id.add_camera);
			TextView addBellView = (TextView) popupView
					.findViewById(R.id.add_bell);

			addCameraView.setOnClickListener(this);
			addBellView.setOnClickListener(this);
			blurLayout.setOnClickListener(this);

		} catch (Exception e) {

		}

		blurLayout.removeAllViews();
		popupView.setVisibility(View.VISIBLE);
		blurLayout.setVisibility(View.VISIBLE);
		blurLayout.addView(popupView);
		blurLayout.startAnimation(slideOutAnimation);
	}

	private BroadcastReceiver finishReceiver = new FinishReceiver(this);

	private void navigateByMode() {
		switch (selectedMode) {
		case 0:
			startActivity(new Intent(AddDeviceActivity.this,
					AddGuideActivity1.class));
			break;
		case LOCATION_MODE:
			startActivity(new Intent(AddDeviceActivity.this,
					AddNearbyActivity.class));
			break;
		case DECODE_MODE:
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, MipcaActivityCapture.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing capture activity in the task and closes
			// the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 3:
			startActivity(new Intent(AddDeviceActivity.this,
					AddDeviceNormalActivity.class));
			break;
		}
		// The popup is hidden after the next screen is started, so returning here shows the plain
		// list of options.
		hidePopup();
	}

	private void hidePopup() {
		if (blurLayout.getVisibility() == View.VISIBLE) {
			blurLayout.clearAnimation();
			blurLayout.setVisibility(View.GONE);
		}
		if (popupView != null)
			popupView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back event closes an open popup and is consumed; otherwise the activity
		// finishes and the event still reaches the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (blurLayout.getVisibility() == View.VISIBLE) {
				hidePopup();
				return true;
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
