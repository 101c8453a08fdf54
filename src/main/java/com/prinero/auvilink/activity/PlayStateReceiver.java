/*
 * Receives broadcasts for VideoPlayActivity and compares each action with
 * com.auvilink.updateState; getAction() must not be null, or equals throws.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayStateReceiver extends BroadcastReceiver {

	final VideoPlayActivity activity;

	PlayStateReceiver(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.auvilink.updateState")) {

		}
	}
}
