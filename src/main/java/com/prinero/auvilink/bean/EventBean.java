/*
 * Plain holder for one device event row. Each field is set and read through its accessor with no
 * checks or conversions, so eventTime stays the string of seconds it was given.
 */
package com.prinero.auvilink.bean;

/**
 * One pushed event of a device (DB "event"); eventTime is in seconds, as a string.
 */
public class EventBean extends EntityBase {
    private String deviceId;
    /**
     * Seconds as text: callers must parse it before sorting, since string order differs from
     * numeric order when lengths differ ("99" sorts after "100").
     */
    private String eventTime;
    private String recmode;
    private String eventTittle;
    private String eventContent;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setRecmode(String recmode) {
        this.recmode = recmode;
    }

    public String getEventTittle() {
        return eventTittle;
    }

    public void setEventTittle(String eventTittle) {
        this.eventTittle = eventTittle;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }
}
