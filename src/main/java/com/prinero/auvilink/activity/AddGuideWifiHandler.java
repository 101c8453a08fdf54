/*
 * Runs Wi-Fi picker actions on the main thread. Message 1 joins pendingSsid, message 2 closes the
 * screen, and message 3 rescans the device networks. The rescan swaps the new results into the
 * adapter and stops the pull-to-refresh spinner.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

class AddGuideWifiHandler extends Handler {

    final AddGuideWifiActivity owner;

    AddGuideWifiHandler(AddGuideWifiActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.connectWifi(owner.pendingSsid);
                break;
            case 2:
                owner.finish();
                break;
            case 3:
                owner.wifiListAdapter.setScanResults(owner.scanAuviWifi());
                owner.wifiListAdapter.notifyDataSetChanged();
                owner.swipeRefresh.setRefreshing(false);
            default:
                break;
        }
    }
}
