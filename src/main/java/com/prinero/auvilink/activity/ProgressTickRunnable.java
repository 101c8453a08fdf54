/*
 * Advances the configuration progress bar by one step each time it runs. It reaches the bar
 * through the polling task's activity.
 */
package com.prinero.auvilink.activity;

class ProgressTickRunnable implements Runnable {

    final ProgressPollingTask owner;

    ProgressTickRunnable(ProgressPollingTask task) {
        owner = task;
    }

    @Override
    public void run() {
        owner.activity.configProgress.setProgress(owner.activity.configProgress.getProgress() + 1);
    }
}
