/*
 * Reads a live-broadcast device list reply into a LiveDeviceResponse. parseCommon fills the shared
 * fields first. Each object in live_broadcast_list then becomes a LiveDeviceBean holding its
 * password, P2P server address and port, title and device id, appended in array order.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.LiveDeviceBean;
import com.prinero.auvilink.bean.LiveDeviceResponse;

public class LiveDeviceListParser extends ResponseParser {
    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseLiveDevices(context, response);
    }

    /**
     * 解析直播设备列表
     */
    public LiveDeviceResponse parseLiveDevices(Context context, String response) {
        LiveDeviceResponse deviceResponse = new LiveDeviceResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, deviceResponse, context);
        try {
            JSONArray liveDeviceArray = jsonObject.getJSONArray("live_broadcast_list");
            // A missing or empty list leaves liveDeviceBeans unchanged.
            if (liveDeviceArray != null && liveDeviceArray.size() > 0) {

                for (int i = 0; i < liveDeviceArray.size(); i++) {
                    LiveDeviceBean liveDeviceBean = new LiveDeviceBean();
                    JSONObject liveDeviceJsonObject = liveDeviceArray.getJSONObject(i);
                    liveDeviceBean.setDevice_pass(liveDeviceJsonObject.getString("device_pass"));
                    // getInteger returns null when p2pserver_port is absent.
                    liveDeviceBean.setP2pserver_port(liveDeviceJsonObject.getInteger("p2pserver_port"));
                    liveDeviceBean.setTitle(liveDeviceJsonObject.getString("title"));
                    liveDeviceBean.setP2pserver_ip(liveDeviceJsonObject.getString("p2pserver_ip"));
                    liveDeviceBean.setDevice_id(liveDeviceJsonObject.getString("device_id"));
                    // An exception on any element stops the loop silently. Devices already added
                    // are kept, and the partly filled response is returned.
                    deviceResponse.liveDeviceBeans.add(liveDeviceBean);

                }
            }
        } catch (Exception e) {
        }
        return deviceResponse;
    }
}
