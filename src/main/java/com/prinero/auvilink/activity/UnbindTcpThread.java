/*
 * Background thread that opens a channel to serverIp and sends the bind command with deviceId, the
 * type 107 and userId. It keeps the channel open for five seconds and then closes it.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

import java.nio.channels.SocketChannel;

class UnbindTcpThread extends Thread {
    final AddByVoiceActivity2 activity;
    // read now: the activity's serverIp is set anew for the next notice
    final String serverIp;

    UnbindTcpThread(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
        this.serverIp = addByVoiceActivity2.serverIp;
    }

    @Override
    public void run() {
        SocketChannel socketChannel = this.activity.openChannel(serverIp);
        Log.d("debug", "unbindtcp:" + serverIp);
        this.activity.sendBindTcpCmd(socketChannel, this.activity.deviceId, 107, this.activity.userId);
        try {
            // The sleep holds the channel open after the command for five seconds. An interrupt is
            // printed and the channel is closed sooner.
            sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.closeChannel(socketChannel);
    }
}
