/*
 * Version reply; versionBean starts empty, so getVer and getUrl return null until it is filled.
 */
package com.prinero.auvilink.bean;

public class VerResponse extends BaseResponse {
    public VersionBean versionBean = new VersionBean();
}
