/*
 * Receives broadcasts for the manual-add screen. It closes the screen when the add flow finishes,
 * and it records connection states reported for the uid being typed.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AddDeviceNormalReceiver extends BroadcastReceiver {

    final AddDeviceNormalActivity owner;

    AddDeviceNormalReceiver(AddDeviceNormalActivity activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.auvilink.add.finish")) {
            owner.finish();
        }

        String uid;
        if (intent.getAction().equals("com.auvilink.updateState")) {
            uid = owner.uidEdit.getText().toString().trim();
            // A state is stored only when the broadcast's clientStrId matches the uid field as it
            // reads now.
            if (intent.getStringExtra("clientStrId").equals(uid)) {
                owner.clientStates.add(intent.getIntExtra("clientState", 0));
            }

            // The timer restarts on every state broadcast, even one for another uid. So the check
            // runs 3 s after the last broadcast: broadcasts at 0 s and 1 s give one check at 4 s.
            owner.uiHandler.removeMessages(0);
            owner.uiHandler.sendEmptyMessageDelayed(0, 3000L);
        }

    }
}
