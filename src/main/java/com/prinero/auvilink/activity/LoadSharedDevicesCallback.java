/*
 * Fills ShareActivity's list from the shared-devices response; a null response means the request
 * failed and shows a network-error toast.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.adapter.SharedDeviceAdapter;
import com.prinero.auvilink.bean.SharedDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class LoadSharedDevicesCallback implements
		HttpRequestAsyncTask.ResponseCallback<SharedDeviceResponse> {

	final ShareActivity activity;

	LoadSharedDevicesCallback(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(SharedDeviceResponse result, String method) {
		if (result != null) {
			if (result.errcode == 0) {
				activity.sharedDevices = result.sharedDevices;
				// An empty list replaces sharedDevices but leaves any earlier adapter in place,
				// and a nonzero errcode changes nothing at all.
				if (activity.sharedDevices.size() > 0) {
					activity.deviceAdapter = new SharedDeviceAdapter(
							activity, activity.sharedDevices);
					activity.sharedListView
							.setAdapter(activity.deviceAdapter);
				}
			}
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.net_error),
					2000).show();
		}
	}
}
