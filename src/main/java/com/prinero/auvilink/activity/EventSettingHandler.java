/*
 * Runs EventSettingActivity's messages. Most codes first remove their queued copies from
 * activity.handler and then call the matching refresh method, so repeated posts give one refresh.
 * Code 6 puts the SSID in msg.obj into wifiNameView. The two upgrade codes call their request
 * methods without removing copies. MSG_DEVICE_TYPE wakes the camera by deviceUuid. Unlisted codes
 * are ignored.
 */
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
		switch (msg.what){

			case EventSettingActivity.MSG_TIME_ZONE:
				activity.handler.removeMessages(EventSettingActivity.MSG_TIME_ZONE);
				activity.refreshTimeZone();
				break;

			case EventSettingActivity.MSG_VIDEO_DPI:
				activity.handler.removeMessages(EventSettingActivity.MSG_VIDEO_DPI);
				activity.refreshVideoDpi();
				break;

			case EventSettingActivity.MSG_RECORD_MODE:
				activity.handler.removeMessages(EventSettingActivity.MSG_RECORD_MODE);
				activity.refreshRecordMode();
				break;

			case EventSettingActivity.MSG_BODY_SENSITIVITY:
				activity.handler.removeMessages(EventSettingActivity.MSG_BODY_SENSITIVITY);
				activity.refreshBodySensity();
				break;

			case EventSettingActivity.MSG_MOVE_SENSITIVITY:
				activity.handler.removeMessages(EventSettingActivity.MSG_MOVE_SENSITIVITY);
				activity.refreshMoveSense();
				break;

			// msg.obj is cast to String, so a sender must put the SSID there. A non-String object
			// throws ClassCastException, and null clears the text.
			case 6: // 显示wifi名称
				String ssid = (String) msg.obj;
				activity.wifiNameView.setText(ssid);
				break;
			case EventSettingActivity.MSG_DEVICE_INFO:
				activity.handler.removeMessages(EventSettingActivity.MSG_DEVICE_INFO);
				activity.refreshDeviceInfo();
				break;
			// No removeMessages here, so each queued upgrade message makes its own request.
			case EventSettingActivity.MSG_UPGRADE:
				activity.requestUpgradeStatus();
				break;
			case EventSettingActivity.MSG_UPGRADE_STATUS:
				activity.requestStatus();
				break;
			case EventSettingActivity.MSG_DEVICE_TYPE:
				activity.handler.removeMessages(EventSettingActivity.MSG_DEVICE_TYPE);
				// Wakes the camera instead of refreshing a view.
				CameraManager.wakeUpCamera(activity.deviceUuid);  
				break;
			case EventSettingActivity.MSG_WIFI:
				activity.handler.removeMessages(EventSettingActivity.MSG_WIFI);
				activity.refreshWifi();
				break;

		}
	}
}
