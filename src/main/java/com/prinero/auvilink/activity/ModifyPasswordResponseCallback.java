/*
 * Handles the change-password reply from the server.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class ModifyPasswordResponseCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final ModifyPasswordActivity activity;

    ModifyPasswordResponseCallback(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseResponse result, String reqURL) {
        if (result != null) {
            // The new password is read and trimmed before errcode is checked, but it is stored in
            // userManager only on errcode 0, just before the screen finishes.
            String password = this.activity.passwordInput.getText().toString().trim();
            if (result.errcode == 0) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.modify_success), 2000).show();
                this.activity.userManager.setPassword(password);
                this.activity.finish();
                return;
            }
            // A server rejection shows errinfo and keeps the screen open, so the user can retry; a
            // null result shows net_error instead.
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
