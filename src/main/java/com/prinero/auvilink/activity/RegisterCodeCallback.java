/*
 * Handles the reply to a verification code request on the register screen. A server error shows
 * errinfo and a null result shows net_error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class RegisterCodeCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final RegisterActivity activity;

    RegisterCodeCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseResponse result, String url) {
        if (result != null) {
            if (result.errcode == 0) {
                String name = this.activity.usernameInput.getText().toString().trim();
                // On success the trimmed username field is stored with setCodePhoneNum. The field
                // is read when the reply arrives, so any edit made in the meantime is what gets
                // stored.
                this.activity.userManager.setCodePhoneNum(name);
                return;
            }
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
