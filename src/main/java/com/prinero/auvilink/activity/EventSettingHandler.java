package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.network.CameraManager;

/**EventSettingActivity 的 handler*/
class EventSettingHandler extends Handler {
	final EventSettingActivity activity;          
	
	EventSettingHandler(	EventSettingActivity activity){
		this.activity=activity;
	}
	@Override                    
	public void handleMessage(Message msg) {
		// Most cases remove queued copies of their own code first, so a burst gives one refresh.
		switch (msg.what){

			case 1:
				activity.handler.removeMessages(1);
				activity.refreshTimeZone();
				break;

			case 2:
				activity.handler.removeMessages(2);
				activity.refreshVideoDpi();
				break;

			case 3:
				activity.handler.removeMessages(3);
				activity.refreshRecordMode();
				break;

			case 4:
				activity.handler.removeMessages(4);
				activity.refreshBodySensity();
				break;

			case 5:
				activity.handler.removeMessages(5);
				activity.refreshMoveSense();
				break;

			case 6: // 显示wifi名称
				// msg.obj must be the SSID string.
				String ssid = (String) msg.obj;
				activity.wifiNameView.setText(ssid);
				break;
			case 7:
				activity.handler.removeMessages(7);
				activity.refreshDeviceInfo();
				break;
			case 10:
				// Unlike the others, 10 leaves queued duplicates in place.
				activity.requestUpgradeStatus();
				break;
			case 11:
				activity.requestStatus();
				break;
			case 12:
				activity.handler.removeMessages(12);
				// Requests status for this device.
				CameraManager.wakeUpCamera(activity.deviceUuid);  
				break;
			case 9:
				activity.handler.removeMessages(9);
				activity.refreshWifi();
				break;

		}
	}
}
