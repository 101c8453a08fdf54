/*
 * Holds the basic information of one device. Most fields are public and also have getters and
 * setters, so callers may read or write the same value either way. No accessor checks or converts
 * its input. It is Serializable, so an instance can be passed whole between components, and its
 * fields are all Strings, ints, booleans or a byte array.
 */
package com.prinero.auvilink.bean;

import java.io.Serializable;

/**
 * 设备基本信息
 */

public class DeviceInfo implements Serializable {
    /**
     * strUID has no accessor, so it is reached only through the public field.
     */
    public String strUID;
    public String strUUID;
    public String strCameraName;
    public String deviceType;
    public String devicePsw;
    public int status;
    public int clientType;
    /**
     * The accessors hand over the array reference itself, so a caller that changes the array also
     * changes what this object holds.
     */
    public byte[] functions;

    public byte[] getFunctions() {
        return functions;
    }

    public void setFunctions(byte[] functions) {
        this.functions = functions;
    }

    public String pushIp;

    public String getPushIp() {
        return pushIp;
    }

    public void setPushIp(String pushIp) {
        this.pushIp = pushIp;
    }

    /**
     * Private, unlike the fields above it, so only its getter and setter reach it.
     */
    private String onLineNums;

    public String getOnLineNums() {
        return onLineNums;
    }

    public void setOnLineNums(String onLineNums) {
        this.onLineNums = onLineNums;
    }

    public int getLive_broadcast() {
        return live_broadcast;
    }

    public void setLive_broadcast(int live_broadcast) {
        this.live_broadcast = live_broadcast;
    }

    public int live_broadcast;

    private String lastBmp;

    public String getLastBmp() {
        return lastBmp;
    }

    public void setLastBmp(String lastBmp) {
        this.lastBmp = lastBmp;
    }

    private int eventNums;

    public int getEventNums() {
        return eventNums;
    }

    public void setEventNums(int eventNums) {
        this.eventNums = eventNums;
    }

    public String getStrUUID() {
        return strUUID;
    }

    public void setStrUUID(String strUUID) {
        this.strUUID = strUUID;
    }

    public String getStrCameraName() {
        return strCameraName;
    }

    public void setStrCameraName(String strCameraName) {
        this.strCameraName = strCameraName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public boolean isShare;

    public String getShareBy() {
        return shareBy;
    }

    public void setShareBy(String shareBy) {
        this.shareBy = shareBy;
    }

    /**
     * Unlike the other String fields, this starts as an empty string rather than null, so reading
     * it before setShareBy never gives null.
     */
    public String shareBy = "";


}
