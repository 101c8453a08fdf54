/*
 * Runnable that passes the activity's stored config id, Wi-Fi name and password to its
 * sendVoiceData method, then logs the Wi-Fi name.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

class AddByVoiceRunnable implements Runnable {
	final AddByVoiceActivity2 activity;

	AddByVoiceRunnable(AddByVoiceActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.sendVoiceData(this.activity.configId,
				this.activity.wifiName, this.activity.wifiPassword);
		Log.d("debug", this.activity.wifiName);
	}
}
