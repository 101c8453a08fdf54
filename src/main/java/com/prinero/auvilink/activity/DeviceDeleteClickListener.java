/*
 * Handles the confirm button of the delete-device dialog. Logged out, the selected device is
 * removed from CameraManager, DBCenter, its cached images in lastImgDb, the adapter and
 * httpDevices. Logged in, a shared device goes to setPendingDevice and an own device's id to
 * requestSharedDevices. Either way, a visible blur panel is then hidden.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;
import android.view.View;

import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DBCenter;

/**删除设备对话框的点击事件*/
class DeviceDeleteClickListener implements DialogInterface.OnClickListener{
	final DeviceListActivity activity;
	
	DeviceDeleteClickListener(DeviceListActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if(!activity.userSession.isLogin()){
			String devId = activity.selectedDevice.strUUID;
			CameraManager.deleteCamera(devId);
			DBCenter.getInstance().deleteDevice(devId);
			try {
				// A DbException here is only printed, so the adapter and list cleanup below still
				// runs.
				activity.lastImgDb.delete(HttpDeviceImageBean.class,
						com.lidroid.xutils.db.sqlite.WhereBuilder.b(
								"deviceId", "==", devId));
			} catch (com.lidroid.xutils.exception.DbException e) {
				e.printStackTrace();
			}
			activity.adapter.removeDevice(devId);
			// Only the first entry with this id is removed. The break stops the loop right after
			// remove(i), so the index shift never skips a later element.
			for(int i=0;i<activity.httpDevices.size();i++){
				if(activity.httpDevices.get(i).getDevice_id().equals(devId)){
					activity.httpDevices.remove(i);
					break;
				}
			}
			activity.adapter.notifyDataSetChanged();
		}else{
			if(activity.selectedDevice.isShare){
				activity.setPendingDevice(activity.selectedDevice);
			}else {
				String devId = activity.selectedDevice.getStrUUID();            
				activity.requestSharedDevices(devId);
			}
		}
		// The panel hides 300 ms later.
		if(activity.blurLayout.getVisibility()==View.VISIBLE){
			activity.uiHandler.sendEmptyMessageDelayed(DeviceListActivity.MSG_HIDE_PANEL, 300);
		}
	}
}
