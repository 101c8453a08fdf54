package com.prinero.auvilink.activity;

import android.text.TextUtils;
import android.util.Log;

class PushIpResolveThread extends Thread {
    final WelcomeActivity activity;

    PushIpResolveThread(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on its own thread. If resolving fails, host becomes "" and the saved push IP (the
        // one login stored) keeps its value.
        try {
            Log.d("debug", "pushIp1:" + this.activity.host);
            this.activity.host = WelcomeActivity.resolveHostAddress("push.service.example");
            if (!TextUtils.isEmpty(this.activity.host)) {
                this.activity.accountManager.savePushIp(this.activity.host);
            }
            Log.d("debug", "pushIp2:" + this.activity.host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
