/*
 * Holds one response with the values named in the key comment above the class: an error code and
 * text, a device-side and a client-side push server address with their ports, a service port and a
 * user id. Each field has a plain getter and setter with no checks, so any value, including a null
 * string, is stored as given.
 */
package com.prinero.auvilink.bean;

//    "errcode":0,
//    "errinfo":"",
//    "device_pushserver_ip":"",//设备推送ip
//    "device_push_port":000,//设备推送端口
//    "pushserver_ip":"",//客户端推送ip
//    "push_port":000,//客户端推送端口
//    "service_port":000
//    "user_id":"",
public class AddDeviceBean extends EntityBase {
    /**
     * Stays 0 until set, as does every int field here; the String fields stay null until set.
     */
    private int errcode;
    private String errinfo;
    /**
     * This is the device-side address and pairs with device_push_port; pushserver_ip and push_port
     * below form the client-side pair.
     */
    private String device_pushserver_ip;
    private int device_push_port;
    private String pushserver_ip;
    private int push_port;
    private int service_port;
    private String user_id;

    public String getDevice_pushserver_ip() {
        return device_pushserver_ip;
    }

    public void setDevice_pushserver_ip(String device_pushserver_ip) {
        this.device_pushserver_ip = device_pushserver_ip;
    }

    public int getDevice_push_port() {
        return device_push_port;
    }

    public void setDevice_push_port(int device_push_port) {
        this.device_push_port = device_push_port;
    }

    public int getService_port() {
        return service_port;
    }

    public void setService_port(int service_port) {
        this.service_port = service_port;
    }

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }

    public int getPush_port() {
        return push_port;
    }

    public void setPush_port(int push_port) {
        this.push_port = push_port;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
