/*
 * Drives one configuration run through com.b.a.a_2 for the gateway, SSID and key given to the
 * constructor, and serves as its callback by implementing com.b.a.d. start builds the configurer
 * once, passing this object, the key, a null md5 argument, the gateway and the SSID, then calls
 * its a(); stop calls b() and drops the instance. The callback repeats that teardown for the
 * success, error and timeout events, so after any of them the next start builds a fresh
 * configurer. Exceptions from the configurer are only logged, never rethrown.
 */
package com.prinero.auvilink.utils;

import android.util.Log;

public class FirstTimeConfigHelper implements com.b.a.d {
    private String gateway;
    private String ssid;
    private String wifiKey;
    private com.b.a.a_2 configurer;

    public FirstTimeConfigHelper(String gateway, String ssid, String wifiKey) {
        this.gateway = gateway;
        this.ssid = ssid;
        this.wifiKey = wifiKey;
    }

    public void start() {
        // An existing configurer is reused, so a second start calls a() again on the same
        // instance; if construction throws, the field stays null and a() is skipped.
        if (configurer == null) {
            try {
                byte[] md5 = null;
                configurer = new com.b.a.a_2(this, wifiKey, md5, gateway, ssid, "");
            } catch (Exception ex) {
                Log.e("init first config", ex.toString());
            }
        }

        try {
            if (configurer != null)
                configurer.a();
        } catch (Exception ex) {
            Log.e("transmitSettings", ex.toString());
        }

    }

    public void stop() {
        try {
            if (configurer != null) {
                configurer.b();
            }
        } catch (Exception ex) {
            Log.e("stopTransmitting", ex.toString());
        }

        // Cleared even when b() threw, so the next start always constructs a new configurer.
        configurer = null;
    }

    @Override
    public void a(com.b.a.d.a_2 event, Exception error) {
        // A null error makes printStackTrace throw NullPointerException, which is caught and
        // logged so the event is still handled.
        try {
            error.printStackTrace();
        } catch (Exception ex) {
            Log.e("first time config event", ex.toString());
        }

        // The three named events get the same teardown as stop; any other event leaves the
        // configurer in place.
        switch (event) {
            case FTC_SUCCESS:
                Log.d("Config", "onFirstTimeConfigEvent -> FTC_SUCCESS");
                try {
                    if (configurer != null)
                        configurer.b();
                } catch (Exception ex) {
                    Log.e("onFirstTimeConfigEvent", ex.toString());
                }
                configurer = null;
                break;
            case FTC_ERROR:
                Log.d("Config", "onFirstTimeConfigEvent -> FTC_ERROR");
                try {
                    if (configurer != null)
                        configurer.b();
                } catch (Exception ex) {
                    Log.e("onFirstTimeConfigEvent", ex.toString());
                }
                configurer = null;
                break;
            case FTC_TIMEOUT:
                Log.d("Config", "onFirstTimeConfigEvent -> FTC_TIMEOUT");
                try {
                    if (configurer != null)
                        configurer.b();
                } catch (Exception ex) {
                    Log.e("onFirstTimeConfigEvent", ex.toString());
                }
                configurer = null;
                break;
            default:
                break;

        }
    }
}
