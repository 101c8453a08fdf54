/*
 * Builds an HttpDeviceResponse from a device-list reply. After parseCommon reads the error and
 * user fields, each object in the device_list array becomes one HttpDeviceBean, appended to
 * deviceResponse.deviceBeans in array order. A missing or empty array leaves the list untouched.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;

public class HttpDeviceListParser extends ResponseParser {
    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseHttpDevices(context, response);
    }

    /**
     * 解析设备列表
     */
    public HttpDeviceResponse parseHttpDevices(Context context, String response) {
        HttpDeviceResponse deviceResponse = new HttpDeviceResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, deviceResponse, context);
        try {
            JSONArray deviceListArray = jsonObject.getJSONArray("device_list");
            // An exception while reading any element ends the loop and is only printed. Beans
            // added before it stay in the list, and the response is still returned.
            if (deviceListArray != null && deviceListArray.size() > 0) {

                // Each pass creates a fresh bean, so no fields carry over from one device to the
                // next.
                for (int i = 0; i < deviceListArray.size(); i++) {
                    HttpDeviceBean httpDeviceBean = new HttpDeviceBean();
                    JSONObject deviceJsonObject = deviceListArray.getJSONObject(i);

                    // An absent shared_by is stored as an empty string, not null.
                    if (deviceJsonObject.containsKey("shared_by")) {
                        httpDeviceBean.setShared_by(deviceJsonObject.getString("shared_by"));
                    } else {
                        httpDeviceBean.setShared_by("");
                    }

                    httpDeviceBean.setDevice_pass(deviceJsonObject.getString("device_pass"));
                    // getInteger and getBoolean return null for missing keys, whereas getIntValue
                    // below returns 0, so service_port and push_port default to 0 when absent.
                    httpDeviceBean.setP2pserver_port(deviceJsonObject.getInteger("p2pserver_port"));
                    httpDeviceBean.setP2pserver_ip(deviceJsonObject.getString("p2pserver_ip"));
                    String type = deviceJsonObject.getString("type");
                    httpDeviceBean.setDeviceType(type);
                    httpDeviceBean.setDevice_name(deviceJsonObject.getString("device_name"));
                    httpDeviceBean.setDevice_id(deviceJsonObject.getString("device_id"));
                    httpDeviceBean.setShare(deviceJsonObject.getBoolean("share"));
                    httpDeviceBean.setLive_broadcast(deviceJsonObject.getInteger("live_broadcast"));
                    httpDeviceBean.setPushserver_ip(deviceJsonObject.getString("pushserver_ip"));
                    httpDeviceBean.setService_port(deviceJsonObject.getIntValue("service_port"));
                    httpDeviceBean.setPush_port(deviceJsonObject.getIntValue("push_port"));


                    deviceResponse.deviceBeans.add(httpDeviceBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceResponse;
    }
}
