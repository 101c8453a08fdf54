/*
 * Links a device id to the address of its last saved snapshot, one pair per row; both fields pass
 * through their accessors unchanged.
 */
package com.prinero.auvilink.bean;

/**
 * The last snapshot saved for a device (DB "lastimg").
 */
public class HttpDeviceImageBean extends EntityBase {
    private String deviceId;
    private String imageUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
