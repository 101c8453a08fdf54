package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the add-device screen it belongs to once "com.auvilink.add.finish" arrives, i.e. when a
 * device has been added (AddSuccessActivity sends it).
 */
class FinishReceiver extends BroadcastReceiver {
    final Activity activity;

    FinishReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.auvilink.add.finish".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
