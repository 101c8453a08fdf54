/*
 * Carries an event type string and an optional Bundle of extras; BroadcastListener posts one for
 * each datagram it receives on the EventBus.
 */
package com.prinero.auvilink.event;

import android.os.Bundle;

public class DeviceEvent {
    /**
     * Null until setExtras is called.
     */
    private Bundle extras;
    private String type;

    /**
     * 发送事件的通道
     * @param type
     */
    public DeviceEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
