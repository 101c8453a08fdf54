/*
 * Background thread that opens a channel to serverIp and sends the device-id command with userId.
 * It keeps the channel open for five seconds and then closes it. If openChannel returns null,
 * nothing is sent.
 */
package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;

class TcpSendThread extends Thread {
    final AddByVoiceActivity2 activity;
    // read now: the activity's serverIp is set anew for the next notice
    final String serverIp;

    TcpSendThread(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
        this.serverIp = addByVoiceActivity2.serverIp;
    }

    @Override
    public void run() {
        SocketChannel socketChannel = this.activity.openChannel(serverIp);
        if (socketChannel != null) {
            this.activity.sendDeviceIdCmd(socketChannel, this.activity.userId);
            try {
                // The five-second sleep keeps the channel open after the send and before
                // closeChannel runs; an interrupt only shortens the wait.
                sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.activity.closeChannel(socketChannel);
        }
    }
}
