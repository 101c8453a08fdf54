/*
 * Dismisses the login dialog on any button press, whatever the value of which, and does nothing
 * else.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
