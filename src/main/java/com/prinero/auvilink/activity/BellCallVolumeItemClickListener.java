/*
 * List click listener that sets the activity's volume from the clicked row, counting down from 14:
 * position 0 gives 14 and position 4 gives 10.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class BellCallVolumeItemClickListener implements AdapterView.OnItemClickListener {
	final BellCallPlayActivity activity;

	BellCallVolumeItemClickListener(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int volume = 14 - position;
		this.activity.setVolume(volume);
	}
}
