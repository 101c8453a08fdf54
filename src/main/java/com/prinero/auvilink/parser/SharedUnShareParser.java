/*
 * Parses a reply carrying one shared device's details into SharedUnShareResponse.sharedDevice,
 * after parseCommon handles the common fields.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.SharedUnShareResponse;

/**
 * 取消分享推送地址解析
 */
public class SharedUnShareParser extends ResponseParser {

    @Override
    public BaseResponse parseResponse(Context context, String response) {
        return parseSharedUnShare(context, response);
    }

    public SharedUnShareResponse parseSharedUnShare(Context context,
                                                    String response) {
        SharedUnShareResponse sharedUnShareResponse = new SharedUnShareResponse();
        JSONObject jsonObject = JSON.parseObject(response);
        parseCommon(jsonObject, sharedUnShareResponse, context);
        // An exception here is ignored, and the response is returned with whatever was already
        // set.
        try {
            // Only user_id is guarded by containsKey. The other three are always assigned, giving
            // null for a missing ref_name or pushserver_ip and 0 for a missing push_port through
            // getIntValue.
            if (jsonObject.containsKey("user_id")) {
                sharedUnShareResponse.sharedDevice.setUser_id(jsonObject.getString("user_id"));
            }
            sharedUnShareResponse.sharedDevice.setRef_name(jsonObject.getString("ref_name"));
            sharedUnShareResponse.sharedDevice.setPush_port(jsonObject.getIntValue("push_port"));
            sharedUnShareResponse.sharedDevice.setPushserver_ip(jsonObject.getString("pushserver_ip"));
        } catch (Exception e) {

        }
        return sharedUnShareResponse;

    }
}
