/*
 * Opens a channel to one server, sends the user id on it, and keeps the channel open for 5 s
 * before closing it. When the channel cannot be opened it does nothing.
 */
package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;

class AddGuideActivity3ConnectThread extends Thread {

    final AddGuideActivity3 owner;
    // read now: the activity's serverIp is set anew for the next notice
    final String serverIp;

    AddGuideActivity3ConnectThread(AddGuideActivity3 activity) {
        owner = activity;
        serverIp = activity.serverIp;
    }

    @Override
    public void run() {
        SocketChannel channel = owner.openChannel(serverIp);
        if (channel != null) {
            owner.sendDeviceId(channel, owner.userId);

            try {
                // If the wait is interrupted, the stack trace is printed and the channel is closed
                // early.
                this.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            owner.closeChannel(channel);
        }

    }
}
