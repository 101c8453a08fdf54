/*
 * Holds one entry of the public live broadcast list: the device's id, title and password, the P2P
 * server it is reached through, and a status for display. All fields pass through their accessors
 * unchanged.
 */
package com.prinero.auvilink.bean;

/**
 * A public live broadcast ("live_broadcast_list"); status is the connection state the list shows.
 */
public class LiveDeviceBean {
    private String device_id;
    private String title;
    private String device_pass;
    private String p2pserver_ip;
    /**
     * Boxed port: it is null when never set, so unboxing it to int throws NullPointerException.
     */
    private Integer p2pserver_port;
    /**
     * Primitive int, so an entry whose status was never set reads 0.
     */
    private int status;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDevice_pass() {
        return device_pass;
    }

    public void setDevice_pass(String device_pass) {
        this.device_pass = device_pass;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
