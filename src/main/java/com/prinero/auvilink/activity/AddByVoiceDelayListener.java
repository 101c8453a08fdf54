/*
 * Waits one second after any button of a dialog is pressed, then sends an empty message with what
 * 0 to the voice-add activity's handler. The which argument is ignored.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class AddByVoiceDelayListener implements DialogInterface.OnClickListener {
    final AddByVoiceActivity2 activity;

    AddByVoiceDelayListener(AddByVoiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.handler.sendEmptyMessageDelayed(0, 1000);
    }
}
