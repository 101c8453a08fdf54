package com.prinero.auvilink.bean;

/**
 * Last time zone a camera reported (reply 2017): offset from GMT and the zone name.
 */
public class MyTimeZone {
    private static final MyTimeZone instance = new MyTimeZone();
    public int nGMTDiff;
    public String szTimeZoneString = "";

    public static MyTimeZone getInstance() {
        return instance;
    }

    public MyTimeZone getResult() {
        return this;
    }

    public void setResult(int nGMTDiff, String szTimeZoneString) {
        this.nGMTDiff = nGMTDiff;
        this.szTimeZoneString = szTimeZoneString;
    }
}
