package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen on "com.auvilink.login.success", which RegisterLoginCallback sends after the
 * automatic login that follows a registration has opened the device list.
 */
class LoginSuccessReceiver extends BroadcastReceiver {
    final Activity activity;

    LoginSuccessReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.auvilink.login.success".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
