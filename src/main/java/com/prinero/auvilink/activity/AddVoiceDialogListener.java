/*
 * Handles a dialog button press by opening AddGuideWifiActivity2 and finishing the voice-add
 * activity; the pressed button is ignored, so every button does the same.
 */
package com.prinero.auvilink.activity;

import android.content.DialogInterface;
import android.content.Intent;

class AddVoiceDialogListener implements DialogInterface.OnClickListener {

	final AddByVoiceActivity2 activity;

	AddVoiceDialogListener(AddByVoiceActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, AddGuideWifiActivity2.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
