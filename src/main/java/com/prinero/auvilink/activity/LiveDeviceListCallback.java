/*
 * Handles the reply for the list of live devices. The refresh spinner stops first. Then a
 * non-empty list is shown, an empty one toasts none_living, a non-zero errcode toasts errinfo and
 * a null reply toasts net_error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.bean.LiveDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

import java.util.List;

/**正在直播设备列表回调*/
class LiveDeviceListCallback implements HttpRequestAsyncTask.ResponseCallback<LiveDeviceResponse>{
	final DeviceLiveListActivity activity;
	
	LiveDeviceListCallback(DeviceLiveListActivity activity){
		this.activity=activity;
	}

	@Override
	public void onResponse(LiveDeviceResponse response, String tag) {
		// Stopped before any check, so the spinner ends on every outcome, including a null
		// response.
		activity.swipeRefreshLayout.setRefreshing(false);
		if(response != null){
			if(response.errcode == 0){
				List<LiveDeviceBean>liveDevices = response.liveDeviceBeans;
				if(liveDevices.size()>0){
					activity.showDeviceList(liveDevices);
				}else {
					// With zero live devices showDeviceList is not called, so any list shown
					// earlier stays on screen.
					Toast.makeText(activity, activity.getResources().getString(R.string.none_living), 2000).show();
				}
			}else {
				Toast.makeText(activity, response.errinfo, 2000).show();
			}
		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.net_error), 2000).show();
		}
	}
}
