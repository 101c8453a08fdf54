/*
 * Scans the system's list of running app processes for an exact process-name match.
 */
package com.prinero.auvilink.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a process of the given name (the package name) is running.
 */
public class ProcessUtils {

    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list is treated as no process running.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The comparison is exact and case-sensitive, so "pkg:remote" does not match
                // "pkg".
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Another name for isProcessAlive, with the same result.
     */
    public static boolean isAppAlive(Context context, String processName) {
        return isProcessAlive(context, processName);
    }
}
