/*
 * Takes a scanned Wi-Fi network as the camera to join and, if its SSID matches, registers the
 * camera and schedules the hand-off to WifiConnectHandler.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prinero.auvilink.network.CameraManager;

class TestWifiItemClickListener implements AdapterView.OnItemClickListener {

	final TestWifiActivity activity;

	TestWifiItemClickListener(TestWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored even when the choice is rejected, because WifiConnectHandler later reads
		// connectedSsid.
		activity.connectedSsid = activity.scanResults.get(position).SSID;
		if (!activity.connectedSsid.endsWith("88888888")) {
			Toast.makeText(activity, "请选择正确的设备对应wifi", 3000).show();
		} else {
			// Deleting first lets the camera be registered anew with fixed credentials.
			CameraManager.deleteCamera("88888888");
			CameraManager.addCamera("88888888", "admin", "admin", "0", false, "");
			Toast.makeText(activity, "正在连接到设备", 3000).show();
			// Message 1 fires after three seconds to open the live view.
			activity.messageHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}
}
