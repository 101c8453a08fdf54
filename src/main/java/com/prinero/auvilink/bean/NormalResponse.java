package com.prinero.auvilink.bean;

/**
 * A reply with only the common fields.
 */
public class NormalResponse extends BaseResponse {
}
