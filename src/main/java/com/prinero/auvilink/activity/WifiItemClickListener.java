/*
 * On tapping a scanned network, records its SSID, shows the password entry, hides the keyboard if
 * it is active and hides the network list.
 */
package com.prinero.auvilink.activity;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;

class WifiItemClickListener implements AdapterView.OnItemClickListener{
	final EventSettingActivity activity;
	
	WifiItemClickListener(EventSettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes scanResults directly, so the list adapter must keep the same order
		// as scanResults.
		activity.wifiSsid = activity.scanResults.get(position).SSID;
		activity.wifiPswLayout.setVisibility(View.VISIBLE);
		if (activity.inputMethodManager.isActive()) {
			activity.inputMethodManager.hideSoftInputFromWindow(
					activity.wifiListView.getWindowToken(), 0);
		}
		activity.wifiListView.setVisibility(View.GONE);
	}
}
