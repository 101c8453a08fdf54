package com.prinero.auvilink.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Push helpers: the 16-byte form of the phone id (utils.DeviceUtils) that the push packets hold,
 * and the network gate of the push service.
 */
public class AppUtil {

    /** The 16-byte MD5 of the id: the UDP client's uuid and the id field of the TCP notices. */
    public static byte[] toDeviceIdBytes(String id) {
        try {
            return MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The push service is started only with a network to reach the push server. */
    public static boolean shouldStartService(Context context) {
        return isNetworkAvailable(context);
    }

    /** The bytes as 8-digit binary groups separated by spaces. */
    public static String toBinaryString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < data.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            String bits = Integer.toBinaryString(data[i] & 0xFF);
            for (int k = bits.length(); k < 8; k++) {
                sb.append('0');
            }
            sb.append(bits);
        }
        return sb.toString();
    }
}
