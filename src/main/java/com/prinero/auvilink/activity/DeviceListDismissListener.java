/*
 * Dialog button listener that only dismisses the dialog it was clicked in; the held activity is
 * not used.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class DeviceListDismissListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;

	DeviceListDismissListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
