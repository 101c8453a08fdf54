/*
 * Plain holder for one user's device list summary; each setter and getter copies the value with no
 * checks.
 */
package com.prinero.auvilink.bean;

/**
 * The device count and ids last seen for a user (DB "devicelistinfo").
 */
public class DeviceListInfoBean extends EntityBase {
    private String userId;
    /**
     * Set separately from deviceIds, so the count and the ids can disagree if only one of them is
     * written.
     */
    private int devicelistNum;
    private String deviceIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDevicelistNum() {
        return devicelistNum;
    }

    public void setDevicelistNum(int devicelistNum) {
        this.devicelistNum = devicelistNum;
    }

    public String getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }
}
