/*
 * Opens the live view when TestWifiItemClickListener's delayed message 1 arrives, taking the
 * device id from the chosen SSID.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.network.DrawerManager;

class WifiConnectHandler extends Handler {

	final TestWifiActivity activity;

	WifiConnectHandler(TestWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (!TextUtils.isEmpty(activity.connectedSsid)) {
				// Takes the last eight characters, so an SSID ending in 88888888 gives 88888888;
				// this needs at least eight characters, which the item listener's endsWith check
				// ensures before it sends message 1.
				String deviceId = activity.connectedSsid.substring(
						activity.connectedSsid.length() - 8,
						activity.connectedSsid.length());
				// Channel 0 is bound to this id in DrawerManager before the player starts.
				DrawerManager.getInstance().setChannelId(0, deviceId);
				Intent displayIntent = new Intent(activity,
						VideoPlayActivity.class);
				// The player reads the device under "deviceInfo": the camera TestWifiItemClickListener
				// registered, type "0".
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setStrUUID(deviceId);
				deviceInfo.setDeviceType("0");
				displayIntent.putExtra("deviceInfo", deviceInfo);
				activity.startActivity(displayIntent);

			}
			break;
		default:
			break;
		}
	}
}
