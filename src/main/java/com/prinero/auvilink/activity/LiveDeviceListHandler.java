package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

/**DeviceLiveListActivity的 Handler*/
class LiveDeviceListHandler extends Handler {  
	final DeviceLiveListActivity  activity;

	LiveDeviceListHandler(DeviceLiveListActivity act) {
		activity=act;
	}

	@Override                    
	public void handleMessage(Message msg) {
		// Only MSG_REFRESH (load cached images) is handled. Other codes are ignored.
		switch (msg.what){
			case DeviceLiveListActivity.MSG_REFRESH: // 加载缓存图片
				activity.loadCachedImages();
				break;

			default:
				break;
		}

	}
}
