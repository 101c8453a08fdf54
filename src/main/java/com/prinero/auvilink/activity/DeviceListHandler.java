/*
 * Runs the device list screen's messages on the handler's thread. Each code calls the matching
 * activity method. Update, status and upload messages first drop their own queued copies, so a
 * burst of them is handled once. MSG_UPDATE_DEVICES can re-register push and post
 * MSG_UPLOAD_LIST_INFO. That message builds deviceListInfo and hands the save to a background
 * thread.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.DeviceListInfoBean;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

 /**deviceListActivity的handler*/
class DeviceListHandler extends Handler {  

	final DeviceListActivity activity;

	DeviceListHandler(DeviceListActivity activity){
		this.activity=activity;
	}


	@Override                    
	public void handleMessage(Message msg) {
		Intent intent;
		switch (msg.what){                     
			case DeviceListActivity.MSG_VIDEO_REPLAY: // 录像回放
				activity.openVideoReplay();
				break;

			case DeviceListActivity.MSG_HIDE_PANEL: // 隐藏面板
				activity.hidePanel();
				break;

			case DeviceListActivity.MSG_EVENT_SETTING: // 事件设置
				if(activity.selectedDevice!=null&&!TextUtils.isEmpty(activity.selectedDevice.strUUID) ){
					intent=new Intent(activity,EventSettingActivity.class);
					intent.putExtra("deviceInfo", activity.selectedDevice);
					activity.startActivity(intent);
				}
				break;

			case DeviceListActivity.MSG_UPDATE_DEVICES: // 更新设备
				// Dropping the queued copies means several posts made before this runs give one
				// registration pass, not many.
				activity.uiHandler.removeMessages(DeviceListActivity.MSG_UPDATE_DEVICES);
				// A pending refresh flag registers push and clears the flag, but does not upload
				// the list.
				if(activity.userSession.isNeedRefresh()){
					activity.startPushRegister();
					activity.userSession.setNeedRefresh(false);
				}else if(!((activity.httpDevices.size()==activity.getDevicelistNum())&&activity.isAllDevicesInList())){
					activity.startPushRegister();
					activity.uiHandler.sendEmptyMessage(DeviceListActivity.MSG_UPLOAD_LIST_INFO);
				}
				break;
			case DeviceListActivity.MSG_SHOW_STATUS: // 刷新各设备的状态
				activity.uiHandler.removeMessages(DeviceListActivity.MSG_SHOW_STATUS);
				// Null entries are skipped. Each other entry's grid item is updated with codes 3,
				// 1, 0, 2 in that order.
				for (int i = 0; i < activity.deviceInfos.size(); i++) {
					DeviceInfo item= activity.deviceInfos.get(i);
					if(item!=null){
						activity.updateGridItem(i, 3);
						activity.updateGridItem(i, 1);
						activity.updateGridItem(i, 0);
						activity.updateGridItem(i, 2);
					}
				}
				break;
			case DeviceListActivity.MSG_DEVICE_UNBOUND:
				activity.refreshDeviceList();
				ToastUtils.showToast(activity,activity.getResources().getString(R.string.unbind_device));
				break;
			case DeviceListActivity.MSG_TOAST:
				String s = (String) msg.obj;
				ToastUtils.showToast(activity, s);
				break;
			case DeviceListActivity.MSG_SHARED_TO_YOU:
				activity.refreshDeviceList();
				ToastUtils.showToast(activity,activity.getResources().getString(R.string.get_share));
				break;

			case DeviceListActivity.MSG_UNSHARED:
				activity.refreshDeviceList();
				ToastUtils.showToast(activity,activity.getResources().getString(R.string.cancel_share));
				break;
			case DeviceListActivity.MSG_UPLOAD_LIST_INFO: // 上传设备列表信息
				activity.uiHandler.removeMessages(DeviceListActivity.MSG_UPLOAD_LIST_INFO);
				activity.deviceListInfo =new DeviceListInfoBean();
				activity.deviceListInfo.setUserId(activity.userSession.getUserId());
				activity.deviceListInfo.setDevicelistNum(activity.httpDevices.size());

				// Each id is prefixed by a space, so ids "A" and "B" give " A B".
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < activity.httpDevices.size(); i++) {
					stringBuffer.append(" "+activity.httpDevices.get(i).getDevice_id());
				}
				activity.deviceListInfo.setDeviceIds(stringBuffer.toString());
				// The upload runs on its own thread and reads activity.deviceListInfo when it
				// runs, not when it starts.
				DeviceListInfoUploader uploadThread = new DeviceListInfoUploader(this);
				uploadThread.start(); 
				break;
		}
	}
}
