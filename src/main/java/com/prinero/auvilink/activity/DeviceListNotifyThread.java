/*
 * Worker thread that opens a TCP channel to the pending device's push server on port 9999 and
 * sends command 107 with that device's UUID. It then waits five seconds and closes the channel.
 */
package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;

class DeviceListNotifyThread extends Thread {
    final DeviceListActivity activity;

    DeviceListNotifyThread(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public void run() {
        SocketChannel channel = this.activity.openTcpChannel(this.activity.pendingInfo.getPushIp(), 9999);
        // When a shared device is being deleted, the current user's id is sent as the extra field;
        // otherwise the extra field is an empty string.
        if (this.activity.deletingShared) {
            this.activity.sendSelectedDevice(channel, this.activity.pendingInfo.getStrUUID(), 107, this.activity.userSession.getUserId());
        } else {
            this.activity.sendSelectedDevice(channel, this.activity.pendingInfo.getStrUUID(), 107, "");
        }
        try {
            sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.closeChannel(channel);
    }
}
