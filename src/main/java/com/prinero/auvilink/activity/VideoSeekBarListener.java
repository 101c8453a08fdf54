/*
 * Applies the live view's seek bars as they move: the left one sets camera brightness and the
 * right one the volume, while touch start and stop do nothing.
 */
package com.prinero.auvilink.activity;

import android.widget.SeekBar;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final VideoPlayActivity activity;

	VideoSeekBarListener(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_left:
			// The same -84 + 14 × progress scale as replay, but keyed by deviceUuid: progress 3
			// gives -42.
			CameraManager.setCameraBrightness(
					activity.deviceUuid,
					-84 + 14 * progress);
			break;
		case R.id.seekbar_right:
			activity.setVolume(progress);
			break;
		}
	}
}
