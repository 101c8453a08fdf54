package com.prinero.auvilink.bean;

/**
 * Last motion-detection sensitivity a camera reported (reply 2029): its label and raw value.
 */
public class MyMoveInfo {
    private static final MyMoveInfo instance = new MyMoveInfo();
    public String sensitivity = "";
    public String value = "";

    public static MyMoveInfo getInstance() {
        return instance;
    }

    public MyMoveInfo getResult() {
        return this;
    }

    public void setResult(String sensitivity, String value) {
        this.sensitivity = sensitivity;
        this.value = value;
    }
}
