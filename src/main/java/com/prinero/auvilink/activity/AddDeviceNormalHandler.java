/*
 * Acts on the last connection state reported for the device being added, once the state broadcasts
 * have gone quiet. The companion receiver appends states to clientStates and pushes message 0
 * three seconds ahead on each broadcast. This handler then reads only the newest state.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.DBCenter;

class AddDeviceNormalHandler extends Handler {

    final AddDeviceNormalActivity owner;

    AddDeviceNormalHandler(AddDeviceNormalActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String uid;
        String psw;
        String name;
        String role;
        switch (msg.what) {
            case 0:
                // Clearing any queued copies keeps one pending check from running after this one.
                owner.uiHandler.removeMessages(0);
                owner.dismissProgressDialog();
                if (owner.clientStates.size() > 0) {
                    // Only the most recent state counts. For example, with states [0, 1, 2] the
                    // last value is 2, which shows the password error. With [0, 2, 1] the device
                    // is saved. Any other last value does nothing.
                    if (owner.clientStates.get(owner.clientStates.size() - 1) == 2) {
                        com.prinero.auvilink.utils.ToastUtils.showToast(owner, owner.getResources().getString(R.string.psw_error));
                    } else if (owner.clientStates.get(owner.clientStates.size() - 1) == 1) {
                        uid = owner.uidEdit.getText().toString().trim();
                        name = owner.nameEdit.getText().toString().trim();
                        psw = owner.pswEdit.getText().toString().trim();
                        role = "admin";
                        // The device is stored with role "admin", a null argument and the type
                        // from appSettings, then the success screen opens.
                        DBCenter.getInstance().addDevice(name, uid, role, psw, null, owner.appSettings.getDeviceType());
                        Intent intent = new Intent(owner, AddSuccessActivity.class);
                        owner.startActivity(intent);
                    }
                }
                break;
        }


    }
}
