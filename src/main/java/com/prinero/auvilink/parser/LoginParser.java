/*
 * Parses a login reply. parseCommon first records errcode, errinfo and user_id, then the user id,
 * token, and P2P and push server addresses are copied into loginResponse.loginBean.
 */
package com.prinero.auvilink.parser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.LoginResponse;

/***
 * 登录
 */
public class LoginParser extends ResponseParser {

	@Override
	public BaseResponse parseResponse(Context context, String response) {
		return parseLogin(context,response);
	}

	/**
	 * 登录
	 */
	public LoginResponse parseLogin(Context context, String response) {
		LoginResponse loginResponse = new LoginResponse();
		JSONObject jsonObject = JSON.parseObject(response);
		parseCommon(jsonObject, loginResponse, context);
		// Missing keys give null from getString and getInteger. Any exception silently skips the
		// remaining assignments and keeps those already made.
		try {
			//解析用户信息
			loginResponse.loginBean.setUser_id(jsonObject
					.getString("user_id"));
			loginResponse.loginBean.setP2pserver_ip(jsonObject
					.getString("p2pserver_ip"));
			loginResponse.loginBean.setUser_token(jsonObject
					.getString("user_token"));
			loginResponse.loginBean.setP2pserver_port(jsonObject
					.getInteger("p2pserver_port"));
			loginResponse.loginBean.setPushserver_ip(jsonObject.getString("pushserver_ip"));
			loginResponse.loginBean.setPush_port(jsonObject.getInteger("push_port"));

		} catch (Exception e) {
			
		}
		return loginResponse;
	}
}
