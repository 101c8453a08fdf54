/*
 * Carries one device entry of the account list: its id, name and password, whether it is shared
 * and by whom, and the P2P and push server addresses it connects through. Accessors store and
 * return values unchanged. The boxed fields can be null when never set, so unboxing them into
 * primitives throws NullPointerException, while the primitive ports read 0 until set.
 */
package com.prinero.auvilink.bean;

/**
 * One device of the account's device list ("device_list" / "device_info"); deviceType holds the
 * JSON "type" ("0" camera, "1" door-bell).
 */
public class HttpDeviceBean extends EntityBase {
    private String device_id;
    private String device_name;
    private String device_pass;
    /**
     * Holds the JSON "type" text as given, e.g. "1" for a door-bell, so compare it as a string,
     * not a number.
     */
    private String deviceType;
    /**
     * Boxed Boolean: null means never set, which is distinct from false, and a test such as if
     * (getShare()) throws NullPointerException when it is null.
     */
    private Boolean share;
    private String shared_by;
    private String p2pserver_ip;
    private Integer p2pserver_port;
    private Integer live_broadcast;
    private String pushserver_ip;
    private int service_port;
    /**
     * A plain int here, unlike LoginBean's Integer push_port and PushServiceBean's String one, so
     * values moved between these beans need conversion.
     */
    private int push_port;
    private String userName;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_pass() {
        return device_pass;
    }

    public void setDevice_pass(String device_pass) {
        this.device_pass = device_pass;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getShare() {
        return share;
    }

    public void setShare(Boolean share) {
        this.share = share;
    }

    public String getShared_by() {
        return shared_by;
    }

    public void setShared_by(String shared_by) {
        this.shared_by = shared_by;
    }

    public String getP2pserver_ip() {
        return p2pserver_ip;
    }

    public void setP2pserver_ip(String p2pserver_ip) {
        this.p2pserver_ip = p2pserver_ip;
    }

    public Integer getP2pserver_port() {
        return p2pserver_port;
    }

    public void setP2pserver_port(Integer p2pserver_port) {
        this.p2pserver_port = p2pserver_port;
    }

    public Integer getLive_broadcast() {
        return live_broadcast;
    }

    public void setLive_broadcast(Integer live_broadcast) {
        this.live_broadcast = live_broadcast;
    }

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public void setService_port(int service_port) {
        this.service_port = service_port;
    }

    public int getPush_port() {
        return push_port;
    }

    public void setPush_port(int push_port) {
        this.push_port = push_port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
