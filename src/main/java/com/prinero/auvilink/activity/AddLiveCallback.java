/*
 * Handles the server's reply to adding a live item. Success shows a toast, flags the device list
 * as changed and closes the screen. A failure shows the server's errinfo, or a network-error toast
 * when there was no reply.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddLiveCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {

    final AddLiveActivity owner;

    AddLiveCallback(AddLiveActivity activity) {
        owner = activity;
    }

    @Override
    public void onResponse(BaseResponse response, String result) {
        if (response != null) {
            // On success the device list is flagged as changed, so that it reloads from the cloud
            // when this screen closes.
            if (response.errcode == 0) {
                Toast.makeText(owner, owner.getResources().getString(R.string.add_live_success), 2000).show();
                owner.prefs.setDeviceListChanged(true);
                owner.finish();
            } else {
                Toast.makeText(owner, response.errinfo, 2000).show();
            }
        } else {
            Toast.makeText(owner, owner.getResources().getString(R.string.net_error), 2000).show();
        }

        // The progress dialog is dismissed on all three paths, including failures.
        owner.dismissProgressDialog();
    }
}
