/*
 * Polls for the device's Wi-Fi network after a reset. Once the activity's scan results are
 * non-empty it opens the Wi-Fi picker. Otherwise it retries once a second until retryCount reaches
 * 10, then gives up with a toast.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AddGuideActivity1Handler extends Handler {

    final AddGuideActivity1 owner;

    AddGuideActivity1Handler(AddGuideActivity1 activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            case 1:
                owner.timeoutHandler.removeMessages(1);
                if (owner.getAuviScanResults().size() > 0) {
                    owner.dismissProgressDialog();
                    intent = new Intent(owner, AddGuideWifiActivity.class);
                    owner.startActivity(intent);
                } else {
                    // Starting from 0, retryCount goes to 10 over ten retries. The eleventh empty
                    // check, about 10 s in, takes the failure path and resets the count for a
                    // later search.
                    if (owner.retryCount < 10) {
                        ++owner.retryCount;
                        owner.timeoutHandler.sendEmptyMessageDelayed(1, 1000L);
                        return;
                    }

                    owner.timeoutHandler.removeMessages(1);
                    owner.retryCount = 0;
                    owner.dismissProgressDialog();
                    Toast.makeText(owner, "查找失败,请检查是否复位成功", 1000).show();
                }
            default:
                return;
        }
    }
}
