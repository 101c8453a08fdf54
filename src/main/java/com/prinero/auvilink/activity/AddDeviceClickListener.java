/*
 * Dialog button handler in AddByVoiceActivity2 that sends an "add_device" request. The request
 * carries the trimmed device name, the role "admin" and the stored user id and token, and is sent
 * only once a device id is known.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

class AddDeviceClickListener implements DialogInterface.OnClickListener {
    final AddByVoiceActivity2 activity;

    AddDeviceClickListener(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String deviceName = this.activity.deviceNameEdit.getText().toString().trim();
        // With a null or empty deviceId the click sends nothing; the name is read but not used in
        // that case.
        if (!TextUtils.isEmpty(this.activity.deviceId)) {
            this.activity.sendAddDeviceRequest("add_device", this.activity.deviceId, deviceName, "admin", this.activity.appConfig.getUserId(), this.activity.appConfig.getToken(), true);
        }
    }
}
