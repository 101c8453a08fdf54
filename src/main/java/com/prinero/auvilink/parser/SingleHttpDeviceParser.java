/*
 * Parses a reply describing one device. The device_info object is read into
 * singleHttpDeviceResponse.deviceBean using the same keys the list parser reads for each element,
 * minus live_broadcast, pushserver_ip, service_port and push_port.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.SingleHttpDeviceResponse;

public class SingleHttpDeviceParser extends ResponseParser {
    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseSingleHttpDevice(context, response);
    }

    /**
     * 解析单个设备信息
     */
    public SingleHttpDeviceResponse parseSingleHttpDevice(Context context, String response) {
        SingleHttpDeviceResponse singleHttpDeviceResponse = new SingleHttpDeviceResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, singleHttpDeviceResponse, context);
        try {
            // If device_info is absent this is null, the next line throws, and the exception is
            // only printed, so deviceBean is left untouched.
            JSONObject deviceJsonObject = jsonObject
                    .getJSONObject("device_info");

            // An absent shared_by becomes an empty string, matching HttpDeviceListParser.
            if (deviceJsonObject.containsKey("shared_by")) {
                singleHttpDeviceResponse.deviceBean.setShared_by(deviceJsonObject.getString("shared_by"));
            } else {
                singleHttpDeviceResponse.deviceBean.setShared_by("");
            }

            singleHttpDeviceResponse.deviceBean.setDevice_pass(deviceJsonObject.getString("device_pass"));
            // getInteger and getBoolean give null for missing keys.
            singleHttpDeviceResponse.deviceBean.setP2pserver_port(deviceJsonObject.getInteger("p2pserver_port"));
            singleHttpDeviceResponse.deviceBean.setP2pserver_ip(deviceJsonObject.getString("p2pserver_ip"));
            String type = deviceJsonObject.getString("type");
            singleHttpDeviceResponse.deviceBean.setDeviceType(type);
            singleHttpDeviceResponse.deviceBean.setDevice_name(deviceJsonObject.getString("device_name"));
            singleHttpDeviceResponse.deviceBean.setDevice_id(deviceJsonObject.getString("device_id"));
            singleHttpDeviceResponse.deviceBean.setShare(deviceJsonObject.getBoolean("share"));


        } catch (Exception e) {
            // Any failure is printed and the response is still returned, keeping the fields set
            // before it.
            e.printStackTrace();
        }
        return singleHttpDeviceResponse;
    }
}
