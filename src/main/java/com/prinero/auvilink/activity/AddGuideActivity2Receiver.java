/*
 * Collects devices announced by "com.auvilink.nearby.device" broadcasts into the activity's
 * nearbyDevices list, and shows the first one. It also closes the screen on the add-flow finish
 * broadcast. Entries are unique by uid, and a repeated uid is dropped, not updated. The on-screen
 * uid always comes from the first entry, so later devices are stored without changing what is
 * shown.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.prinero.auvilink.bean.NearbyDeviceBean;

class AddGuideActivity2Receiver extends BroadcastReceiver {

    final AddGuideActivity2 owner;

    AddGuideActivity2Receiver(AddGuideActivity2 activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.auvilink.add.finish")) {
            owner.finish();
        } else if (intent.getAction().equals("com.auvilink.nearby.device")) {
            String nearbyUid = intent.getStringExtra("nearbyUid");
            String nearbyIp = intent.getStringExtra("nearbyIp");
            NearbyDeviceBean bean = new NearbyDeviceBean();
            bean.setDeviceIp(nearbyIp);
            bean.setDeviceUid(nearbyUid);
            // The uid check uses TextUtils.equals, which treats two null uids as equal. A second
            // announcement with no uid is therefore also dropped.
            if (owner.nearbyDevices.size() > 0) {
                boolean found = false;

                for (int i = 0; i < owner.nearbyDevices.size(); ++i) {
                    if (TextUtils.equals(owner.nearbyDevices.get(i).getDeviceUid(), nearbyUid)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    owner.nearbyDevices.add(bean);
                }
            } else {
                owner.nearbyDevices.add(bean);
            }

            String firstUid = owner.nearbyDevices.get(0).getDeviceUid();
            // An empty first uid hides the device row and keeps the progress dialog up. A
            // non-empty one dismisses the dialog and shows that uid.
            if (TextUtils.isEmpty(firstUid)) {
                owner.deviceLayout.setVisibility(View.GONE);
            } else {
                owner.dismissProgressDialog();
                owner.deviceLayout.setVisibility(View.VISIBLE);
                owner.uidView.setText(firstUid);
            }
        }

    }
}
