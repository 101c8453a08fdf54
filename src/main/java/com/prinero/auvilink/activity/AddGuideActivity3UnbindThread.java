/*
 * Opens a channel to one server and sends an unbind command for the device uid with code 107 and
 * the user id. It keeps the channel open for 5 s, then closes it.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

import java.nio.channels.SocketChannel;

class AddGuideActivity3UnbindThread extends Thread {

    final AddGuideActivity3 owner;
    // read now: the activity's serverIp is set anew for the next notice
    final String serverIp;

    AddGuideActivity3UnbindThread(AddGuideActivity3 activity) {
        owner = activity;
        serverIp = activity.serverIp;
    }

    @Override
    public void run() {
        SocketChannel channel = owner.openChannel(serverIp);
        // The log line records which server was asked to unbind, copied when the thread was built.
        Log.d("debug", "unbindtcp:" + serverIp);
        owner.sendUnbindCommand(channel, owner.deviceUid, 107, owner.userId);

        try {
            this.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        owner.closeChannel(channel);
    }
}
