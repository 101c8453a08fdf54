/*
 * Opens the event list for the deviceId extra of the received intent, and picks how to launch by
 * whether ProcessUtils reports the app process alive.
 */
package com.prinero.auvilink.ddpush.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.activity.WelcomeActivity;
import com.prinero.auvilink.utils.ProcessUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String deviceId = intent.getStringExtra("deviceId");
        if (ProcessUtils.isAppAlive(context, "com.prinero.auvilink")) {
            Log.i("NotificationReceiver", "the app process is alive");
            // When the process is alive, WelcomeActivity starts with EventListActivity on top of
            // it, and only the top one gets deviceId. NEW_TASK on the first intent is needed to
            // start activities from a receiver context.
            Intent intent2 = new Intent(context, WelcomeActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent1 = new Intent(context, EventListActivity.class);
            intent1.putExtra("deviceId", deviceId);
            context.startActivities(new Intent[]{intent2, intent1});
        } else {
            Log.i("NotificationReceiver", "BootAlarmReceiver the app process is dead");
            // When the process is dead, the package's launch intent starts instead, carrying
            // deviceId and resetting the task if needed.
            Intent intent3 = context.getPackageManager().getLaunchIntentForPackage("com.prinero.auvilink");
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent3.putExtra("deviceId", deviceId);
            context.startActivity(intent3);
        }


    }

}
