/*
 * Calls saveDeviceListInfo off the UI thread, passing the activity's deviceListInfo as read when
 * run starts.
 */
package com.prinero.auvilink.activity;

/**设备信息上传线程*/
class DeviceListInfoUploader extends Thread{
	final DeviceListHandler handler;
	
	DeviceListInfoUploader(DeviceListHandler handler){
		this.handler=handler;
	}

	@Override
	public void run() {
		handler.activity.saveDeviceListInfo(handler.activity.deviceListInfo);
	}
}
