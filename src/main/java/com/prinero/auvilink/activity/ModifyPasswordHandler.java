/*
 * Ends the change-password flow on what 0. The progress dialog closes, the device list opens, the
 * login_self toast shows and this activity finishes. Any other what does nothing.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

class ModifyPasswordHandler extends Handler {
    final ModifyPasswordActivity activity;

    ModifyPasswordHandler(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.dismissProgressDialog();
                this.activity.startActivity(new Intent(this.activity, DeviceListActivity.class));
                ToastUtils.show(this.activity, this.activity.getResources().getString(R.string.login_self));
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
