package com.prinero.auvilink.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinero.auvilink.prefs.PreferenceStore;

import java.util.UUID;

/**
 * Identity of this phone towards the push server. One id, made once per installation, is what
 * every caller gets under its own name (client id of the UDP push client, push id of the
 * registration notices, the id in the unbind/share notices, the logout payload);
 * common.util.AppUtil turns it into the 16 bytes the packets hold.
 */
public class DeviceUtils {
    private static final String PREFS_NAME = "device_identity";
    private static final String KEY_UUID = "uuid";

    /** A random id made at the first call and kept for the installation; never null. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static String getClientId(PreferenceStore prefs, Context context) {
        return getUuid(context);
    }

    public static String getPushId(PreferenceStore prefs, Context context) {
        return getClientId(prefs, context);
    }

    public static String getDeviceId(PreferenceStore prefs, Context context) {
        return getClientId(prefs, context);
    }
}
