package com.prinero.auvilink.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network through WifiManager. Security type: 1 open, 2 WEP, 3 WPA/WPA2 (the add
 * screens use 3 with the camera's access point key). createConfig/connect are the same as
 * createNetwork/connectNetwork.
 */
public class WifiAdmin {

	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Leaves the current network; it stays saved, so enableNetwork can allow it again.
	 */
	public void disconnect() {
		int netId = getNetworkId();
		if (netId != -1) {
			wifiManager.disableNetwork(netId);
		}
		wifiManager.disconnect();
	}

	/**
	 * Id of the network the phone is on, or -1.
	 */
	public int getNetworkId() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/**
	 * Allows a saved network again without switching to it.
	 */
	public void enableNetwork(int netId) {
		if (netId != -1) {
			wifiManager.enableNetwork(netId, false);
		}
	}

	public WifiConfiguration createNetwork(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	public WifiConfiguration createConfig(String ssid, String password, int type) {
		return createNetwork(ssid, password, type);
	}

	/**
	 * Saves the network (replacing a saved one of the same SSID) and switches to it.
	 */
	public boolean connectNetwork(WifiConfiguration config) {
		java.util.List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration existing : saved) {
				if (config.SSID.equals(existing.SSID)) {
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		boolean ok = wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		return ok;
	}

	public boolean connect(WifiConfiguration config) {
		return connectNetwork(config);
	}
}
