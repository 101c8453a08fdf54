/*
 * Turns a tap on the replay screen's volume list into a sound level, which
 * VideoReplayActivity.setVolume then clamps to the music stream's maximum.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class ReplayVolumeItemClickListener implements AdapterView.OnItemClickListener {

	final VideoReplayActivity activity;

	ReplayVolumeItemClickListener(VideoReplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Marked first so the highlight follows the tap; row 3 sets level 11.
		activity.volumeAdapter.setSelectThreshold(position);
		// Reversed so the first row gives the largest volume, 14.
		activity.setVolume(14 - position);
	}
}
