/*
 * Posted by ProgressPollingTask once the progress bar reaches 100. It runs on the activity's
 * handler thread, cancels the configuration and then calls showConfigFailed.
 */
package com.prinero.auvilink.activity;

class ConfigTimeoutRunnable implements Runnable {
    final ProgressPollingTask task;

    ConfigTimeoutRunnable(ProgressPollingTask progressPollingTask) {
        this.task = progressPollingTask;
    }

    @Override
    public void run() {
        this.task.activity.cancelConfig();
        this.task.activity.showConfigFailed();
    }
}
