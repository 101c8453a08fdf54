/*
 * Handles the server's reply to a manual device add. On errcode 0 it saves the camera locally and
 * opens the success screen. Otherwise it shows the server's own errinfo text, or a network-error
 * toast when there was no reply.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddDeviceNormalCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {

    final AddDeviceNormalActivity owner;

    AddDeviceNormalCallback(AddDeviceNormalActivity activity) {
        owner = activity;
    }

    @Override
    public void onResponse(BaseResponse response, String result) {
        if (response != null) {
            if (response.errcode == 0) {
                // The uid, name and password are read from the edit fields when the reply arrives,
                // not when the request was sent. Text changed while waiting is what gets saved.
                String uid = owner.uidEdit.getText().toString().trim();
                String name = owner.nameEdit.getText().toString().trim();
                String psw = owner.pswEdit.getText().toString().trim();
                com.prinero.auvilink.network.CameraManager.addCamera(uid, name, psw, owner.appSettings.getDeviceType(), false, "");
                Intent intent = new Intent(owner, AddSuccessActivity.class);
                // The success screen is started without finishing this activity, so it stays on
                // the back stack.
                owner.startActivity(intent);
            } else {
                Toast.makeText(owner, response.errinfo, 2000).show();
            }
        } else {
            Toast.makeText(owner, owner.getResources().getString(R.string.net_error), 2000).show();
        }
    }
}
