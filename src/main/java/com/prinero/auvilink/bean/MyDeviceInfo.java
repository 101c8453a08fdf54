/*
 * Keeps one shared record of the device information last reported. setResult overwrites all six
 * fields together, so readers see the values of whichever camera reported most recently.
 */
package com.prinero.auvilink.bean;

/**
 * Last device information a camera reported (reply 2001), in the order CameraItem passes it.
 */
public class MyDeviceInfo {
    private static final MyDeviceInfo instance = new MyDeviceInfo();
    public String deviceType = "";
    public String firmVersion = "";
    public String manuFacture = "";
    public String totalSpace = "";
    public String freeSpace = "";
    public String battery = "";

    public static MyDeviceInfo getInstance() {
        return instance;
    }

    /**
     * Returns the live singleton, not a snapshot, so a later setResult changes what an earlier
     * caller already holds.
     */
    public MyDeviceInfo getResult() {
        return this;
    }

    public void setResult(String deviceType, String firmVersion, String manuFacture,
                          String totalSpace, String freeSpace, String battery) {
        this.deviceType = deviceType;
        this.firmVersion = firmVersion;
        this.manuFacture = manuFacture;
        this.totalSpace = totalSpace;
        this.freeSpace = freeSpace;
        this.battery = battery;
    }
}
