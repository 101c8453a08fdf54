/*
 * Handles the server reply to a share request: on success it records the shared device and user,
 * may start a push notification, confirms with a toast and reloads the list.
 */
package com.prinero.auvilink.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.prinero.auvilink.bean.SharedUnShareResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class ShareCallback implements HttpRequestAsyncTask.ResponseCallback<SharedUnShareResponse> {

	final ShareActivity activity;

	ShareCallback(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(SharedUnShareResponse result, String method) {
		if (result != null) {
			// A nonzero errcode shows the server's errinfo text instead, and a null reply means
			// the request itself failed.
			if (result.errcode == 0) {
				activity.selectedDevice = result.sharedDevice;
				activity.targetUserId = result.user_id;
				// The push connect only starts when the reply carries a user id, because
				// ShareConnectThread sends targetUserId as its payload.
				if(!TextUtils.isEmpty(activity.targetUserId)){
					// Set before the message is sent because ShareConnectThread reads pushCommand
					// only when it runs.
					activity.pushCommand = 103;
	                activity.messageHandler.sendEmptyMessage(0);
				}
				Toast.makeText(
						activity,
						activity.getResources()
								.getString(R.string.share_success),
						2000).show();
				// Reloads the list from the server rather than editing sharedDevices locally.
				activity.fetchSharedDevices();
			} else {
				Toast.makeText(
						activity,
						result.errinfo,
						2000).show();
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
