/*
 * Pushes serverAddress with command 106 on a background thread, to every address in pushIps or,
 * when there are none, once to the default empty address.
 */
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

		// Sends command 106 with serverAddress to each stored push address in turn, taking about
		// 500 ms per address.
		if (activity.pushIps.size() > 0) {
			Iterator<String> it = activity.pushIps.iterator();
			while (it.hasNext()) {
				String pushIp = it.next();

				// Each channel is opened, written, held and closed before the next one, so ten
				// addresses take about five seconds in total.
				SocketChannel channel = activity.connectSocket(pushIp);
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
			// An empty address is passed to connectSocket when no push address is stored.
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
