/*
 * Handles a tap in AddByVoiceActivity2's scanned Wi-Fi list. The tapped result's SSID becomes the
 * chosen network and is written into the Wi-Fi name field, and then the list and the blur overlay
 * are hidden.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

class AddByVoiceWifiItemClickListener implements AdapterView.OnItemClickListener {
    final AddByVoiceActivity2 activity;

    AddByVoiceWifiItemClickListener(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is used directly as an index into scanResults, so each row of the list must
        // come from the scan result at the same index.
        this.activity.selectedSsid = this.activity.scanResults.get(position).SSID;
        this.activity.wifiListView.setVisibility(View.GONE);
        this.activity.wifiNameEdit.setText(this.activity.selectedSsid);
        this.activity.hideBlurView();
    }
}
