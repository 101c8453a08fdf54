/*
 * Delivers one push command on a background thread: it opens a channel with an empty address,
 * sends pushCommand with targetUserId, waits five seconds and then closes the channel.
 */
package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;

class ShareConnectThread extends Thread {

	final ShareActivity activity;

	ShareConnectThread(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SocketChannel channel = activity.openPushChannel("");
		activity
				.sendCommand(channel, activity.pushCommand,
						activity.targetUserId);
		try {
			sleep(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.closeChannel(channel);

	}
}
