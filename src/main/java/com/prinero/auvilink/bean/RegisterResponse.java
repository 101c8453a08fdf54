/*
 * Registration reply; registerBean starts empty, so getUser_id returns null until it is filled.
 */
package com.prinero.auvilink.bean;

public class RegisterResponse extends BaseResponse {
    public RegisterBean registerBean = new RegisterBean();
}
