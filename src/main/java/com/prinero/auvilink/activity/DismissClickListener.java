/*
 * Dialog button listener for AddConfigActivity whose click body is empty. Pressing its button runs
 * no code of this class.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AddConfigActivity activity;

    DismissClickListener(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
