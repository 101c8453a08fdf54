package com.prinero.auvilink.ddpush.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {

	private boolean inCall;

	public boolean isInCall() {
		return inCall;
	}

	public void setInCall(boolean inCall) {
		this.inCall = inCall;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {

		// Only IDLE clears the flag; RINGING and OFFHOOK (an answered or an outgoing call) set it.
		case TelephonyManager.CALL_STATE_IDLE:
			setInCall(false);
			break;

		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			setInCall(true);
			break;

		default:
			break;

		}

		super.onCallStateChanged(state, incomingNumber);
	}

}
