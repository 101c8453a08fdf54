/*
 * Handles the server's reply to a voice-guided device add and moves the owning screen on. A reply
 * whose errinfo is "ok" opens the success screen and closes this one. Any other reply saves the
 * push-server details from the reply, then asks the user to confirm. No reply at all shows a
 * network-error toast.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.AddDeviceBean;
import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddByVoiceActivity2Callback implements HttpRequestAsyncTask.ResponseCallback<AddDeviceResponse> {

    final AddByVoiceActivity2 owner;

    AddByVoiceActivity2Callback(AddByVoiceActivity2 activity) {
        owner = activity;
    }

    @Override
    public void onResponse(AddDeviceResponse response, String result) {
        if (response != null) {
            AddDeviceBean addDeviceBean = response.addDeviceBean;
            // The match ignores case, so "OK" and "ok" both count as success. Setting addSucceeded
            // before finish lets the activity tell a successful close apart from other closes.
            if (response.errinfo.equalsIgnoreCase("ok")) {
                Intent intent = new Intent(owner, AddSuccessActivity.class);
                owner.startActivity(intent);
                owner.addSucceeded = true;
                owner.finish();
            } else {
                // These four fields are written before showConfirmDialog so that the dialog's
                // follow-up actions can use them.
                owner.userId = addDeviceBean.getUser_id();
                owner.pushServerIp = addDeviceBean.getPushserver_ip();
                owner.serverPort = addDeviceBean.getPush_port();
                owner.devicePushServerIp = addDeviceBean.getDevice_pushserver_ip();
                owner.showConfirmDialog();
            }
        } else {
            Toast.makeText(owner, owner.getResources().getString(R.string.net_error), 2000).show();
        }

    }
}
