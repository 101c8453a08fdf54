package com.prinero.auvilink.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; show, showToast and showMessage are the names callers use for the same toast.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }
}
