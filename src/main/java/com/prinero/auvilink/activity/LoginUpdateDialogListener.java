/*
 * Handles the button of the app update dialog.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class LoginUpdateDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginUpdateDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, whichever button was pressed.
        dialog.dismiss();
        // A null or empty updateUrl opens nothing; otherwise the parsed URL goes to whichever app
        // handles ACTION_VIEW for it.
        if (!TextUtils.isEmpty(this.activity.updateUrl)) {
            Uri uri = Uri.parse(this.activity.updateUrl);
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
