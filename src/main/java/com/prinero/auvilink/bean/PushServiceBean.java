/*
 * Holds the push server address from a reply, with the ports kept as strings; a caller needing
 * numbers must parse them, and Integer.parseInt throws on null or non-digit text.
 */
package com.prinero.auvilink.bean;

/**
 * 推送服务地址; the ports arrive as strings.
 */
public class PushServiceBean {
    private String pushserver_ip;
    private String push_port;
    private String service_port;

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public void setPush_port(String push_port) {
        this.push_port = push_port;
    }

    public String getService_port() {
        return service_port;
    }

    public void setService_port(String service_port) {
        this.service_port = service_port;
    }
}
