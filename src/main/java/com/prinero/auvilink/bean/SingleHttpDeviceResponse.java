/*
 * Single-device reply; deviceBean starts as an empty bean, so its getters return null or 0.
 */
package com.prinero.auvilink.bean;

public class SingleHttpDeviceResponse extends BaseResponse {
    public HttpDeviceBean deviceBean = new HttpDeviceBean();
}
