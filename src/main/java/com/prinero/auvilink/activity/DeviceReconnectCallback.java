package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;

/**用于重新连接设备的回调函数*/
class DeviceReconnectCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse>   {
	final EventSettingActivity activity;     
	
	DeviceReconnectCallback(EventSettingActivity activity){
		this.activity=activity;
	}
	
	@Override                                          
	public void onResponse(BaseResponse response, String tag) {
		if(response != null){
			// After the server accepts, the camera is deleted and re-added with the password sent
			// (pendingPsw), so local connections use the new credentials.
			if(response.errcode==0){
				CameraManager.deleteCamera(activity.deviceUuid);
				// It is re-added as not shared, with no sharer.
				CameraManager.addCamera(activity.deviceUuid, activity.cameraName,
						activity.pendingPsw, activity.deviceType,false,"");
				// addCamera connects only cameras: a door-bell is woken as the screen does on opening
				if (activity.deviceType.equals("1")) {
					CameraManager.startCamera2(activity.deviceUuid, "1");
				}
			}else{
				Toast.makeText(activity, response.errinfo, 2000).show();
			}

		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.net_error), 2000).show();
		}
	}

}
