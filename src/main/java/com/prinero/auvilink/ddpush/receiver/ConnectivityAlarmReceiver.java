/*
 * On each broadcast it gets, starts OnlineService with the CMD extra set to RESET, but only when
 * AppUtil.shouldStartService allows it; otherwise it does nothing. TickAlarmReceiver makes the
 * same check and sends TICK.
 */
package com.prinero.auvilink.ddpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.ddpush.service.OnlineService;

public class ConnectivityAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtil.shouldStartService(context)) {
            Intent i = new Intent(context, OnlineService.class);
            i.putExtra("CMD","RESET");
            context.startService(i);
            Log.d("NotificationReceiver", "the app process is dead");
        }

    }

}
