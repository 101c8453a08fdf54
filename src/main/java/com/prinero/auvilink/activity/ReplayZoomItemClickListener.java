/*
 * Marks the chosen grid item as selected and sets the camera brightness from that item's position.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prinero.auvilink.network.CameraManager;

class ReplayZoomItemClickListener implements AdapterView.OnItemClickListener {

	final VideoReplayActivity activity;

	ReplayZoomItemClickListener(VideoReplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.zoomAdapter.setSelectThreshold(position);
		// The level falls by 14 per item: position 0 gives 98, and position 7 gives 0.
		CameraManager.setCameraBrightness(activity.streamId,
				98 - position * 14);
	}
}
