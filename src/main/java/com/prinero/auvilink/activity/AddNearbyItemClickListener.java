/*
 * Opens the manual add screen for a tapped nearby device. The device's uid is passed under
 * "deviceUid", and the adapter looks up the device by the row position.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prinero.auvilink.bean.NearbyDeviceBean;

class AddNearbyItemClickListener implements AdapterView.OnItemClickListener {

    final AddNearbyActivity owner;

    AddNearbyItemClickListener(AddNearbyActivity activity) {
        owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NearbyDeviceBean bean = owner.nearbyAdapter.getDevice(position);
        Intent intent = new Intent(owner, AddDeviceNormalActivity.class);
        intent.putExtra("deviceUid", bean.getDeviceUid());
        owner.startActivity(intent);
    }
}
