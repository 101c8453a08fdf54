/*
 * Maps the bitrate radio buttons to a label and a short code on VideoPlayActivity, then asks the
 * activity to hide the selector.
 */
package com.prinero.auvilink.activity;

import android.widget.RadioGroup;

import com.prinero.auvilink.jsx.R;

class BitrateCheckedListener implements
		RadioGroup.OnCheckedChangeListener {

	final VideoPlayActivity activity;

	BitrateCheckedListener(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// The codes are not in quality order: low is 2, normal is 0 and high is 1.
		case R.id.bitrate_low:

			activity.bitrateText.setText(activity.getResources()
					.getString(R.string.fluency));
			activity.setBitrate((short) 2);
			break;
		case R.id.bitrate_normal:

			activity.bitrateText.setText(activity.getResources()
					.getString(R.string.standard_definition));
			activity.setBitrate((short) 0);
			break;
		case R.id.bitrate_high:

			activity.bitrateText.setText(activity.getResources()
					.getString(R.string.high_definition));
			activity.setBitrate((short) 1);
			break;
		}
		// Runs for any checked id, even one outside the three cases; in VideoPlayHandler, message
		// 6 hides bitrateGroup.
		activity.postMessage(6);
	}
}
