/*
 * Starts a new replay search when a "com.auvilink.updateState" broadcast reports clientState 1 for
 * this activity's deviceId, and only for devices of type "1".
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class VideoStateReceiver extends BroadcastReceiver {
    final VideoReplayActivity activity;

    VideoStateReceiver(VideoReplayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only while deviceType is "1". The null check comes first so a null type is
        // skipped.
        if (this.activity.deviceType != null && this.activity.deviceType.equals("1")) {
            Log.d("replay", "vidoeStateReceive " + intent.getIntExtra("clientState", 0) + "-----" + intent.getStringExtra("clientStrId"));
            // The action is compared before the extras are read. A missing clientState defaults to
            // 0, so only an explicit state of 1 starts a search.
            if (intent.getAction().equals("com.auvilink.updateState") && intent.getIntExtra("clientState", 0) == 1 && intent.getStringExtra("clientStrId").equals(this.activity.deviceId)) {
                Log.d("replay", "vidoeStateReceive");
                this.activity.searchReplay();
            }
        }
    }
}
