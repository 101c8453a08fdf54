/*
 * Handles the reply for a single device on the event list screen. On errcode 0 it stores the
 * returned deviceBean, then posts MSG_LOAD. Other errcodes toast errinfo, and a null reply toasts
 * net_error.
 */
package com.prinero.auvilink.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.prinero.auvilink.bean.SingleHttpDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

/**单个设备回调*/
class SingleDeviceCallback implements HttpRequestAsyncTask.ResponseCallback<SingleHttpDeviceResponse>{
	final EventListActivity activity;      
	
	SingleDeviceCallback(EventListActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onResponse(SingleHttpDeviceResponse response, String tag) {
		if(response!=null){
			if(response.errcode==0){
				// Stored even when null, so a success without a device clears the bean held
				// before, and no events load.
				activity.deviceBean=response.deviceBean;   
				// Events load via MSG_LOAD only for a device with a non-empty id.
				if(activity.deviceBean!=null&&!TextUtils.isEmpty(activity.deviceBean.getDevice_id())){
					// 0: 加载事件
					activity.handler.sendEmptyMessage(EventListActivity.MSG_LOAD);
				}
			}else {
				// deviceBean keeps its previous value on an error reply.
				Toast.makeText(activity, response.errinfo, 2000).show();
			}
		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.net_error), 2000).show();
		}
	}
}
