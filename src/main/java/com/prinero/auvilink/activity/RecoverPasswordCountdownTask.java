/*
 * Runs one tick of the resend-code countdown on the recover-password button, repeating every
 * second through countdownHandler.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.jsx.R;

class RecoverPasswordCountdownTask implements Runnable {
    final RecoverPasswordActivity activity;

    RecoverPasswordCountdownTask(RecoverPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The next tick is queued first, so the countdown keeps going even if the button update
        // below throws and is only logged.
        this.activity.countdownHandler.postDelayed(this.activity.countdownRunnable, 1000);
        try {
            this.activity.sendCodeButton.setText(this.activity.getResources().getString(R.string.sending) + "(" + this.activity.countdownSeconds + "s)");
            // The button shows the value before the decrement: starting at 60 it reads 60s, 59s,
            // down to 1s, after which the count reaches 0.
            this.activity.countdownSeconds = this.activity.countdownSeconds - 1;
            this.activity.sendCodeButton.setBackgroundResource(R.drawable.re_send_checked);
            if (this.activity.countdownSeconds == 0) {
                this.activity.sendCodeButton.setText(this.activity.getResources().getString(R.string.re_gain));
                this.activity.sendCodeButton.setEnabled(true);
                this.activity.sendCodeButton.setBackgroundResource(R.drawable.re_send);
                // At 0 the tick queued at the top is cancelled, the button is re-enabled with the
                // re_gain text, and the count returns to 60 for the next request.
                this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
                this.activity.countdownSeconds = 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception...");
        }
    }
}
