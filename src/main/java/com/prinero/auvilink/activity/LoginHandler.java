/*
 * Runs the login screen's handler messages. what 0 closes the progress dialog, opens the device
 * list and finishes the login activity, while what 1 wipes stored user data through the DBCenter
 * singleton. Any other value is ignored.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.network.DBCenter;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.dismissProgressDialog();
                Intent intent = new Intent(this.activity, DeviceListActivity.class);
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
            case 1:
                DBCenter.getInstance().clearUserData();
                return;
            default:
                return;
        }
    }
}
