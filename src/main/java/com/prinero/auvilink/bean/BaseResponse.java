package com.prinero.auvilink.bean;

/**
 * Fields every server reply carries; ResponseParser.parseCommon fills them.
 */
public class BaseResponse {
    public int errcode;
    public String errinfo = "";
    public String user_id;
}
