/*
 * When the add dialog is confirmed, it sends the "add_device" request with the typed name as
 * admin, with the final flag true. One second later it starts the countdown (message 4).
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class AddGuideActivity3AddDialogListener implements DialogInterface.OnClickListener {

    final AddGuideActivity3 owner;

    AddGuideActivity3AddDialogListener(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String deviceName = owner.deviceNameEdit.getText().toString().trim();
        owner.sendAddRequest("add_device", owner.deviceUid, deviceName, "admin", owner.deviceConfig.getUserId(), owner.deviceConfig.getPassword(), true);
        owner.handler.sendEmptyMessageDelayed(4, 1000L);
    }
}
