/*
 * Parses a version-check reply: after parseCommon, the ver and url strings are copied into
 * verResponse.versionBean.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.VerResponse;

/**
 * 检查新版本
 */
public class VerParser extends ResponseParser {

	@Override
	public BaseResponse parseResponse(Context context, String response) {
		return parseVer(context, response);
	}

	/**
	 * 检查新版本
	 */
	public VerResponse parseVer(Context context, String response) {
		VerResponse verResponse = new VerResponse();
		JSONObject jsonObject = JSON.parseObject(response);
		parseCommon(jsonObject, verResponse, context);
		// A missing key stores null. An exception is ignored, and the response is returned as it
		// stands.
		try {
			verResponse.versionBean.setVer(jsonObject.getString("ver"));
			verResponse.versionBean.setUrl(jsonObject.getString("url"));
		} catch (Exception e) {
		}
		return verResponse;

	}
}
