/*
 * Handles the login request's reply. A null result shows net_error, errcode 0 saves the session
 * and moves to the device list, and any other code shows the server's errinfo. The progress dialog
 * is dismissed at the end of every path.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.LoginBean;
import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.common.util.ActivityLauncher;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class LoginResponseCallback implements HttpRequestAsyncTask.ResponseCallback<LoginResponse> {
    final LoginActivity activity;

    LoginResponseCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LoginResponse result, String url) {
        if (result != null) {
            if (result.errcode == 0) {
                LoginBean loginBean = result.loginBean;
                // Name and password are read from the fields when the reply arrives, trimmed, and
                // saved together with the returned loginBean.
                String name = this.activity.usernameEdit.getText().toString().trim();
                String pwd = this.activity.passwordEdit.getText().toString().trim();
                this.activity.saveLoginInfo(loginBean, name, pwd);
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.login_success), 2000).show();
                Intent intent = new Intent(this.activity, DeviceListActivity.class);
                // If the device list is already on top, its static instance is finished first, so
                // the one started below does not sit above an old copy.
                if (ActivityLauncher.isTopClass(this.activity, DeviceListActivity.class.getName())) {
                    DeviceListActivity.instance.finish();
                }
                this.activity.startActivity(intent);
                this.activity.finish();
            } else {
                Toast.makeText(this.activity, result.errinfo, 2000).show();
            }
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
        }
        this.activity.dismissProgressDialog();
    }
}
