/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.prinero.auvilink.utils;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
