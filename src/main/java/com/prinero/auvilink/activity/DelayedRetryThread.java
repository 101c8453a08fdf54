package com.prinero.auvilink.activity;

class DelayedRetryThread extends Thread {
    final AddConfigActivity activity;

    DelayedRetryThread(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void run() {
        // Sends type 105 with tempText, keeps the socket open for 10 s, then closes it.
        this.activity.connectSocket();
        this.activity.sendSsidCommand(105, this.activity.tempText);
        try {
            sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.closeSocket();
    }
}
