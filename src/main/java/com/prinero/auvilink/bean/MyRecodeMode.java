package com.prinero.auvilink.bean;

/**
 * Last record mode a camera reported (reply 2025): its label and raw value.
 */
public class MyRecodeMode {
    private static final MyRecodeMode instance = new MyRecodeMode();
    public String mode = "";
    public String value = "";

    public static MyRecodeMode getInstance() {
        return instance;
    }

    public MyRecodeMode getResult() {
        return this;
    }

    public void setResult(String mode, String value) {
        this.mode = mode;
        this.value = value;
    }
}
