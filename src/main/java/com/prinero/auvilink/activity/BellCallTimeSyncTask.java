/*
 * Background task that sends the phone's default time zone to the activity's camera three times,
 * half a second apart.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.PacketWriter;

import java.util.TimeZone;

class BellCallTimeSyncTask implements Runnable {
    final BellCallPlayActivity activity;

    BellCallTimeSyncTask(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void run() {
        TimeZone tz;
        PacketWriter dest;
        // Each pass reads the default zone again and builds a new packet from it.
        for (int i = 0; i < 3; i++) {
            tz = TimeZone.getDefault();
            dest = new PacketWriter(300);
            // The raw offset is in milliseconds, so dividing by 1000 and by 60 gives minutes, e.g.
            // 3600000 gives 60. Daylight saving is not part of the raw offset.
            int timezone = tz.getRawOffset() / 1000 / 60;
            String id = tz.getID();
            dest.writeInt(timezone);
            dest.writeString(id, 256);
            dest.writeBytes(new byte[10]);
            CameraManager.sendCameraCommand(this.activity.uuid, 2018, 100, dest.data, dest.position);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
