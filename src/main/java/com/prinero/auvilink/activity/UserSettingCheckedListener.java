package com.prinero.auvilink.activity;

import android.widget.CompoundButton;

import com.prinero.auvilink.jsx.R;

/**
 * Writes each switch to userPrefs3 as soon as it changes. Ids not listed are ignored.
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
			activity.userPrefs3.setNotificationEnabled(isChecked);
			break;
		case R.id.set_bell:
			activity.userPrefs3.setBellEnabled(isChecked);
			break;
		case R.id.set_shock:
			activity.userPrefs3.setShockEnabled(isChecked);
			break;
		}
	}
}
