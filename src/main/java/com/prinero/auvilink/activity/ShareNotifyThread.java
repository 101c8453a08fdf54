/*
 * Sends the share notice, command 107 for deviceUid and targetUserId, to pushIp on its own thread,
 * keeps the channel open five seconds, then closes it.
 */
package com.prinero.auvilink.activity;

import java.nio.channels.SocketChannel;

class ShareNotifyThread extends Thread {

	final ShareActivity activity;

	ShareNotifyThread(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		SocketChannel channel = activity
				.openPushChannel(activity.pushIp);
		activity.sendShareInfo(channel,
				activity.deviceUid, 107, activity.targetUserId);
		try {
			sleep(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.closeChannel(channel);

	}
}
