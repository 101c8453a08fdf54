/*
 * Runnable that asks the bell-call activity to start ringing, passing the activity itself as the
 * argument.
 */
package com.prinero.auvilink.activity;

class BellCallStartRunnable implements Runnable {
    final BellCallActivity activity;

    BellCallStartRunnable(BellCallActivity bellCallActivity) {
        this.activity = bellCallActivity;
    }

    @Override
    public void run() {
        this.activity.startRinging(this.activity);
    }
}
