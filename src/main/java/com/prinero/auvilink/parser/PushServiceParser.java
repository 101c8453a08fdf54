/*
 * Reads a push-server address reply into PushServiceResponse.pushServiceBean after parseCommon
 * handles the shared fields.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.PushServiceResponse;

/**
 * 服务推送地址解析
 */
public class PushServiceParser extends ResponseParser {

	@Override
	public BaseResponse parseResponse(Context context, String response) {
		return parsePushService(context, response);
	}

	/**
	 * 服务推送地址解析
	 */
	public PushServiceResponse parsePushService(Context context, String response) {
		PushServiceResponse pushServiceResponse = new PushServiceResponse();
		JSONObject jsonObject = JSON.parseObject(response);
		parseCommon(jsonObject, pushServiceResponse, context);
		try {
			// push_port and service_port are read as strings here, unlike the integer reads in the
			// device parsers; getString turns a numeric value into its text. An exception stops
			// the remaining assignments without any report.
			pushServiceResponse.pushServiceBean
					.setPushserver_ip(jsonObject.getString("pushserver_ip"));
			pushServiceResponse.pushServiceBean
					.setPush_port(jsonObject.getString("push_port"));
			pushServiceResponse.pushServiceBean
					.setService_port(jsonObject.getString("service_port"));
		} catch (Exception e) {

		}
		return pushServiceResponse;

	}
}
