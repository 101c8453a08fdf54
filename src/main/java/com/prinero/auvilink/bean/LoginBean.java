/*
 * Holds what a login reply returns: the user id and token, plus the P2P and push server addresses
 * for the session. All values are stored and returned unchanged.
 */
package com.prinero.auvilink.bean;

/**
 * 登录返回的用户信息
 */
public class LoginBean {
    private String user_id;
    private String p2pserver_ip;
    private String user_token;
    /**
     * Both ports are boxed Integers that are null until set, so unboxing one to int, as when
     * copying into HttpDeviceBean's int push_port, throws NullPointerException.
     */
    private Integer p2pserver_port;
    private String pushserver_ip;
    private Integer push_port;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getP2pserver_ip() {
        return p2pserver_ip;
    }

    public void setP2pserver_ip(String p2pserver_ip) {
        this.p2pserver_ip = p2pserver_ip;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public Integer getP2pserver_port() {
        return p2pserver_port;
    }

    public void setP2pserver_port(Integer p2pserver_port) {
        this.p2pserver_port = p2pserver_port;
    }

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public Integer getPush_port() {
        return push_port;
    }

    public void setPush_port(Integer push_port) {
        this.push_port = push_port;
    }
}
