/*
 * Handler that chains nearby P2P scans. Each message 1 clears pending copies and increments
 * scanCount. While the count is below 4, it runs a scan and schedules the next message one second
 * later.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import p2ptran.sdk.p2ptransdk;

class P2PScanHandler extends Handler {
	final AddNearbyActivity activity;

	P2PScanHandler(AddNearbyActivity activity) {
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.activity.scanHandler.removeMessages(1);
			this.activity.scanCount++;
			// From a count of 0 this allows three scans before the chain stops.
			if (this.activity.scanCount < 4) {
				Log.d("xm", "p2ptransdk.P2PClientScan();");
				p2ptransdk.P2PClientScan();
				this.activity.scanHandler.sendEmptyMessageDelayed(1, 1000);
			}
			break;

		default:
			break;
		}
	}
}
