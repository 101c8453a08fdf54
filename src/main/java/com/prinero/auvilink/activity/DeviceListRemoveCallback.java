/*
 * Handles the server's reply to removing a device. Success shows a removal toast, marks the
 * session's device list as changed and calls the activity's onResume directly to reload. An error
 * code shows the server's text, and a null reply shows the network error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class DeviceListRemoveCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final DeviceListActivity activity;

    DeviceListRemoveCallback(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public void onResponse(BaseResponse response, String info) {
        if (response != null) {
            if (response.errcode == 0) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.toast_remove_success), 2000).show();
                this.activity.userSession.setDeviceListChanged(true);
                this.activity.onResume();
                return;
            }
            Toast.makeText(this.activity, response.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
