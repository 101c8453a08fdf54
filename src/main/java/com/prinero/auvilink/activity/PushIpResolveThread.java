package com.prinero.auvilink.activity;

import android.util.Log;

class PushIpResolveThread extends Thread {
    final WelcomeActivity activity;

    PushIpResolveThread(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on its own thread. If resolving fails, the exception is only printed, and host and
        // the saved push IP keep their old values.
        try {
            Log.d("debug", "pushIp1:" + this.activity.host);
            this.activity.host = WelcomeActivity.resolveHostAddress("push.service.example");
            this.activity.accountManager.savePushIp(this.activity.host);
            Log.d("debug", "pushIp2:" + this.activity.host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
