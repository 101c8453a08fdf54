/*
 * Runs ShareActivity's share work on the handler's thread: what 0 starts the push connect,
 * MSG_UNFOLLOW_NOTICE starts the unfollow notice and MSG_TOAST shows text, while other codes are
 * dropped.
 */
package com.prinero.auvilink.activity;

import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.utils.ToastUtils;

class ShareHandler extends Handler {

	final ShareActivity activity;

	ShareHandler(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.startPushConnect();
			break;
		case ShareActivity.MSG_UNFOLLOW_NOTICE:
			activity.startUnfollowNotice();
			break;
		case ShareActivity.MSG_TOAST:
			// MSG_TOAST must carry a String in obj, or the cast throws.
			String errMsg = (String) msg.obj;
			ToastUtils.showToast(activity, errMsg);
			break;
		default:
			break;
		}
	}
}
