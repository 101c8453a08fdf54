/*
 * Forwards state broadcasts to updateDeviceState with the client id, state and type, where missing
 * ints default to 0. Finishes the activity on a logout broadcast.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**正在直播设备广播接收者*/
class LiveDeviceReceiver extends BroadcastReceiver {
	final DeviceLiveListActivity activity;
	
	LiveDeviceReceiver(DeviceLiveListActivity activity){
		this.activity=activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.auvilink.updateState") ){
			activity.updateDeviceState(
					intent.getStringExtra("clientStrId"),
					intent.getIntExtra("clientState", 0),
					intent.getIntExtra("clientType", 0));
		}

		if(intent.getAction().equals("com.auvilink.loginout") ){
			activity.finish();
		}

	}

}
