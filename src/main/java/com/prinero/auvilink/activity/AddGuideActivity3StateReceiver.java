package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AddGuideActivity3StateReceiver extends BroadcastReceiver {

    final AddGuideActivity3 owner;

    AddGuideActivity3StateReceiver(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts only to state 1 for this device's UID.
        if (intent.getAction().equals("com.auvilink.updateState") && intent.getIntExtra("clientState", 0) == 1 && intent.getStringExtra("clientStrId").equals(owner.deviceUid)) {
            // If an add was already requested, it sends the time zone and, after 8 s, the config
            // packets. Otherwise it tries the add after 10 s and unregisters, so this path runs
            // once.
            if (owner.isAddRequested) {
                owner.scheduleTimeZoneSend();
                owner.handler.sendEmptyMessageDelayed(3, 8000L);
            } else {
                owner.handler.sendEmptyMessageDelayed(2, 10000L);
                owner.unregisterReceiver(owner.stateReceiver);
                owner.stateReceiver = null;
            }
        }

    }
}
