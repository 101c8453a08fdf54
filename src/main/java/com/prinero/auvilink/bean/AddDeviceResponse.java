/*
 * Add-device reply: the common error fields plus a pre-created AddDeviceBean.
 */
package com.prinero.auvilink.bean;

public class AddDeviceResponse extends BaseResponse {
    public AddDeviceBean addDeviceBean = new AddDeviceBean();
}
