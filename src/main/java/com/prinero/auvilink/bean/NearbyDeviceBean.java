/*
 * Pairs the uid and IP address of one device a LAN search found; AppConst copies both into the
 * nearby-device broadcast extras.
 */
package com.prinero.auvilink.bean;

/**
 * A device found by the LAN search.
 */
public class NearbyDeviceBean {
    private String deviceUid;
    private String deviceIp;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
