/*
 * Applies the replay screen's seek bars to the camera while they move; the touch start and stop
 * callbacks do nothing.
 */
package com.prinero.auvilink.activity;

import android.widget.SeekBar;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;

class ReplaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final VideoReplayActivity activity;

	ReplaySeekBarListener(VideoReplayActivity activity) {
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
			// Brightness is -84 + 14 × progress: progress 0 gives -84, 6 gives 0 and 12 gives 84.
			// It is keyed by streamId.
			CameraManager.setCameraBrightness(
					activity.streamId,
					-84 + 14 * progress);
			break;
		case R.id.seekbar_right:
			// The right bar sets the volume directly from progress.
			activity.setVolume(progress);
			break;
		}
	}
}
