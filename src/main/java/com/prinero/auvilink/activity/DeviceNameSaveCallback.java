/*
 * Handles the server reply to a device rename. On errcode 0 the name kept in pendingName goes to
 * the camera found by deviceUuid, to cameraName and to deviceNameView. Other errcodes toast
 * errinfo, and a null reply toasts net_error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;

class DeviceNameSaveCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse>{
	final EventSettingActivity activity;
	
	DeviceNameSaveCallback(EventSettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onResponse(BaseResponse response, String tag) {
		// A null response is treated as a network failure.
		if(response != null){
			if(response.errcode==0){
				// The name sent, kept by commitDeviceName (the edit box may belong to another child by now).
				String devName = activity.pendingName;
				// The camera is looked up again by deviceUuid at reply time, not captured when the
				// request was sent.
				CameraManager.findCameraById(activity.deviceUuid).setName(devName);
				activity.cameraName = devName;
				activity.deviceNameView.setText(devName);
			}else {
				Toast.makeText(activity, response.errinfo, 2000).show();
			}

		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.net_error), 2000).show();
		}
	}
}
