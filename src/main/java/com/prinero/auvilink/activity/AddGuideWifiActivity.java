/*
 * Lists nearby Wi-Fi networks whose SSID begins with "auvi" in any case, so the user can pick a
 * device network during the add-device guide. initData requests a scan, filters the results and
 * records the SSID the phone is on. initViews then hands the filtered list to the adapter of a
 * pull-to-refresh list. Item clicks, the finish broadcast and handler messages go to helper
 * objects built with this activity, and EventBus failure events and refresh gestures become
 * messages on uiHandler. The receiver and the EventBus subscription taken in initData are both
 * released in onDestroy.
 */
package com.prinero.auvilink.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinero.auvilink.adapter.GuideWifiListAdapter;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.WifiAdmin;

import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AddGuideWifiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Filtered scan results; filled once in initData and given by reference to the adapter in
	 * initViews.
	 */
	private List<ScanResult> scanResults;

	private WifiManager wifiManager;

	private ListView wifiListView;
	SwipeRefreshLayout swipeRefresh;
	GuideWifiListAdapter wifiListAdapter;

	/**
	 * What codes for messages sent to uiHandler; msgFailed comes from onEvent and msgRefresh from
	 * onRefresh.
	 */
	private final int msgScan = 1;
	private final int msgFailed = 2;
	private final int msgRefresh = 3;
	/**
	 * SSID the phone was on when the screen opened, with every double quote removed, e.g.
	 * "\"Home\"" becomes "Home".
	 */
	String currentSsid = "";
	String pendingSsid;
	private EventBus eventBus;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_guide_wifi);

	}

	/**
	 * Field initializers run when the object is built, before onCreate, so this listener and
	 * finishReceiver already exist when initData registers the receiver and initViews sets the
	 * listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AddGuideWifiItemClickListener(this);
	private BroadcastReceiver finishReceiver = new FinishReceiver(this);

	@Override
	public void initData() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		registerReceiver(finishReceiver, new IntentFilter("com.auvilink.add.finish"));
		
		// initData runs before initViews, so the list is ready when the adapter receives it.
		scanResults = scanAuviWifi();
		
		currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		
		EventBus.getDefault().register(this);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.add_guide), 0);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		wifiListView = (ListView) findViewById(R.id.wifi_list);
		wifiListAdapter = new GuideWifiListAdapter(this);
		wifiListAdapter.setScanResults(scanResults);
		wifiListView.setAdapter(wifiListAdapter);
		wifiListView.setOnItemClickListener(itemClickListener);
		wifiListView.setVisibility(View.VISIBLE);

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

		default:
			break;
		}

	}

	/**
	 * Builds a configuration for the chosen SSID from a fixed password and type value through
	 * WifiAdmin, then asks WifiAdmin to join it; no connection result is returned to the caller.
	 */
	final void connectWifi(String ssid) {
		WifiAdmin wifiAdmin = new WifiAdmin(this);
		WifiConfiguration config = wifiAdmin.createConfig(ssid, "12345678", 3);
		wifiAdmin.connect(config);

	}

	/**
	 * True when the connectivity service reports the Wi-Fi network as connected;
	 * checkWifiConnected below runs the same check for any Context without needing an instance.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static boolean checkWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public void checkWifiState() {
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {

		} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {

		} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {

		} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {

		}
	}

	// returns the connected SSID without its surrounding quotes, or "" if it is not quoted
	private String getCurrentSsid() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				ssid = info.getSSID();
				// Example: "\"Home\"" has length 6 and quotes at both ends, so "Home" is returned;
				// "\"\"" fails the length > 2 test and falls through to "".
				if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
					return ssid.substring(1, ssid.length() - 1);
				}
			}
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in initData must be released here, or it outlives the activity.
		unregisterReceiver(finishReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls onEvent on the posting thread, so the failure is handed to uiHandler instead
	 * of touching the UI here.
	 */
	public void onEvent(DeviceEvent event) {
		if (event.getType().equals("com.auvilink.add.failed")) {
			uiHandler.sendEmptyMessage(msgFailed);
		}
	}

	@Override
	public void onRefresh() {
		// Nothing is rescanned here; only msgRefresh is queued on uiHandler, to arrive 2000 ms
		// later.
		uiHandler.sendEmptyMessageDelayed(msgRefresh, 2000);
	}

	/**
	 * Created at construction like the listener fields, so onEvent and onRefresh can post to it at
	 * any point after onCreate.
	 */
	Handler uiHandler = new AddGuideWifiHandler(this);

	// keeps only networks whose SSID is longer than four characters and starts with "auvi"
	final List<ScanResult> scanAuviWifi() {
		List<ScanResult> wifiResult;
		// startScan only requests a scan, so getScanResults returns the results of the most
		// recently completed scan, which may predate this request.
		wifiManager.startScan();
		wifiResult = wifiManager.getScanResults();

		String head;
		Iterator<ScanResult> iterator = wifiResult.iterator();
		while (iterator.hasNext()) {
			ScanResult result = iterator.next();
			head = result.SSID;
			// Examples: "AUVI_1234" gives head "AUVI", which matches ignoring case and is kept;
			// "MyHome" gives "MyHo" and is removed; "auvi" itself has length 4 and is removed by
			// the else branch.
			if (head.length() > 4) {
				head = head.substring(0, 4);
				if (!head.equalsIgnoreCase("auvi"))
					iterator.remove();
			} else {
				iterator.remove();
				continue;
			}

		}

		// The same list object obtained from getScanResults is returned, with the non-matching
		// entries removed in place.
		return wifiResult;
	}

}
