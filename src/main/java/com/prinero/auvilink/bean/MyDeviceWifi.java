/*
 * Keeps one process-wide network name, empty until setResult; getResult returns the same live
 * object, so later updates show through it.
 */
package com.prinero.auvilink.bean;

/**
 * Wi-Fi network a camera last reported (reply 2043).
 */
public class MyDeviceWifi {
    private static final MyDeviceWifi instance = new MyDeviceWifi();
    public String sSID = "";

    public static MyDeviceWifi getInstance() {
        return instance;
    }

    public MyDeviceWifi getResult() {
        return this;
    }

    public void setResult(String sSID) {
        this.sSID = sSID;
    }
}
