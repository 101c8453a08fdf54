/*
 * Receives broadcasts for the device list screen. A state update is passed to onDeviceStatus with
 * the client id, state and type, and pendingUpdate is set from the state. A logout finishes the
 * activity. A connectivity change calls broadcastReset and shows a toast. Each action is tested
 * separately.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinero.auvilink.utils.ToastUtils;

/**设备列表广播接收者*/
class DeviceListReceiver extends BroadcastReceiver {
	final DeviceListActivity activity;         
		
		DeviceListReceiver(DeviceListActivity act) {
			activity=act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.auvilink.updateState")) {

				activity.onDeviceStatus(
						intent.getStringExtra("clientStrId"),
						intent.getIntExtra("clientState", 0),
						intent.getIntExtra("clientType", 0));
				// A missing clientState defaults to 0, so pendingUpdate is true only for an
				// explicit state of 1.
				if(intent.getIntExtra("clientState", 0)==1){
					activity.pendingUpdate=true;
				}else {
					activity.pendingUpdate=false;
				}

			}

			if (intent.getAction().equals("com.auvilink.loginout")) {
				activity.finish();
			}
			if (intent.getAction().equals(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (reason.equals("homekey")) {
					}
					if (reason.equals("recentapps")) {
					}
				}
			}
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
				activity.broadcastReset();
				ToastUtils.showToast(activity, "网络改变");
				Log.d("xm3", "网络改变");
			}
		}

	}
