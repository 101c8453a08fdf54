/*
 * Second step of the guide, where the user joins the device's Wi-Fi network in the system settings
 * and then confirms. initData records the current SSID and subscribes to the finish broadcast and
 * to EventBus. The commit button checks that the phone is now on an SSID starting with "AUVI"
 * before opening AddGuideActivity2, and the skip button opens the Wi-Fi settings screen. A failure
 * event closes the screen, and onDestroy releases both subscriptions.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class AddGuideWifiActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private WifiManager wifiManager;

	/**
	 * SSID before the user switches networks, quotes removed; forwarded as "mLastSsid" by
	 * checkWifiAndNext.
	 */
	private String currentSsid = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_guide_wifi2);

	}

	private BroadcastReceiver finishReceiver = new FinishReceiver(this);

	@Override
	public void initData() {
		registerReceiver(finishReceiver, new IntentFilter("com.auvilink.add.finish"));

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");

		EventBus.getDefault().register(this);
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.add_guide), 0);

		((Button) findViewById(R.id.btn_commit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_skip)).setOnClickListener(this);

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.common_header_left:
			finish();
			break;
		case R.id.btn_commit:
			checkWifiAndNext();
			break;
		case R.id.btn_skip:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		default:
			break;
		}

	}

	/**
	 * The SSID is read again here rather than taken from currentSsid, and the prefix test is
	 * case-sensitive. Example: the screen opened on "HomeNet" and the user switched to "AUVI_01",
	 * so the check passes and the extra carries "HomeNet"; still on "HomeNet", a toast asks the
	 * user to connect instead.
	 */
	private void checkWifiAndNext() {
		String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		if (!TextUtils.isEmpty(ssid) && ssid.startsWith("AUVI")) {
			Intent intent = new Intent(this, AddGuideActivity2.class);
			intent.putExtra("mLastSsid", currentSsid);
			startActivity(intent);
		} else {
			ToastUtils.show(this, getResources().getString(R.string.tip_connect_wifi));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registrations in initData.
		unregisterReceiver(finishReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * The MainThread suffix makes EventBus call this on the UI thread, so finish can be called
	 * directly.
	 */
	public void onEventMainThread(DeviceEvent event) {
		if (event.getType().equals("com.auvilink.add.failed")) {
			finish();
		}
	}
}
