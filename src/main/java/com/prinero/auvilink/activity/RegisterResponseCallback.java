/*
 * Handles the registration reply. A server error shows errinfo and a null result shows net_error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.RegisterResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class RegisterResponseCallback implements HttpRequestAsyncTask.ResponseCallback<RegisterResponse> {
    final RegisterActivity activity;

    RegisterResponseCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RegisterResponse result, String reqURL) {
        if (result != null) {
            // The password is read before errcode is checked but is used only on success.
            String password = this.activity.passwordInput.getText().toString().trim();
            if (result.errcode == 0) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.register_login), 2000).show();
                String name = this.activity.usernameInput.getText().toString().trim();
                // On errcode 0 the same trimmed username and password, along with the activity's
                // accountType, go to loginAfterRegister, so the new account logs in next.
                this.activity.loginAfterRegister(name, password, this.activity.accountType);
                return;
            }
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
