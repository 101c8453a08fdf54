/*
 * Live-broadcast list reply; its list starts empty, so an unfilled reply iterates to nothing.
 */
package com.prinero.auvilink.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveDeviceResponse extends BaseResponse {
    public List<LiveDeviceBean> liveDeviceBeans = new ArrayList<LiveDeviceBean>();
}
