/*
 * Runs one tick of the register screen's resend countdown, firing once a second on
 * countdownHandler.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.jsx.R;

class RegisterCountdownTask implements Runnable {
    final RegisterActivity activity;

    RegisterCountdownTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The next run is queued before anything else, so an exception in the update below is only
        // logged and the ticks go on.
        this.activity.countdownHandler.postDelayed(this.activity.countdownRunnable, 1000);
        try {
            this.activity.resendButton.setText(this.activity.getResources().getString(R.string.sending) + "(" + this.activity.countdownSeconds + "s)");
            // The text shows the count before it drops: from 60 the button reads 60s, then 59s,
            // and so on to 1s, when the count becomes 0.
            this.activity.countdownSeconds = this.activity.countdownSeconds - 1;
            this.activity.resendButton.setBackgroundResource(R.drawable.re_send_checked);
            if (this.activity.countdownSeconds == 0) {
                this.activity.resendButton.setText(this.activity.getResources().getString(R.string.re_gain));
                this.activity.resendButton.setEnabled(true);
                this.activity.resendButton.setBackgroundResource(R.drawable.re_send);
                // At 0 the pending run queued above is removed, the button is enabled again with
                // re_gain, and the count resets to 60.
                this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
                this.activity.countdownSeconds = 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception...");
        }
    }
}
