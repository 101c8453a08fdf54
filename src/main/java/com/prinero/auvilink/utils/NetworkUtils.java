/*
 * Reports the kind of the phone's active connection from ConnectivityManager as a two-element
 * string array.
 */
package com.prinero.auvilink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** {kind, subtype}: kind is "Wi-Fi", "Mobile" or "Unknown" (also when offline). */
    public static String[] getNetworkType(Context context) {
        String[] result = {"Unknown", "Unknown"};
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected network of a type other than Wi-Fi or mobile also leaves both entries at
        // their default.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result[0] = "Wi-Fi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result[0] = "Mobile";
                // Only mobile fills the subtype; for Wi-Fi the second entry stays at its default.
                result[1] = info.getSubtypeName();
            }
        }
        return result;
    }
}
