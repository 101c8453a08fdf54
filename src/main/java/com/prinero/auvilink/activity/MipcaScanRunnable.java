/*
 * Decodes the image at the activity's imagePath and reports the outcome to scanHandler as a
 * message, which MipcaCaptureHandler then acts on.
 */
package com.prinero.auvilink.activity;

import android.os.Message;

import com.google.zxing.Result;

class MipcaScanRunnable implements Runnable {
    final MipcaActivityCapture activity;

    MipcaScanRunnable(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 300 carries the decoded text, 303 an error message
        Result scanResult = this.activity.decodeImage(this.activity.imagePath);
        // A null decode result is treated as a failed scan.
        if (scanResult != null) {
            // obtainMessage takes a pooled Message whose target is already scanHandler.
            Message m = this.activity.scanHandler.obtainMessage();
            m.what = 300;
            m.obj = scanResult.getText();
            this.activity.scanHandler.sendMessage(m);
            return;
        }
        Message m2 = this.activity.scanHandler.obtainMessage();
        m2.what = 303;
        m2.obj = "Scan failed!";
        this.activity.scanHandler.sendMessage(m2);
    }
}
