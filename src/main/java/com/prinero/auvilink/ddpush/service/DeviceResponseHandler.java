/*
 * Handles the device-list reply that OnlineService requests after a visitor event. It finds the
 * entry whose id equals the service's deviceId field, registers that device with CameraManager and
 * opens BellCallActivity with a DeviceInfo built from the stored camera. Nothing happens when the
 * reply is null, errcode is non-zero, the list is empty or no entry matches.
 */
package com.prinero.auvilink.ddpush.service;

import android.content.Intent;

import com.prinero.auvilink.activity.BellCallActivity;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;

import java.util.List;

class DeviceResponseHandler implements HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> {
	final OnlineService owner;

	DeviceResponseHandler(OnlineService service) {
		owner = service;
	}

	@Override
	public void onResponse(HttpDeviceResponse resp, String type) {
		if (resp != null && resp.errcode == 0) {
			List<HttpDeviceBean> deviceList = resp.deviceBeans;
			if (deviceList != null && deviceList.size() > 0) {
				for (int i = 0; i < deviceList.size(); i++) {
					HttpDeviceBean deviceBean = deviceList.get(i);
					if (deviceBean.getDevice_id().equals(owner.deviceId)) {
						deviceBean.setUserName(owner.settings.getUserName());
						CameraManager.p2pServer = deviceBean.getP2pserver_ip() + "-"
								+ deviceBean.getP2pserver_port();

						CameraManager.addCamera(deviceBean.getDevice_id(),
								deviceBean.getDevice_name(), deviceBean.getDevice_pass(),
								deviceBean.getDeviceType(), deviceBean.getShare(),
								deviceBean.getShared_by());

						// live_broadcast and the push server IP are kept on the camera as its
						// version and serial; toDeviceInfo reads them back into live_broadcast and
						// pushIp.
						CameraManager.findCamera(deviceBean.getDevice_id()).setDeviceVersion(
								deviceBean.getLive_broadcast());
						CameraManager.findCamera(deviceBean.getDevice_id()).setSerial(
								deviceBean.getPushserver_ip());

						Intent intent = new Intent(owner.getBaseContext(), BellCallActivity.class);
						// NEW_TASK is needed because the activity is started from a service
						// context rather than an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putExtra("deviceInfo",
								owner.toDeviceInfo(CameraManager.findCamera(owner.deviceId)));
						owner.getApplication().startActivity(intent);
					}
				}
			} 

		}
	}

}
