/*
 * Tells the camera the phone's time zone by sending command 2018 three times, 500 ms apart.
 */
package com.prinero.auvilink.activity;

import java.util.TimeZone;

import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.PacketWriter;

class TimeZoneSyncRunnable implements Runnable {

	final VideoPlayActivity activity;

	TimeZoneSyncRunnable(VideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (int i = 0; i < 3; i++) {
			TimeZone timeZone = TimeZone.getDefault();
			PacketWriter writer = new PacketWriter(300);

			// The raw offset in minutes, without daylight saving: UTC+8 is 28800000 ms, which
			// gives 480.
			int ofst = timeZone.getRawOffset() / 1000 / 60;
			String zoneId = timeZone.getID();
			writer.writeInt(ofst);
			writer.writeString(zoneId, 256);
			writer.writeBytes(new byte[10]);
			// Passes writer.position together with the 300-byte buffer.
			CameraManager.sendCameraCommand(activity.deviceUuid, 2018,
					100, writer.data, writer.position);

			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
