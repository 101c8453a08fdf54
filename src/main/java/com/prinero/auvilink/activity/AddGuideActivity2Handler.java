/*
 * Drives the nearby-device scan loop through message 1, and closes the screen on message 2.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import p2ptran.sdk.p2ptransdk;

class AddGuideActivity2Handler extends Handler {

    final AddGuideActivity2 owner;

    AddGuideActivity2Handler(AddGuideActivity2 activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Scans once per second and stops scheduling once scanCount reaches 20; scanCount is
            // incremented before the check.
            case 1:
                // Removing pending copies first keeps a single one-second scan chain, even if
                // message 1 is sent again.
                owner.scanHandler.removeMessages(1);
                ++owner.scanCount;
                if (owner.scanCount < 20) {
                    Log.d("xm", "p2ptransdk.P2PClientScan();");
                    p2ptransdk.P2PClientScan();
                    owner.scanHandler.sendEmptyMessageDelayed(1, 1000L);
                }
            default:
                break;
            case 2:
                owner.finish();
        }
    }
}
