/*
 * Holds one shared-device record: a service port, a push port, a push server address, a user id
 * and ref_name. It has the same port, address and user-id fields as AddDeviceBean, but without the
 * error fields or the device-side pair, and it adds ref_name. Accessors store values as given.
 */
package com.prinero.auvilink.bean;

public class SharedDevice extends EntityBase {
    private int service_port;
    private int push_port;
    private String user_id;
    private String pushserver_ip;
    private String ref_name;

    public int getService_port() {
        return service_port;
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

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRef_name() {
        return ref_name;
    }

    public void setRef_name(String ref_name) {
        this.ref_name = ref_name;
    }
}
