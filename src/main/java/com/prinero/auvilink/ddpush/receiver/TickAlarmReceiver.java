/*
 * On each broadcast it gets, starts OnlineService with the CMD extra set to TICK when
 * AppUtil.shouldStartService allows it.
 */
package com.prinero.auvilink.ddpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.ddpush.service.OnlineService;

public class TickAlarmReceiver extends BroadcastReceiver {
	PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (AppUtil.shouldStartService(context)) {
			Log.d("NotificationReceiver", "TickAlarmReceiver the app process is dead");
			Intent i = new Intent(context, OnlineService.class);
			// Same service and key as ConnectivityAlarmReceiver, which sends RESET instead.
			i.putExtra("CMD","TICK");
			context.startService(i);
		}

	}

}
