/*
 * Login reply; loginBean starts as an empty bean, so its getters return null before it is filled.
 */
package com.prinero.auvilink.bean;

public class LoginResponse extends BaseResponse {
    public LoginBean loginBean = new LoginBean();
}
