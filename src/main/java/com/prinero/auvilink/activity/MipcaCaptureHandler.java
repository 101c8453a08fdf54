/*
 * Acts on the scan outcome messages that MipcaScanRunnable posts to scanHandler.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MipcaCaptureHandler extends Handler {
    final MipcaActivityCapture activity;

    MipcaCaptureHandler(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress dialog is dismissed for every message, even one with an unknown what,
        // before the switch runs.
        this.activity.progressDialog.dismiss();
        switch (msg.what) {
            case 300:
                // The decoded text and the activity's savePath go to the static handleScanResult;
                // a 303 message shows its text in a long toast instead.
                MipcaActivityCapture.handleScanResult(this.activity, (String) msg.obj, this.activity.savePath);
                return;
            case 303:
                Toast.makeText(this.activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}
