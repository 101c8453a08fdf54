/*
 * Shows devices found by a P2P client scan started from initLayout, with a delayed message queued
 * to P2PScanHandler one second later. AddNearbyReceiver listens for the nearby-device and
 * add-finish broadcasts. Both helpers are built with this activity and can reach its devices list
 * and adapter. The receiver registered in initData is unregistered in onDestroy.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinero.auvilink.adapter.NearbyDeviceAdapter;
import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.jsx.R;

import java.util.ArrayList;
import java.util.List;

import p2ptran.sdk.p2ptransdk;

public class AddNearbyActivity extends BaseActivity {
	NearbyDeviceAdapter nearbyAdapter;
	/**
	 * Counter left for P2PScanHandler; nothing in this class reads or changes it.
	 */
	int scanCount = 0;
	private AdapterView.OnItemClickListener itemClickListener = new AddNearbyItemClickListener(this);
	/**
	 * Passed to the adapter by reference in initViews, so the adapter works on this same list.
	 */
	List<NearbyDeviceBean> devices = new ArrayList<NearbyDeviceBean>();

	private BroadcastReceiver receiver = new AddNearbyReceiver(this);
	Handler scanHandler = new P2PScanHandler(this);
	private static final int SCAN_MSG_WHAT = 1;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_nearby);
		// The scan starts before initData runs; SCAN_MSG_WHAT reaches scanHandler 1000 ms after
		// this call.
		p2ptransdk.P2PClientScan();

		scanHandler.sendEmptyMessageDelayed(SCAN_MSG_WHAT, 1000);
	}

	@Override
	public void initData() {
		// One receiver is registered twice, once per action, so its single onReceive handles both
		// broadcasts.
		registerReceiver(receiver, new IntentFilter("com.auvilink.add.finish"));
		registerReceiver(receiver, new IntentFilter("com.auvilink.nearby.device"));
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.search_nearby), 0);
		ListView nearbyDeviceList = (ListView) findViewById(R.id.nearby_device_list);
		nearbyAdapter = new NearbyDeviceAdapter(this, devices);
		nearbyDeviceList.setAdapter(nearbyAdapter);
		nearbyDeviceList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.common_header_left: {
			finish();
			break;
		}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

	}
}
