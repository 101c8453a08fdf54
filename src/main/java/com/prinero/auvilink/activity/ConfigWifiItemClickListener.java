/*
 * Handles a tap in AddConfigActivity's scanned Wi-Fi list. The tapped result's SSID becomes
 * selectedSsid and fills the Wi-Fi name field, and then the list and its popup are hidden.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class ConfigWifiItemClickListener implements AdapterView.OnItemClickListener {
    final AddConfigActivity activity;

    ConfigWifiItemClickListener(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes scanResults directly, so the list rows must be in the same order as the
        // scan results.
        this.activity.selectedSsid = this.activity.scanResults.get(position).SSID;
        this.activity.wifiListView.setVisibility(View.GONE);
        this.activity.wifiNameEdit.setText(this.activity.selectedSsid);
        this.activity.hideWifiPopup();
    }
}
