/*
 * Marks the chosen item in the light grid as selected and sets the camera brightness for streamId.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prinero.auvilink.network.CameraManager;

class VideoZoomItemClickListener implements AdapterView.OnItemClickListener {

	final VideoPlayActivity activity;

	VideoZoomItemClickListener(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.lightAdapter.setSelectThreshold(position);
		// 98 minus 14 per position: position 2 gives 70.
		CameraManager.setCameraBrightness(activity.streamId,
				98 - position * 14);
	}
}
