package com.prinero.auvilink.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Installed version of the app.
 */
public class AppUtils {

    /** 0: the hardware (MediaCodec) decoder. */
    public static final int DECODE_MODE_HARDWARE = 0;

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** versionName of the installed package, "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** versionCode of the installed package, 0 if it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getDecodeMode() {
        return DECODE_MODE_HARDWARE;
    }
}
