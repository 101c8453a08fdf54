package com.prinero.auvilink.bean;

/**
 * Last video resolution a camera reported (reply 2007); one for the whole process.
 */
public class MyVideoDPI {
    private static final MyVideoDPI instance = new MyVideoDPI();
    public String resolution = "";
    public short value;

    public static MyVideoDPI getInstance() {
        return instance;
    }

    public MyVideoDPI getResult() {
        return this;
    }

    public void setResult(String resolution, short value) {
        this.resolution = resolution;
        this.value = value;
    }
}
