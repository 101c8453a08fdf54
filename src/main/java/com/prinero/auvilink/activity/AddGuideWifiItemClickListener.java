/*
 * Handles a tap on a device Wi-Fi network. It records that network's SSID and asks the handler to
 * join it. It then opens the nearby-device scan screen and passes along the SSID that was current
 * before the switch.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prinero.auvilink.jsx.R;

class AddGuideWifiItemClickListener implements AdapterView.OnItemClickListener {

    final AddGuideWifiActivity owner;

    AddGuideWifiItemClickListener(AddGuideWifiActivity activity) {
        owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.pendingSsid = owner.wifiListAdapter.getScanResult(position).SSID;
        // Message 1 makes the join run later on the handler, so the next screen starts at once and
        // does not wait for it.
        owner.uiHandler.sendEmptyMessage(1);
        Toast.makeText(owner, owner.getResources().getString(R.string.connect_wifi), 2000).show();
        Intent intent = new Intent(owner, AddGuideActivity2.class);
        // currentSsid is sent as "mLastSsid", which gives the next screen the network the phone
        // was on before joining the device.
        intent.putExtra("mLastSsid", owner.currentSsid);
        owner.startActivity(intent);
    }
}
