/*
 * Message handler for the bell-call play screen, where each message code runs one UI or device
 * action against the activity's fields and views. It covers control and bitrate-choice visibility,
 * resolution refresh, stopping the stream and drawer, traffic counters, the end of buffering, the
 * screenshot toast, the viewer count, closing when a device goes away, and camera wake-up. Several
 * cases first clear queued copies of their own code, so a burst of posts runs the work once.
 */
package com.prinero.auvilink.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.utils.ToastUtils;

class BellCallPlayHandler extends Handler {
	final BellCallPlayActivity activity;

	BellCallPlayHandler(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// show controls
		case 1:
			this.activity.setControlVisible(true);
			break;

		// hide controls
		case 2:
			this.activity.setControlVisible(false);
			break;

		// show controls and bitrate choices
		case 5:
			this.activity.setControlVisible(true);
			this.activity.setViewVisible(this.activity.bitrateGroup, true);
			break;

		// hide bitrate choices
		case 6:
			this.activity.setViewVisible(this.activity.bitrateGroup, false);
			break;

		case 7:
			this.activity.uiHandler.removeMessages(7);
			this.activity.refreshResolution();
			break;

		case 8:
			this.activity.uiHandler
					.removeMessages(8);
			this.activity.stopStream();
			DrawerManager.getInstance().stop();
			break;

		// flow rate update
		case 9:
			int flowRate = ((Bundle) msg.obj).getInt("flowRate", 0);
			// bitrateIndex adds up every reported rate, so it holds the running total in KB that
			// the total-flow text shows.
			this.activity.bitrateIndex += flowRate;
			// With isLandscape set, the plain text views are filled; otherwise the views with the
			// Landscape suffix are filled.
			if (activity.isLandscape) {
				this.activity.flowRateText.setText(flowRate + "KB/s");
				if (this.activity.bitrateIndex < 1024) {
					this.activity.totalFlowText.setText(this.activity.bitrateIndex
							+ "KB");
				} else {
					// Totals of 1024 KB or more show whole MB, a dot and one tenths digit: 2600 KB
					// gives 2, then (552 / 102.4) truncated to 5, so "2.5MB".
					this.activity.totalFlowText.setText(this.activity.bitrateIndex
							/ 1024
							+ "."
							+ (int) ((this.activity.bitrateIndex % 1024) / 102.4)
							+ "MB");
				}
			} else {
				this.activity.flowRateTextLandscape.setText(flowRate + "KB/s");
				if (this.activity.bitrateIndex < 1024) {
					this.activity.totalFlowTextLandscape.setText(this.activity.bitrateIndex
							+ "KB");
				} else {
					this.activity.totalFlowTextLandscape.setText(this.activity.bitrateIndex
							/ 1024
							+ "."
							+ (int) ((this.activity.bitrateIndex % 1024) / 102.4)
							+ "MB");
				}
			}
			break;

		// playback started
		case 10:
			this.activity.bufferingLayout.setVisibility(View.GONE);
			this.activity.isPlayingStarted = true;
			break;

		// screenshot saved
		case 11:
			ToastUtils.showToast(activity, this.activity.getResources()
					.getString(R.string.screen_shot_saved));
			break;

		// online viewer count
		case 12:
			this.activity.uiHandler
					.removeMessages(12);
			Bundle data2 = (Bundle) msg.obj;
			String uuid2 = data2.getString("deviceId");
			int onlineNums = data2.getInt("onlineNums");
			int maxNums = data2.getInt("maxNums");
			// Counts for a different device are ignored; their queued copies have already been
			// cleared above.
			if (!this.activity.uuid.equals(uuid2)) {
				break;
			}
			if (this.activity.isLandscape) {
				this.activity.onlineNumsText.setText(this.activity
						.getResources().getString(R.string.viewer)
						+ onlineNums + "/" + maxNums);
			} else {
				this.activity.onlineNumsTextLandscape
						.setText(this.activity.getResources().getString(
								R.string.viewer)
								+ onlineNums + "/" + maxNums);
			}
			break;

		// exit when this device is gone
		case 13:
			this.activity.uiHandler
					.removeMessages(13);
			Bundle data = (Bundle) msg.obj;
			// data.get returns an Object that is compared with the uuid; a Bundle without deviceId
			// throws a NullPointerException here.
			if (data.get("deviceId").equals(this.activity.uuid)) {
       			this.activity.finish();
      		}
			break;

		case 14:
			this.activity.uiHandler.removeMessages(14);
			CameraManager.wakeUpCamera(this.activity.uuid);
			break;
			
		default:
			break;
		}
	}
}
