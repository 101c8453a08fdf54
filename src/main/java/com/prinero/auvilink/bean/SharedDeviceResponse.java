/*
 * Shared-device list reply; the list starts empty, so an unfilled reply iterates to nothing.
 */
package com.prinero.auvilink.bean;

import java.util.ArrayList;
import java.util.List;

public class SharedDeviceResponse extends BaseResponse {
    public List<SharedDevice> sharedDevices = new ArrayList<SharedDevice>();
}
