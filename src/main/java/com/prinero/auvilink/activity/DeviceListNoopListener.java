/*
 * Dialog button listener whose click does nothing; the held activity is unused.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class DeviceListNoopListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;

	DeviceListNoopListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
