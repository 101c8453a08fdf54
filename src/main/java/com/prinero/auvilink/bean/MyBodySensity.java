package com.prinero.auvilink.bean;

/**
 * Last body-sensor sensitivity a camera reported (reply 2033): its label and raw value.
 */
public class MyBodySensity {
    private static final MyBodySensity instance = new MyBodySensity();
    public String sensitivity = "";
    public String value = "";

    public static MyBodySensity getInstance() {
        return instance;
    }

    public MyBodySensity getResult() {
        return this;
    }

    public void setResult(String sensitivity, String value) {
        this.sensitivity = sensitivity;
        this.value = value;
    }
}
