/*
 * Handles the reply that lists a device's shares. On success the list replaces the activity's
 * sharedDevices. If the list has entries, the activity unshares and deletes; otherwise the
 * selected device becomes the pending device. An error code shows the server's text, and a null
 * reply shows the network error.
 */
package com.prinero.auvilink.activity;

import android.util.Log;
import android.widget.Toast;

import com.prinero.auvilink.bean.SharedDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class DeviceListSharedCallback implements HttpRequestAsyncTask.ResponseCallback<SharedDeviceResponse> {
    final DeviceListActivity activity;

    DeviceListSharedCallback(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public void onResponse(SharedDeviceResponse response, String info) {
        if (response != null) {
            if (response.errcode == 0) {
                this.activity.sharedDevices = response.sharedDevices;
                Log.d("shareTcp", "sharedDevices.size():" + this.activity.sharedDevices.size());
                // An empty list takes the pending-device path; a null list throws a
                // NullPointerException at the size call above.
                if (this.activity.sharedDevices.size() > 0) {
                    this.activity.unshareAndDelete();
                    return;
                } else {
                    this.activity.setPendingDevice(this.activity.selectedDevice);
                    return;
                }
            }
            Toast.makeText(this.activity, response.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
