/*
 * Holds a version string and a download address as text, unchanged; comparing versions as strings
 * misorders them, e.g. "1.10" sorts before "1.9".
 */
package com.prinero.auvilink.bean;

/**
 * 服务器上的最新版本与下载地址
 */
public class VersionBean {
    private String ver;
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
