/*
 * Incoming doorbell call screen for the device passed as "deviceInfo". initLayout lets the window
 * appear over the lock screen and wake the display, and initListeners starts a
 * BellCallStartRunnable on a new thread. startRinging vibrates and loops a bundled ring tone, each
 * depending on a preference flag. Answering opens BellCallPlayActivity, either button finishes the
 * screen, and onDestroy stops the vibration and the player.
 */
package com.prinero.auvilink.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

public class BellCallActivity extends BaseActivity {

	private MediaPlayer ringPlayer;
	private Vibrator vibrator;
	private PreferenceStore prefs;
	private DeviceInfo deviceInfo;

	@Override
	public void initLayout() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bell);
	}

	@Override
	public void initData() {
		prefs = PreferenceStore.getInstance(this);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
	}

	@Override
	public void initViews() {
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		Button callButton = (Button) findViewById(R.id.btn_call);
		cancelButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		new Thread(new BellCallStartRunnable(this)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel: {
			finish();
			break;
		}
		case R.id.btn_call:
			// Without deviceInfo nothing is opened and the screen just closes. The activity is
			// started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
			if (deviceInfo != null) {
				Intent intent = new Intent(this, BellCallPlayActivity.class);
				intent.putExtra("deviceInfo", deviceInfo);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplication().startActivity(intent);
			}
			finish();
			break;
		}

	}

	/**
	 * Vibration and sound each run only if their preference is on, so either, both or neither may
	 * happen.
	 */
	public void startRinging(Context context) {
		if (prefs.isOpenShock()) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// The pattern is read as off, then on: wait 3000 ms, vibrate 3000 ms. Repeat index 0
			// loops the whole pattern until vibrator.cancel runs in stopRinging.
			long[] pattern = { 3000l, 3000l };
			vibrator.vibrate(pattern, 0);
		}
		if (prefs.isOpenBell()) {
			RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// A player is created only when none exists and is kept in ringPlayer so stopRinging
			// can reach it.
			if (ringPlayer == null) {
				ringPlayer = new MediaPlayer();
			}
			try {
				// The asset descriptor can be closed once setDataSource has it. Any failure in
				// this block is logged and only the sound is lost, while vibration keeps going.
				AssetFileDescriptor fileDescriptor = getAssets().openFd("android_bell.mp3");
				ringPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				ringPlayer.setLooping(true);
				ringPlayer.prepare();
				ringPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish from either button leads here, so ringing stops when the screen closes.
		stopRinging();
	}

	/**
	 * Any exception is swallowed so onDestroy completes either way.
	 */
	private void stopRinging() {
		try {
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (ringPlayer != null) {
				ringPlayer.stop();
				ringPlayer.release();
			}
		} catch (Exception e) {
		}
	}

}
