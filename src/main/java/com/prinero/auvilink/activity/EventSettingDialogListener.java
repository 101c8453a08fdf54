/*
 * Answers the firmware confirmation dialog of the event settings screen. Cancel only closes
 * firmwareDialog, while confirm also asks the activity's handler to upgrade, so firmwareDialog
 * ends up cancelled on both paths.
 */
package com.prinero.auvilink.activity;

import com.prinero.auvilink.dialog.ConfirmDialogListener;

class EventSettingDialogListener extends ConfirmDialogListener {
    final EventSettingActivity activity;

    EventSettingDialogListener(EventSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        this.activity.firmwareDialog.cancel();
    }

    @Override
    public void onConfirm() {
        // MSG_UPGRADE is posted before the dialog is cancelled.
        this.activity.handler.sendEmptyMessage(EventSettingActivity.MSG_UPGRADE);
        this.activity.firmwareDialog.cancel();
    }
}
