package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

/**事件列表EventListActivity  的handler*/
class EventListHandler extends Handler {  
	final EventListActivity activity;
	
	EventListHandler(EventListActivity act) {
		activity=act;
	}
	
	@Override                    
	public void handleMessage(Message msg) {
		// Only MSG_LOAD loads events. Other codes are ignored.
		switch (msg.what){
			case EventListActivity.MSG_LOAD: // 加载事件
				activity.loadEvents();
				break;
				
			default:
				break;
		}
		
	}
}
