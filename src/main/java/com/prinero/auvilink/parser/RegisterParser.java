/*
 * Parses a registration reply: parseCommon records the shared fields, then user_id is copied into
 * registerResponse.registerBean.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.RegisterResponse;

/***
 * 注册
 */
public class RegisterParser extends ResponseParser {
	@Override
	public BaseResponse parseResponse(Context context, String response) {
		return parseRegister(context, response);
	}

	/**
	 * 解析注册返回json
	 */
	public RegisterResponse parseRegister(Context context, String response) {
		RegisterResponse registerResponse = new RegisterResponse();
		JSONObject jsonObject = JSON.parseObject(response);
		parseCommon(jsonObject, registerResponse, context);
		// user_id ends up in two places, on the base response through parseCommon and on
		// registerBean here; a missing key stores null in the bean.
		try {

			//解析用户信息
			registerResponse.registerBean.setUser_id(jsonObject
					.getString("user_id"));

		} catch (Exception e) {

		}
		return registerResponse;
	}
}
