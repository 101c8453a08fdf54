package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;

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
		LiveDeviceBean selectedDevice = (LiveDeviceBean) ((Adapter) parent.getAdapter()).getItem(position);
		// sdkVersion is set from this device's server before the camera is registered. It is
		// registered with type "0", not shared and no sharer.
		CameraManager.sdkVersion =selectedDevice.getP2pserver_ip()+"-"+selectedDevice.getP2pserver_port();
		CameraManager.addCamera(selectedDevice.getDevice_id(), selectedDevice.getTitle(), selectedDevice.getDevice_pass(), "0",false,"");
		DrawerManager.getInstance().setChannelId(0, selectedDevice.getDevice_id());
		intent = new Intent(activity,  VideoPlayActivity.class);
		Bundle bundle = new Bundle();
		// Extras use the keys deviceUid, deviceName and deviceType, with the type "0" matching the
		// registration.
		bundle.putString("deviceUid", selectedDevice.getDevice_id());
		bundle.putString("deviceName", selectedDevice.getTitle());
		bundle.putString("deviceType", "0");
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
