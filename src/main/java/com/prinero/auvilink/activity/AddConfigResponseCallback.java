/*
 * Handles the server reply to AddConfigActivity's add request by reading errinfo. An "ok" reply
 * opens AddSuccessActivity and closes the activity. Any other non-null reply leads to the confirm
 * dialog. A null reply shows the network error text.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddConfigResponseCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final AddConfigActivity activity;

    AddConfigResponseCallback(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public void onResponse(BaseResponse data, String error) {
        if (data != null) {
            // Success here is judged by errinfo equal to "ok", ignoring case, not by errcode.
            // Otherwise user_id is kept in userId for the confirm dialog.
            if (data.errinfo.equalsIgnoreCase("ok")) {
                Intent intent2 = new Intent(this.activity, AddSuccessActivity.class);
                this.activity.startActivity(intent2);
                // addSucceeded is set after the success screen is started and before finish(), so
                // it is already true while the activity is closing.
                this.activity.addSucceeded = true;
                this.activity.finish();
                return;
            }
            this.activity.userId = data.user_id;
            this.activity.showConfirmDialog();
            return;
        }
        // Only a null reply counts as a network error here; the error string passed in is not
        // shown to the user.
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
