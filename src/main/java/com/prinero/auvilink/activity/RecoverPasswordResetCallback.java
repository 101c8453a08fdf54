/*
 * Handles the password reset reply. A server error shows errinfo and a null result shows
 * net_error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.RegisterBean;
import com.prinero.auvilink.bean.RegisterResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class RecoverPasswordResetCallback implements HttpRequestAsyncTask.ResponseCallback<RegisterResponse> {
    final RecoverPasswordActivity activity;

    RecoverPasswordResetCallback(RecoverPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RegisterResponse result, String reqURL) {
        if (result != null) {
            // registerBean is taken before errcode is checked but is dereferenced only on errcode
            // 0, where its user id is stored.
            RegisterBean registerBean = result.registerBean;
            String userName = this.activity.usernameInput.getText().toString().trim();
            String password = this.activity.passwordInput.getText().toString().trim();
            if (result.errcode == 0) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.modify_success), 2000).show();
                // Username, user id and trimmed password are saved together before the screen
                // finishes, so userManager holds the account that was just reset.
                this.activity.userManager.setUsername(userName);
                this.activity.userManager.setUserId(registerBean.getUser_id());
                this.activity.userManager.setPassword(password);
                this.activity.finish();
                return;
            }
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
