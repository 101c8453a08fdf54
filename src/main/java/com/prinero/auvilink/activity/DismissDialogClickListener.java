/*
 * View click handler in AddConfigActivity that first stops the running configuration through
 * cancelConfig and then dismisses configDialog.
 */
package com.prinero.auvilink.activity;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final AddConfigActivity activity;

    DismissDialogClickListener(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.cancelConfig();
        this.activity.configDialog.dismiss();
    }
}
