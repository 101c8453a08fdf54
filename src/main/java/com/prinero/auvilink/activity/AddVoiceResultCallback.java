/*
 * Handles the server reply to AddByVoiceActivity2's add request. On errcode 0 it opens
 * AddSuccessActivity and sets addSucceeded. It then starts a server add through devicePushServerIp
 * and a local add through pushServerIp, each only if that address is set, and finishes the
 * activity. Other codes show errinfo, and a null reply shows the network error text.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddVoiceResultCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final AddByVoiceActivity2 activity;

    AddVoiceResultCallback(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public void onResponse(BaseResponse newResult, String error) {
        if (newResult != null) {
            if (newResult.errcode == 0) {
                Intent intent2 = new Intent(this.activity, AddSuccessActivity.class);
                this.activity.startActivity(intent2);
                // Setting addSucceeded stops CountdownHandler, which does nothing once this flag is
                // true.
                this.activity.addSucceeded = true;
                // If both ids are set, both adds start. The local add runs last, so protocolFlag
                // ends at 105.
                if (!TextUtils.isEmpty(this.activity.devicePushServerIp)) {
                    // protocolFlag is written just before each start call, so 107 is in place when
                    // the server add starts and 105 when the local add starts.
                    this.activity.protocolFlag = 107;
                    this.activity.startServerAdd(this.activity.devicePushServerIp);
                }
                if (!TextUtils.isEmpty(this.activity.pushServerIp)) {
                    this.activity.protocolFlag = 105;
                    this.activity.startLocalAdd(this.activity.pushServerIp);
                }
                // finish() runs whether or not either address was set, so a success with neither
                // address still closes the screen.
                this.activity.finish();
                return;
            }
            // A non-zero errcode leaves the activity open and shows the server's errinfo text as a
            // toast.
            Toast.makeText(this.activity, newResult.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
