/*
 * Dialog button listener that asks the device-list activity to remove the live entry for the
 * selected device's UUID.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;

class DeviceListConfirmListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;

	DeviceListConfirmListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.requestRemoveLive(this.activity.selectedDevice
				.getStrUUID());
	}
}
