/*
 * Handles the reply to a verification code request on the recover-password screen. Success shows
 * nothing; a non-zero errcode shows the server's errinfo.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class RecoverPasswordCodeCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final RecoverPasswordActivity activity;

    RecoverPasswordCodeCallback(RecoverPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseResponse result, String reqURL) {
        // The null check comes first, so errcode is never read from a missing reply, which shows
        // net_error instead.
        if (result != null) {
            if (result.errcode != 0) {
                Toast.makeText(this.activity, result.errinfo, 2000).show();
                return;
            }
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
