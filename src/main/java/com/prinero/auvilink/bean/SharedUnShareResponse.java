/*
 * Reply carrying one SharedDevice, created at construction so the field starts non-null.
 */
package com.prinero.auvilink.bean;

public class SharedUnShareResponse extends BaseResponse {
    public SharedDevice sharedDevice = new SharedDevice();
}
