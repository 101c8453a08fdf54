/*
 * Turns the server's JSON reply to an add-device request into an AddDeviceResponse. parseCommon
 * first fills the shared error and user fields, then up to four optional keys are copied into the
 * response's addDeviceBean; parseResponse only delegates to parseAddDevice.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.bean.BaseResponse;

/**
 * 添加设备解析器
 */
public class AddDeviceParser extends ResponseParser {
    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseAddDevice(context, response);
    }

    public AddDeviceResponse parseAddDevice(Context context, String response) {
        AddDeviceResponse addDeviceResponse = new AddDeviceResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, addDeviceResponse, context);
        try {

            // Each key is copied only when present, so absent keys leave the bean's defaults;
            // user_id is also stored on the base response by parseCommon.
            if (jsonObject.containsKey("user_id")) {
                addDeviceResponse.addDeviceBean.setUser_id(jsonObject.getString("user_id"));
            }
            if (jsonObject.containsKey("push_port")) {
                // getIntValue yields 0 if the key is present but its value is null.
                addDeviceResponse.addDeviceBean.setPush_port(jsonObject.getIntValue("push_port"));
            }
            if (jsonObject.containsKey("pushserver_ip")) {
                addDeviceResponse.addDeviceBean.setPushserver_ip(jsonObject.getString("pushserver_ip"));
            }
            if (jsonObject.containsKey("device_pushserver_ip")) {
                addDeviceResponse.addDeviceBean.setDevice_pushserver_ip(jsonObject.getString("device_pushserver_ip"));
            }
        } catch (Exception e) {

        }
        return addDeviceResponse;

    }
}
