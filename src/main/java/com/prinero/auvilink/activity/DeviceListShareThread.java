/*
 * Worker thread that, for each shared device in turn, opens a TCP channel to its push server and
 * port and sends command 104 with that entry's user id. It waits one second, closes the channel
 * and logs the id.
 */
package com.prinero.auvilink.activity;

import android.util.Log;

import java.nio.channels.SocketChannel;

class DeviceListShareThread extends Thread {
	final DeviceListActivity activity;

	DeviceListShareThread(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Devices are handled one after another, so n entries take at least n seconds.
		for (int i = 0; i < this.activity.sharedDevices.size(); i++) {
			SocketChannel pushChannel = this.activity.openTcpChannel(
					this.activity.sharedDevices.get(i).getPushserver_ip(),
					this.activity.sharedDevices.get(i).getPush_port());
			this.activity.sendUuidCommand(pushChannel, 104, this.activity.sharedDevices
					.get(i).getUser_id());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.activity.closeChannel(pushChannel);
			Log.d("shareTcp",
					"sharedDevices.get(i).getUser_id():"
							+ this.activity.sharedDevices.get(i).getUser_id());
		}
	}
}
