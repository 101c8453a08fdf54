/*
 * A Handler holding its owning CameraItem that leaves every message to Handler's default handling.
 */
package com.prinero.auvilink.network;

import android.os.Handler;
import android.os.Message;

class CameraItemHandler extends Handler {

    final CameraItem owner;

    CameraItemHandler(CameraItem handler) {
        owner = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
