/*
 * Worker thread that registers the user with the push service and then subscribes the user's
 * devices. It first sends command 102 with the padded user id over one channel, holds the channel
 * five seconds and closes it. Then, for each push server IP, it opens a channel on port 9999 and
 * sends command 100 for the first device on that server and 101 for each later one, pausing a
 * second before closing.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

import java.nio.channels.SocketChannel;

class DeviceListPushThread extends Thread {
	final DeviceListActivity activity;

	DeviceListPushThread(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SocketChannel registerChannel = this.activity.openTcpChannel("", 0);
		this.activity.sendCommand(registerChannel, "0000000000000000", 102,
				this.activity.paddedUserId);
		try {
			sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		this.activity.closeChannel(registerChannel);
		if (this.activity.pushServerIps.size() != 0) {
			SocketChannel pushChannel = null;
			try {
				for (String pushIp : this.activity.pushServerIps) {
					Log.d("debug", "pushIp:" + pushIp);
					pushChannel = this.activity.openTcpChannel(pushIp, 9999);
					int count = 0;
					for (int i = 0; i < this.activity.httpDevices.size(); i++) {
						if (this.activity.httpDevices.get(i).getPushserver_ip()
								.equals(pushIp)) {
							if (count == 0) {
								this.activity.sendCommand(pushChannel,
										this.activity.httpDevices.get(i)
												.getDevice_id(), 100,
										this.activity.paddedUserId);
								count++;
							} else {
								this.activity
										.sendCommand(pushChannel,
												this.activity.httpDevices.get(i)
														.getDevice_id(), 101,
												this.activity.paddedUserId);
							}
						}
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					this.activity.closeChannel(pushChannel);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.activity.closeChannel(pushChannel);
			}
		}
	}
}
