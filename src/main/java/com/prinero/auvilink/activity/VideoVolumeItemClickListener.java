/*
 * Turns a tap on the live view's volume list into a sound level: the adapter marks the tapped row,
 * then VideoPlayActivity.setVolume gets the reversed position.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class VideoVolumeItemClickListener implements AdapterView.OnItemClickListener {

	final VideoPlayActivity activity;

	VideoVolumeItemClickListener(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Row 5, for example, is highlighted and sets level 9.
		activity.voiceAdapter.setSelectThreshold(position);
		// Reversed so the first row gives 14 and position 14 gives 0.
		activity.setVolume(14 - position);
	}
}
