/*
 * Parses replies that carry only the common fields: parseNormal creates a NormalResponse and lets
 * parseCommon fill errcode, errinfo and user_id, with no further keys read. parseResponse returns
 * the same object typed as BaseResponse.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.NormalResponse;

/**
 * 只解析公共字段的响应
 */
public class NormalParser extends ResponseParser {

	@Override
	public BaseResponse parseResponse(Context context, String response) {
		return parseNormal(context, response);
	}

	public NormalResponse parseNormal(Context context, String response) {
		NormalResponse normalResponse = new NormalResponse();
		JSONObject jsonObject = JSON.parseObject(response);
		parseCommon(jsonObject, normalResponse, context);
		return normalResponse;
	}
}
