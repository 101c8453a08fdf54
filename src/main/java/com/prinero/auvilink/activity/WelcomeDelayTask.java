/*
 * Runnable that sends message 0 to WelcomeActivity's handler, so the handler's handleMessage runs
 * on that handler's own thread.
 */
package com.prinero.auvilink.activity;

class WelcomeDelayTask implements Runnable {
    final WelcomeActivity activity;

    WelcomeDelayTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(0);
    }
}
