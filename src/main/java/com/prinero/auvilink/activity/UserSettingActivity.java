/*
 * Shows the notification, bell and shock toggles, set from the accept, bell and shock flags in
 * PreferenceStore, and closes on the header's back button. One UserSettingCheckedListener instance
 * is attached to all three toggles.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

public class UserSettingActivity extends BaseActivity {

	PreferenceStore userManager;
	private CompoundButton.OnCheckedChangeListener checkedListener = new UserSettingCheckedListener(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_user_setting);
	}

	@Override
	public void initData() {
		userManager = PreferenceStore.getInstance(this);
	}

	@Override
	public void initViews() {
		super.setHeader(1, getResources().getString(R.string.set), 0);
		ToggleButton notificationToggle = (ToggleButton) this.findViewById(R.id.set_notification);
		ToggleButton bellToggle = (ToggleButton) this.findViewById(R.id.set_bell);
		ToggleButton shockToggle = (ToggleButton) this.findViewById(R.id.set_shock);
		// Toggles are only switched on here; an off flag leaves each toggle in its layout's
		// initial state.
		if (userManager.isAccept()) {
			notificationToggle.setChecked(true);
		}
		if (userManager.isOpenBell()) {
			bellToggle.setChecked(true);
		}
		if (userManager.isOpenShock()) {
			shockToggle.setChecked(true);
		}

		// Listeners are attached after the initial setChecked calls, so restoring the saved flags
		// does not reach the listener.
		notificationToggle.setOnCheckedChangeListener(this.checkedListener);
		bellToggle.setOnCheckedChangeListener(this.checkedListener);
		shockToggle.setOnCheckedChangeListener(this.checkedListener);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		default:
			return;
		case R.id.common_header_left:
			finish();
		}
	}

}
