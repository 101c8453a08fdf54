/*
 * Handles the reply to an unshare request: on success it queues the push command and the unfollow
 * notice, then drops the row locally instead of reloading the list.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.SharedUnShareResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class UnshareCallback implements HttpRequestAsyncTask.ResponseCallback<SharedUnShareResponse> {

	final ShareActivity activity;

	UnshareCallback(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(SharedUnShareResponse result, String method) {
		if (result != null) {
			if (result.errcode == 0) {
				activity.selectedDevice = result.sharedDevice;
				// Handler messages run in order: 0 starts the push connect carrying this command,
				// then MSG_UNFOLLOW_NOTICE sends the 107 notice.
				activity.pushCommand = 104;
				activity.messageHandler.sendEmptyMessage(0);
				activity.messageHandler
						.sendEmptyMessage(ShareActivity.MSG_UNFOLLOW_NOTICE);
				// selectedPosition comes from DeleteMenuItemClickListener; deviceAdapter exists
				// only if the list was nonempty when it was loaded, which a swiped row implies.
				activity.sharedDevices.remove(activity.selectedPosition);
				activity.deviceAdapter.notifyDataSetChanged();
			} else {
				// A nonzero errcode shows errinfo and keeps the row.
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
