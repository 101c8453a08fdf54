/*
 * Device-list reply; the list starts empty, so an unfilled reply iterates to nothing.
 */
package com.prinero.auvilink.bean;

import java.util.ArrayList;
import java.util.List;

public class HttpDeviceResponse extends BaseResponse {
    public List<HttpDeviceBean> deviceBeans = new ArrayList<HttpDeviceBean>();
}
