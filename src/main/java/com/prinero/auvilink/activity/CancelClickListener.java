/*
 * Dialog button handler that reports a failed add through AddByVoiceActivity2.notifyAddFailed.
 * RetryClickListener makes the same call.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AddByVoiceActivity2 activity;

    CancelClickListener(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.notifyAddFailed();
    }
}
