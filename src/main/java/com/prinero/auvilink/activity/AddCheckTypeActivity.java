/*
 * Lets the user pick how to add a device: the voice row opens AddByVoiceActivity1, the guide row
 * opens AddGuideActivity1, and the header's left button closes the screen.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

public class AddCheckTypeActivity extends BaseActivity {
	private PreferenceStore appConfig;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_check_addtype);
	}

	@Override
	public void initData() {
		// The receiver for "com.auvilink.add.finish" is registered here and removed in onDestroy,
		// so it lives as long as the activity.
		registerReceiver(addFinishReceiver, new IntentFilter("com.auvilink.add.finish"));
		appConfig = PreferenceStore.getInstance(this);
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.tv_add_type), 0);
		LinearLayout addVoiceLayout = (LinearLayout) findViewById(R.id.ll_add_voice);
		addVoiceLayout.setOnClickListener(this);
		LinearLayout addGuideLayout = (LinearLayout) findViewById(R.id.ll_add_guide);
		addGuideLayout.setOnClickListener(this);
	}

	@Override
	public void initListeners() {}

	@Override
	public void onClickEvent(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_add_voice:
			intent = new Intent(this, AddByVoiceActivity1.class);
			startActivity(intent);
			break;
		case R.id.ll_add_guide:
			intent = new Intent(this, AddGuideActivity1.class);
			startActivity(intent);
			break;
		case R.id.common_header_left:
			finish();
			break;
		default:
			break;

		}
	}

	private BroadcastReceiver addFinishReceiver = new FinishReceiver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// initData must have run before this.
		unregisterReceiver(addFinishReceiver);
	}

}
