package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;
import java.util.Iterator;

class UserInfoSendThread extends Thread {

	final UserInfoActivity activity;

	UserInfoSendThread(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// Sends command 106 with serverAddress to each device in turn, taking about 500 ms per
		// device.
		if (activity.deviceSet.size() > 0) {
			Iterator<String> it = activity.deviceSet.iterator();
			while (it.hasNext()) {
				String remote_deviceId = it.next();

				SocketChannel channel = activity.connectSocket(remote_deviceId);
				activity.sendCommand(channel, 106,
						activity.serverAddress);
				try {
					sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.closeSocket(channel);
			}
		} else {
			SocketChannel channel = activity.connectSocket("");
			activity.sendCommand(channel, 106, activity.serverAddress);
			try {
				sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.closeSocket(channel);
		}

	}
}
