package com.prinero.auvilink.bean;

/**
 * Unread event count of a device (DB "eventNum").
 */
public class EventNumBean extends EntityBase {
    private String deviceId;
    private int eventNum;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getEventNum() {
        return eventNum;
    }

    public void setEventNum(int eventNum) {
        this.eventNum = eventNum;
    }
}
