/*
 * Dialog button handler for AddConfigActivity that sends an "add_device" request. The request
 * carries the trimmed device name, the role "admin" and the saved user id and token. deviceId is
 * passed as it stands, with no empty check in this listener.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class ConfigAddDeviceClickListener implements DialogInterface.OnClickListener {
    final AddConfigActivity activity;

    ConfigAddDeviceClickListener(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.sendAddDeviceRequest("add_device", this.activity.deviceId, this.activity.deviceNameEdit.getText().toString().trim(), "admin", this.activity.appSettings.getUserId(), this.activity.appSettings.getToken(), true);
    }
}
