/*
 * Broadcast receiver for the nearby-device add screen. A finish action closes the activity. A
 * nearby-device action builds a bean from the intent's uid and IP extras and appends it to the
 * activity's device list unless an entry with the same uid is already there. The adapter is then
 * refreshed whether or not anything was added.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinero.auvilink.bean.NearbyDeviceBean;

class AddNearbyReceiver extends BroadcastReceiver {
	final AddNearbyActivity activity;

	AddNearbyReceiver(AddNearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.auvilink.add.finish")) {
			this.activity.finish();
		} else if (intent.getAction().equals("com.auvilink.nearby.device")) {
			String deviceUuid = intent.getStringExtra("nearbyUid");
			String deviceIp = intent.getStringExtra("nearbyIp");
			NearbyDeviceBean bean = new NearbyDeviceBean();
			bean.setDeviceIp(deviceIp);
			bean.setDeviceUid(deviceUuid);
			boolean exist = false;
			if (this.activity.devices.size() > 0) {
				for (int i = 0; i < this.activity.devices.size(); i++) {
					// TextUtils.equals treats two nulls as equal, so a later broadcast that also
					// lacks a uid is treated as a duplicate.
					if (TextUtils.equals(this.activity.devices.get(i).getDeviceUid(),
							deviceUuid)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					this.activity.devices.add(bean);
				}
			} else {
				this.activity.devices.add(bean);
			}
			this.activity.nearbyAdapter.notifyDataSetChanged();
		}
	}
}
