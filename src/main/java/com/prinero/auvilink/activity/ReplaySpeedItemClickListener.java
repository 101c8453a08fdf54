package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class ReplaySpeedItemClickListener implements AdapterView.OnItemClickListener {

	final VideoReplayActivity activity;

	ReplaySpeedItemClickListener(VideoReplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.speedAdapter.setSelectThreshold(position);
		// Reversed so the first row gives the largest multiple, 14.
		activity.setMultiple(14 - position);
	}
}
