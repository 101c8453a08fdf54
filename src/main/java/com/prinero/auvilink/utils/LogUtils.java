/*
 * Writes debug messages to the Android log under one tag.
 */
package com.prinero.auvilink.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "auvilink";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
