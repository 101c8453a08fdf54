package com.prinero.auvilink.activity;

import android.widget.CompoundButton;

import com.prinero.auvilink.jsx.R;

/**
 * Writes each switch to userManager as soon as it changes. Ids not listed are ignored.
 */
class UserSettingCheckedListener implements
		CompoundButton.OnCheckedChangeListener {

	final UserSettingActivity activity;

	UserSettingCheckedListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_notification:
			activity.userManager.setNotificationEnabled(isChecked);
			break;
		case R.id.set_bell:
			activity.userManager.setBellEnabled(isChecked);
			break;
		case R.id.set_shock:
			activity.userManager.setShockEnabled(isChecked);
			break;
		}
	}
}
