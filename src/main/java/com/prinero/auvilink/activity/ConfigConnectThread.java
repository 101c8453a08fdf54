package com.prinero.auvilink.activity;

class ConfigConnectThread extends Thread {
    final AddConfigActivity activity;

    ConfigConnectThread(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void run() {
        // Sends type 105 with userId, keeps the socket open for 10 s, then closes it.
        this.activity.connectSocket();
        this.activity.sendDeviceIdCommand(105, this.activity.userId);
        try {
            sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.closeSocket();
    }
}
