/*
 * Turns a device's reply to a settings command into feedback. For msgType 1001 to 1008, a
 * msgResponse of 0 shows set_success, 1 shows set_field, and any other value shows nothing. Most
 * types then refresh their section of the screen. 1002 only toasts, and 1003 instead acts on
 * success with the password sent.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prinero.auvilink.jsx.R;

/**广播接收者，当设备回应设置信息时*/
class SettingResponseReceiver extends BroadcastReceiver{
	final EventSettingActivity activity;
	
	SettingResponseReceiver(EventSettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.auvilink.responsemsg")) {
			// A missing msgType defaults to 0 and falls to default, so nothing happens.
			int msgType = intent.getIntExtra(
					"msgType", 0);
			// A missing msgResponse also defaults to 0, which is read as success.
			int msgResponse = intent
					.getIntExtra(
							"msgResponse",
							0);

			// msgResponse: 0 成功, 1 失败
			switch (msgType) {
				// Time zone reply.
				case 1001:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_success),
									2000).show();
							break;

						case 1:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_field),
									2000).show();
							break;

						default:
							break;
					}
					// Runs after any msgResponse, so a failed or unknown reply still re-reads the
					// time zone.
					activity.refreshTimeZone();
					break;

				// 1002 toasts only and refreshes nothing.
				case 1002:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_success),
									2000).show();
							break;

						case 1:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_field),
									2000).show();
							break;

						default:
							break;
					}
					break;

				// 1003: only on success and when logged in is the password sent (pendingPsw) stored
				// with the user id and token.
				case 1003:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_success),
									2000).show();
							// The local copy is updated before the login check, so it changes even
							// when logged out.
							activity.devicePassword = activity.pendingPsw;
							if(activity.userManager.isLogin()){
								activity.submitAccountRequest(activity.deviceUuid,
										activity.pendingPsw,
										activity.userManager.getUserId(),
										activity.userManager.getToken());
							}
							break;

						case 1:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_field),
									2000).show();
							break;

						default:
							break;
					}
					break;

				// Device info reply. refreshDeviceInfo runs after any msgResponse.
				case 1004:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_success),
									2000).show();
							break;

						case 1:
							Toast.makeText(activity,
									activity.getResources().getString(R.string.set_field),
									2000).show();
							break;

						default:
							break;
					}
					activity.refreshDeviceInfo();
					break;

				// Video resolution reply, refreshed after any msgResponse.
				case 1005:
					switch (msgResponse) {
					case 0:
						Toast.makeText(activity, activity.getResources().getString(R.string.set_success), 2000).show();
						break;

					case 1:
						Toast.makeText(activity, activity.getResources().getString(R.string.set_field), 2000).show();
						break;

					default:
						break;
					}
					activity.refreshVideoDpi();
					break;

				// Record mode reply, refreshed after any msgResponse.
				case 1006:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_success), 2000).show();
							break;

						case 1:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_field), 2000).show();
							break;

						default:
							break;
					}
					activity.refreshRecordMode();
					break;

				// Body sensitivity reply, refreshed after any msgResponse.
				case 1007:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_success), 2000).show();
							break;

						case 1:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_field), 2000).show();
							break;

						default:
							break;
					}
					activity.refreshBodySensity();
					break;

				// Motion sensitivity reply, refreshed after any msgResponse.
				case 1008:
					switch (msgResponse) {
						case 0:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_success), 2000).show();
							break;

						case 1:
							Toast.makeText(activity, activity.getResources().getString(R.string.set_field), 2000).show();
							break;

						default:
							break;
					}
					activity.refreshMoveSense();
					break;

				// Unlisted msgTypes are ignored, with no toast or refresh.
				default:
					break;
			}

		}
	}

}
