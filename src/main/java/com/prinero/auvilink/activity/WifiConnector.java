/*
 * Connects to a given Wi-Fi network through WifiManager. It turns Wi-Fi on if needed, waits while
 * Wi-Fi is still enabling and builds a configuration for the cipher type. It then removes any
 * saved network with the same SSID and adds and enables the new one. connect returns false if
 * Wi-Fi can't be turned on or no configuration is built; otherwise it returns enableNetwork's
 * result.
 */
package com.prinero.auvilink.activity;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnector {
    WifiManager wifiManager;

    /**
     * The cipher type picks the key setup in createConfiguration. WIFICIPHER_INVALID builds no
     * configuration, so connect returns false for it.
     */
    public enum WifiCipher {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }

    public WifiConnector(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Returns true when Wi-Fi is already on; otherwise it returns the result of
     * setWifiEnabled(true).
     */
    private boolean openWifi() {
        boolean bRet = true;
        if (!this.wifiManager.isWifiEnabled()) {
            bRet = this.wifiManager.setWifiEnabled(true);
        }
        return bRet;
    }

    public boolean connect(String ssid, String password, WifiCipher cipherType) {
        boolean bRet = false;
        if (!openWifi()) {
            return bRet;
        }
        // Polls every 100 ms while the state is still enabling, which blocks the calling thread.
        // An interrupt is swallowed and the loop keeps polling.
        while (this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        WifiConfiguration wifiConfig = createConfiguration(ssid, password, cipherType);
        if (wifiConfig == null) {
            return bRet;
        }
        // A saved network with the same SSID is removed first, so the new key replaces it instead
        // of a second entry being added.
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            this.wifiManager.removeNetwork(tempConfig.networkId);
        }
        // addNetwork's returned id goes straight into enableNetwork. Passing false enables this
        // network without disabling the other saved ones.
        bRet = this.wifiManager.enableNetwork(this.wifiManager.addNetwork(wifiConfig), false);
        return bRet;
    }

    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> existingConfigs = this.wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            // Saved SSIDs carry double quotes, so the name is wrapped the same way before
            // comparing: MyNet matches a saved value of "MyNet" with its quotes.
            if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    private WifiConfiguration createConfiguration(String ssid, String password, WifiCipher cipherType) {
        WifiConfiguration config = new WifiConfiguration();
        // All five allowed sets are cleared first, so each cipher branch below sets its flags on
        // an empty configuration.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";
        if (cipherType == WifiCipher.WIFICIPHER_NOPASS) {
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (cipherType == WifiCipher.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (cipherType != WifiCipher.WIFICIPHER_WPA) {
            // NOPASS and WEP return the configuration built above. INVALID gets null. WPA falls
            // through to the WPA setup below.
            return cipherType == WifiCipher.WIFICIPHER_NOPASS || cipherType == WifiCipher.WIFICIPHER_WEP ? config : null;
        }
        // The passphrase is wrapped in double quotes, so WifiConfiguration treats it as plain text
        // and not as a hex key; WPA-PSK is set up with TKIP.
        config.preSharedKey = "\"" + password + "\"";
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }
}
