/*
 * Push-server reply; its bean starts empty, so its getters return null until it is filled.
 */
package com.prinero.auvilink.bean;

public class PushServiceResponse extends BaseResponse {
    public PushServiceBean pushServiceBean = new PushServiceBean();
}
