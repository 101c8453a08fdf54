/*
 * Parses shared_device_list entries (user id, ref_name, push server address and port) into
 * SharedDeviceResponse.sharedDevices. The list may arrive either as an array of objects or as one
 * object. The array path runs inside the try; when reading it throws, the catch reads the same key
 * again as a single object.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.SharedDevice;
import com.prinero.auvilink.bean.SharedDeviceResponse;

/**
 * 被分享设备列表解析
 */
public class SharedDeviceListParser extends ResponseParser {
    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseSharedDevices(context, response);
    }

    /**
     * 分享的设备列表；列表不是数组时按单个对象解析
     */
    public SharedDeviceResponse parseSharedDevices(Context context,
                                                   String response) {
        SharedDeviceResponse sharedDeviceResponse = new SharedDeviceResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, sharedDeviceResponse, context);
        try {
            JSONArray sharedDeviceArray = jsonObject.getJSONArray("shared_device_list");
            SharedDevice sharedDevice;
            // A missing key leaves the array null, so size() throws and control reaches the catch,
            // which then finds no object and adds nothing.
            for (int i = 0; i < sharedDeviceArray.size(); i++) {
                sharedDevice = new SharedDevice();
                JSONObject jsonObject2 = sharedDeviceArray.getJSONObject(i);
                sharedDevice.setUser_id(jsonObject2.getString("user_id"));
                sharedDevice.setRef_name(jsonObject2.getString("ref_name"));
                sharedDevice.setPush_port(jsonObject2.getIntValue("push_port"));
                sharedDevice.setPushserver_ip(jsonObject2.getString("pushserver_ip"));
                sharedDeviceResponse.sharedDevices.add(sharedDevice);

            }
        } catch (Exception e) {
            // Reached when the value cannot be read as an array, for example when it is a single
            // object.
            JSONObject jsonObject2 = jsonObject.getJSONObject("shared_device_list");
            if (jsonObject2 != null) {
                SharedDevice sharedDevice = new SharedDevice();
                // The object is added only when it has user_id, so an object without that key
                // yields an empty list.
                if (jsonObject2.containsKey("user_id")) {
                    sharedDevice.setUser_id(jsonObject2.getString("user_id"));
                    sharedDevice.setRef_name(jsonObject2.getString("ref_name"));
                    sharedDevice.setPush_port(jsonObject2.getIntValue("push_port"));
                    sharedDevice.setPushserver_ip(jsonObject2.getString("pushserver_ip"));
                    sharedDeviceResponse.sharedDevices.add(sharedDevice);
                }
            }
        }

        return sharedDeviceResponse;
    }
}
