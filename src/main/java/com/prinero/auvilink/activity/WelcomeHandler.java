package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        super.handleMessage(msg);
        // The device list opens only when both logged in and auto login are set; otherwise the
        // first-run guide (until it has led to the login screen once) or the login screen opens.
        // finish() keeps back navigation from returning here.
        if (activity.accountManager.isLoggedIn() && activity.accountManager.isAutoLogin()) {
            intent = new Intent(activity, DeviceListActivity.class);
            activity.startActivity(intent);
        } else if (activity.accountManager.needLogin()) {
            intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
        } else {
            intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
