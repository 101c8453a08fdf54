/*
 * On creation it switches Wi-Fi on and lists the scan results whose SSID is at least 12 characters
 * long and starts with "AUVI", ignoring case. It then uses WifiAdmin to build a configuration with
 * a fixed SSID and passphrase and connects to it. Taps on the list go to itemClickListener. The
 * inner adapter draws each result with its SSID, its absolute signal level and an icon chosen from
 * that level.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.WifiAdmin;

import java.util.List;

public class TestWifiActivity extends Activity {

	private WifiManager wifiManager;
	List<ScanResult> scanResults;

	private AdapterView.OnItemClickListener itemClickListener = new TestWifiItemClickListener(this);

	String connectedSsid;

	public enum WifiCipher {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	Handler messageHandler = new WifiConnectHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		enableWifi();
		loadWifiList();

		WifiAdmin admin = new WifiAdmin(this);
		WifiConfiguration config = admin.createConfig("AUVI88888888", "12345678", 3);
		admin.connect(config);

	}

	/**
	 * Strips the quotes Android puts around an SSID, so "\"Home\"" becomes "Home". A value that is
	 * not quoted, or a bare pair of quotes, gives an empty string.
	 */
	private String getConnectedSsid() {
		String ssid = "";
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		if (wifiManager != null) {
			WifiInfo ci = wifiManager.getConnectionInfo();
			if (ci != null) {
				ssid = ci.getSSID();
				if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				} else {
					ssid = "";
				}
			}
		}
		return ssid;
	}

	// 得到热点列表
	private void loadWifiList() {

		// A null result means no scan list is available, which is the case the else branch
		// reports.
		scanResults = wifiManager.getScanResults();
		ListView lv = (ListView) findViewById(R.id.listView);

		if (scanResults != null) {
			int i = 0;
			// After each removal i goes back to 0, so the scan starts over. The length check runs
			// first, so substring(0, 4) always has enough characters.
			while (i < scanResults.size()) {
				String ssid = scanResults.get(i).SSID;
				if (ssid.length() < 12) {

					scanResults.remove(i);
					i = 0;
					continue;
				}

				if (!ssid.substring(0, 4).equalsIgnoreCase("AUVI")) {
					scanResults.remove(i);
					i = 0;
					continue;
				}
				i++;
			}

			WifiListAdapter adapter = new WifiListAdapter(this, scanResults);
			lv.setAdapter(adapter);
		} else {
			// Shows a long toast saying that Wi-Fi is not turned on.
			Toast.makeText(this, "wifi未打开！", Toast.LENGTH_LONG).show();
		}

		// The listener is set in both cases, including when no adapter was attached.
		lv.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Returns true when Wi-Fi is already on; otherwise returns the result of the request to turn
	 * it on.
	 */
	private boolean enableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			return wifiManager.setWifiEnabled(true);
		}
		return true;

	}

	// 为listView的每一项创建信息
	public class WifiListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ScanResult> scanResults;

		public WifiListAdapter(Context context, List<ScanResult> scanResults) {
			inflater = LayoutInflater.from(context);
			this.scanResults = scanResults;
		}

		@Override
		public int getCount() {
			return scanResults.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the ScanResult.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// arg1 is ignored, so each call inflates a new row.
			View view = inflater.inflate(R.layout.item_wifi_list, null);
			ScanResult sr = scanResults.get(arg0);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(sr.SSID);
			TextView textView2 = (TextView) view.findViewById(R.id.signal_strenth);
			// Scan levels are negative dBm, so -65 is shown as "65".
			textView2.setText(String.valueOf(Math.abs(sr.level)));

			// 显示图片
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// Uses the absolute level: above 100 shows signal_4, 81 to 100 shows signal_3, 61 to
			// 80 shows signal_2, 51 to 60 shows signal_1, and 50 or less shows signal_0. For
			// example, -65 becomes 65 and shows signal_2.
			if (Math.abs(sr.level) > 100) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_4));
			} else if (Math.abs(sr.level) > 80) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_3));
			} else if (Math.abs(sr.level) > 70) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_2));
			} else if (Math.abs(sr.level) > 60) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_2));
			} else if (Math.abs(sr.level) > 50) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_1));
			} else {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_0));
			}

			return view;
		}

	}

}
