/*
 * Handles the login that follows a successful registration.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.LoginBean;
import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class RegisterLoginCallback implements HttpRequestAsyncTask.ResponseCallback<LoginResponse> {
    final RegisterActivity activity;

    RegisterLoginCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LoginResponse result, String reqURL) {
        if (result != null) {
            if (result.errcode == 0) {
                // On errcode 0 the returned loginBean and the trimmed fields are saved before
                // DeviceListActivity starts. A com.auvilink.login.success broadcast follows, and
                // this activity is not finished here.
                LoginBean loginBean = result.loginBean;
                String name = this.activity.usernameInput.getText().toString().trim();
                String pwd = this.activity.passwordInput.getText().toString().trim();
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this.activity, DeviceListActivity.class);
                this.activity.saveLoginInfo(loginBean, name, pwd);
                this.activity.startActivity(intent);
                this.activity.sendBroadcast(new Intent("com.auvilink.login.success"));
                return;
            }
            // A server error shows errinfo in a short toast, and a null result shows net_error.
            Toast.makeText(this.activity, result.errinfo, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
