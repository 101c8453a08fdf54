/*
 * Drives AddByVoiceActivity2's wait countdown with message 0 ticks. Each tick shows the seconds
 * left on the disabled commit button, decrements countdownSeconds and reposts itself one second
 * later. At zero it re-enables the button, resets the counter to 45, clears voiceReady and opens
 * the check-type dialog.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.jsx.R;

class CountdownHandler extends Handler {
    final AddByVoiceActivity2 activity;

    CountdownHandler(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Dropping any queued message 0 first keeps a single tick chain alive, even if
                // message 0 was sent again while a tick was pending.
                this.activity.handler.removeMessages(0);
                // Once addSucceeded is set, the tick returns without reposting, which ends the
                // countdown.
                if (!this.activity.addSucceeded) {
                    this.activity.commitButton.setText(this.activity.getResources().getString(R.string.waiting) + "(" + this.activity.countdownSeconds + "s)");
                    this.activity.commitButton.setEnabled(false);
                    // The label shows the value before the decrement. If countdownSeconds is 45,
                    // the button reads 45s and the counter becomes 44. The tick that shows 1s
                    // brings it to 0 and ends the wait on that same tick.
                    this.activity.countdownSeconds = this.activity.countdownSeconds - 1;
                    this.activity.handler.sendEmptyMessageDelayed(0, 1000);
                    this.activity.addInProgress = true;
                    if (this.activity.countdownSeconds == 0) {
                        // This removes the tick just posted above, so no further tick runs until
                        // message 0 is sent again.
                        this.activity.handler.removeMessages(0);
                        this.activity.commitButton.setText(this.activity.getResources().getString(R.string.re_gain));
                        this.activity.commitButton.setEnabled(true);
                        this.activity.commitButton.setText(this.activity.getResources().getString(R.string.btn_hear_chime));
                        this.activity.countdownSeconds = 45;
                        this.activity.voiceReady = false;
                        this.activity.showCheckTypeDialog();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
