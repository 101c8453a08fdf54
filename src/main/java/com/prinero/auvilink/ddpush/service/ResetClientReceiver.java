package com.prinero.auvilink.ddpush.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by OnlineService for "com.auvilink.resetclient": rebuilds the push clients from the
 * current push server settings.
 */
public class ResetClientReceiver extends BroadcastReceiver {

	private final OnlineService service;

	public ResetClientReceiver(OnlineService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.restartPushClients();
	}
}
