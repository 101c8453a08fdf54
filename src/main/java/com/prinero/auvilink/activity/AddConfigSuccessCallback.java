/*
 * Handles a server reply for AddConfigActivity by reading errcode rather than errinfo. An errcode
 * of 0 opens AddSuccessActivity, sets addSucceeded and hands over to connectAndFinish. Any other
 * code shows the reply's errinfo as a toast, and a null reply shows the network error string.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddConfigSuccessCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final AddConfigActivity activity;

    AddConfigSuccessCallback(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onResponse(BaseResponse result, String error) {
        if (result != null) {
            // errcode 0 means success; any other code shows errinfo. addSucceeded is set before the
            // activity tells the push server and finishes.
            if (result.errcode == 0) {
                Intent intent3 = new Intent(this.activity, AddSuccessActivity.class);
                this.activity.startActivity(intent3);
                this.activity.addSucceeded = true;
                this.activity.connectAndFinish();
                return;
            }
            // errinfo is shown exactly as the server sent it, so its wording comes from the reply
            // and not from the app's resources.
            Toast.makeText(this.activity, result.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
