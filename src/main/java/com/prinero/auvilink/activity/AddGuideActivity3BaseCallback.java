/*
 * Handles the reply that completes a guided add. On errcode 0 it opens the success screen and sets
 * addSucceeded, which halts the countdown. It then notifies whichever push servers the earlier add
 * reply supplied, sending the device push server before the other one. On failure it shows the
 * server's errinfo, or a network-error toast when there was no reply.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddGuideActivity3BaseCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {

    final AddGuideActivity3 owner;

    AddGuideActivity3BaseCallback(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onResponse(BaseResponse response, String result) {
        if (response != null) {
            if (response.errcode == 0) {
                Intent intent = new Intent(owner, AddSuccessActivity.class);
                owner.startActivity(intent);
                owner.addSucceeded = true;
                // protocolFlag is set just before each connect. When both addresses are present,
                // devicePushServerIp is used first, and the flag ends as 105.
                if (!TextUtils.isEmpty(owner.devicePushServerIp)) {
                    owner.protocolFlag = 107;
                    owner.connectServer(owner.devicePushServerIp);
                }

                // connectAndFinish is reached only when pushServerIp is non-empty. With only
                // devicePushServerIp set, that server is contacted and this path is skipped.
                if (!TextUtils.isEmpty(owner.pushServerIp)) {
                    owner.protocolFlag = 105;
                    owner.connectAndFinish(owner.pushServerIp);
                }
            } else {
                Toast.makeText(owner, response.errinfo, 2000).show();
            }
        } else {
            Toast.makeText(owner, owner.getResources().getString(R.string.net_error), 2000).show();
        }

    }
}
