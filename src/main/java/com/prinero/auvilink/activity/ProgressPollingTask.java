package com.prinero.auvilink.activity;

class ProgressPollingTask implements Runnable {
    final AddConfigActivity activity;

    ProgressPollingTask(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void run() {
        // Loops until stopped is set. Below 100 it posts one tick per second; at 100 it posts the
        // failure runnable once and ends.
        while (!this.activity.stopped) {
            if (this.activity.configProgress.getProgress() < 100) {
                this.activity.handler.post(new ProgressTickRunnable(this));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                this.activity.handler.post(new ConfigTimeoutRunnable(this));
                break;
            }
        }
    }
}
