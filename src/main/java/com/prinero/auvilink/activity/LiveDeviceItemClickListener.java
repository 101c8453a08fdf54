package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.prefs.PreferenceStore;

/**
 * Opens live playback for the tapped device.
 */
class LiveDeviceItemClickListener implements AdapterView.OnItemClickListener{
	final DeviceLiveListActivity activity;
	
	LiveDeviceItemClickListener(DeviceLiveListActivity activity){
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		LiveDeviceBean selectedDevice = (LiveDeviceBean) parent.getAdapter().getItem(position);
		// p2pServer is set from this device's server before the camera is registered. It is
		// registered with type "0", not shared and no sharer; the device list, which shows the
		// registered cameras, reloads the account's own when it comes back.
		CameraManager.p2pServer =selectedDevice.getP2pserver_ip()+"-"+selectedDevice.getP2pserver_port();
		CameraManager.addCamera(selectedDevice.getDevice_id(), selectedDevice.getTitle(), selectedDevice.getDevice_pass(), "0",false,"");
		PreferenceStore.getInstance(activity).setDeviceListChanged(true);
		DrawerManager.getInstance().setChannelId(0, selectedDevice.getDevice_id());
		intent = new Intent(activity,  VideoPlayActivity.class);
		// The player reads the device under "deviceInfo", with the type "0" matching the
		// registration.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setStrUUID(selectedDevice.getDevice_id());
		deviceInfo.setStrCameraName(selectedDevice.getTitle());
		deviceInfo.setDeviceType("0");
		intent.putExtra("deviceInfo", deviceInfo);
		activity.startActivity(intent);
	}
}
