/*
 * Reads the running task list through ActivityManager and starts the event list for a device id.
 * finishEventList uses the top-class check, so it closes the static EventListActivity instance
 * only while that activity is in front. openEventList builds a Welcome-then-EventList back stack
 * when the app process is alive. When the process is not alive, it starts the package's launch
 * intent carrying the device id.
 */
package com.prinero.auvilink.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.activity.WelcomeActivity;
import com.prinero.auvilink.utils.ProcessUtils;

public class ActivityLauncher {

    public static boolean isTopPackage(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes only the first returned task, the foreground one; an empty task list would make
        // get(0) throw IndexOutOfBoundsException.
        ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        Log.d("Debug", "pkg:" + topActivity.getPackageName());
        Log.d("Debug", "cls:" + topActivity.getClassName());
        return packageName.equals(topActivity.getPackageName().trim());
    }

    public static boolean isTopClass(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        Log.d("Debug", "pkg:" + topActivity.getPackageName());
        Log.d("Debug", "cls:" + topActivity.getClassName());
        Log.d("Debug", "className:" + className);
        // Compares against the fully qualified class name, so a simple name such as
        // EventListActivity never matches.
        return className.equals(topActivity.getClassName().trim());
    }

    /**
     * True when an activity of className is the top or the base of one of the running tasks.
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and skips any task whose top or base component is null.
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(100)) {
            if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
                    || (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    public static void finishEventList(Context context){
        if (isTopClass(context, EventListActivity.class.getName())) {
            EventListActivity.instance.finish();
        }
    }

    @SuppressLint("NewApi")
    public static void openEventList(Context context, String uid) {

        boolean processAlive = ProcessUtils.isProcessAlive(context, "com.prinero.auvilink");

        //app进程已经存活
        if (processAlive) {
            Log.i("NotificationReceiver", "the app process is alive");
            Intent intent1 = new Intent(context, WelcomeActivity.class);
            // NEW_TASK on the first intent lets startActivities run from a non-activity context;
            // the second intent lands above WelcomeActivity in that task, so Back from the event
            // list returns to the welcome screen.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent2 = new Intent(context, EventListActivity.class);
            intent2.putExtra("deviceId", uid);
            context.startActivities(new Intent[]{intent1, intent2});
        } else {
            Log.i("NotificationReceiver", "the app process is dead");
            //app进程已经死亡，需要重启app
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.prinero.auvilink");
            // RESET_TASK_IF_NEEDED brings the task back to its root on this cold start, and the
            // deviceId extra travels with the launch intent.
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntentForPackage.putExtra("deviceId", uid);
            context.startActivity(launchIntentForPackage);
        }
    }
}
