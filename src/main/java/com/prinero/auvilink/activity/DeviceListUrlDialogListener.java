/*
 * Dialog button listener that closes the dialog, then starts the update download when the activity
 * holds an update URL, or shows a no-URL toast when the URL is null or empty.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

class DeviceListUrlDialogListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;

	DeviceListUrlDialogListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (TextUtils.isEmpty(this.activity.updateUrl)) {
			ToastUtils.showToast(this.activity, this.activity.getResources()
					.getString(R.string.none_url));
		} else {
			this.activity.downloadUpdate();
		}
	}
}
