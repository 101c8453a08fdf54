/*
 * Applies messages from the video player to its UI on the handler's thread: it shows or hides the
 * controls and the bitrate selector, updates the traffic and viewer counts, and closes the player
 * when its device is unshared.
 */
package com.prinero.auvilink.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

class VideoPlayHandler extends Handler {

	final VideoPlayActivity activity;

	VideoPlayHandler(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.setControlsVisible(true);
			break;
		case 2:
			activity.setControlsVisible(false);
			break;
		// Codes 1 and 3 both show the controls; 5 also opens the bitrate selector, which 6 closes.
		case 3:
			activity.setControlsVisible(true);
			break;
		case 5:
			activity.setControlsVisible(true);
			activity.setViewVisible(activity.bitrateGroup, true);
			break;
		case 6:
			activity.setViewVisible(activity.bitrateGroup, false);
			break;
		case VideoPlayActivity.MSG_RESOLUTION_TIMEOUT:
			// Removing queued duplicates first keeps repeated timeouts from starting several
			// fetches.
			activity.uiHandler.removeMessages(VideoPlayActivity.MSG_RESOLUTION_TIMEOUT);
			activity.fetchResolution();
			break;
		case VideoPlayActivity.MSG_RESOLUTION_RESULT:
			activity.uiHandler.removeMessages(VideoPlayActivity.MSG_RESOLUTION_RESULT);
			break;
		case VideoPlayActivity.MSG_FLOW_RATE:
			// obj must be a Bundle, and flowRate defaults to 0 when it is missing.
			Bundle data = (Bundle) msg.obj;
			int flowRate = data.getInt("flowRate", 0);

			activity.flowRateText.setText(flowRate + "KB/s");

			// totalFlowKb adds up each reported rate; from 1024 on it shows MB with one decimal:
			// 1536 gives 1 and 512 / 102.4 = 5, so 1.5MB.
			activity.totalFlowKb += flowRate;
			if (activity.totalFlowKb < 1024) {

				activity.totalFlowText.setText(activity.totalFlowKb
						+ "KB");
			} else {
				activity.totalFlowText.setText((activity.totalFlowKb / 1024)
						+ "."
						+ (int) ((activity.totalFlowKb % 1024) / 102.4)
						+ "MB");
			}
			break;
		case VideoPlayActivity.MSG_PLAYING:
			activity.bufferingLayout.setVisibility(View.GONE);
			break;
		case VideoPlayActivity.MSG_SHORT_SUCCESS:
			ToastUtils.showToast(activity, activity.getResources()
					.getString(R.string.screen_shot_saved));
			break;
		case VideoPlayActivity.MSG_ONLINE_NUMS:
			activity.uiHandler.removeMessages(VideoPlayActivity.MSG_ONLINE_NUMS);
			Bundle data1 = (Bundle) msg.obj;
			String deviceId = data1.getString("deviceId");
			int onlineNums = data1.getInt("onlineNums");
			int maxNums = data1.getInt("maxNums");
			// Counts for another device are ignored.
			if (!activity.deviceUuid.equals(deviceId)) {
				break;
			}

			activity.onlineNumsText.setText(activity.getResources()
					.getString(R.string.viewer) + onlineNums + "/"
					+ maxNums);
			break;
		case VideoPlayActivity.MSG_UNSHARED:
			activity.uiHandler.removeMessages(VideoPlayActivity.MSG_UNSHARED);
			Bundle data2 = (Bundle) msg.obj;
			Object unsharedId = data2.get("deviceId");
			// Finishes only when the unshared device is this one; a Bundle without deviceId leaves
			// unsharedId null, and equals then throws.
			if (unsharedId.equals(activity.deviceUuid)) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
