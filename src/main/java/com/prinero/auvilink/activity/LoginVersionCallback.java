/*
 * Checks the version reply on the login screen. A null result shows net_error through showToast, a
 * non-zero errcode shows errinfo, and errcode 0 compares versions and may offer an update.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.VerResponse;
import com.prinero.auvilink.bean.VersionBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.utils.AppUtils;

class LoginVersionCallback implements HttpRequestAsyncTask.ResponseCallback<VerResponse> {
    final LoginActivity activity;

    LoginVersionCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(VerResponse result, String reqURL) {
        if (result != null) {
            if (result.errcode == 0) {
                VersionBean versionBean = result.versionBean;
                // ver is the app's current versionCode (as VersionCheckCallback reads it); an
                // installed versionCode other than it is offered the update.
                if (!String.valueOf(AppUtils.getVersionCode(this.activity)).equals(versionBean.getVer())) {
                    // updateUrl must be set before showUpdateDialog, because
                    // LoginUpdateDialogListener reads it from the activity when a button is
                    // pressed.
                    this.activity.updateUrl = versionBean.getUrl();
                    this.activity.showUpdateDialog();
                    return;
                }
                // Matching versions end silently, with no toast.
                return;
            }
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        this.activity.showToast(this.activity.getResources().getString(R.string.net_error));
    }
}
