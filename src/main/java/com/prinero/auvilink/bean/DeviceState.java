/*
 * Holds one process-wide map from device id to an integer state; setResult stores the caller's map
 * reference in place of the old one rather than merging entries.
 */
package com.prinero.auvilink.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide last known state of each device id.
 */
public class DeviceState {
    private static final DeviceState instance = new DeviceState();
    private Map<String, Integer> result = new HashMap<String, Integer>();

    public static DeviceState getInstance() {
        return instance;
    }

    public void setResult(Map<String, Integer> result) {
        this.result = result;
    }
}
