package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final AddByVoiceActivity2 activity;

    RetryClickListener(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Takes the same action as CancelClickListener: the add is reported as failed.
        this.activity.notifyAddFailed();
    }
}
