/*
 * Reports a failed add to the voice-add activity by calling notifyAddFailed whenever a button of
 * its dialog is pressed, whichever button it was.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class AddByVoiceDialogListener implements DialogInterface.OnClickListener {
    final AddByVoiceActivity2 activity;

    AddByVoiceDialogListener(AddByVoiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.notifyAddFailed();
    }
}
