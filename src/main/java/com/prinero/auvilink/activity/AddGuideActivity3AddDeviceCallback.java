/*
 * Handles the reply to an add request from the guided add flow. An "ok" errinfo, compared without
 * case, opens the success screen, sets addSucceeded and closes this screen. Any other reply keeps
 * the push-server details and asks for confirmation. No reply schedules message 2, which retries a
 * trial add once Wi-Fi is connected.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;

import com.prinero.auvilink.bean.AddDeviceBean;
import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;

class AddGuideActivity3AddDeviceCallback implements HttpRequestAsyncTask.ResponseCallback<AddDeviceResponse> {

    final AddGuideActivity3 owner;

    AddGuideActivity3AddDeviceCallback(AddGuideActivity3 activity) {
        owner = activity;
    }

    @Override
    public void onResponse(AddDeviceResponse response, String result) {
        if (response != null) {
            AddDeviceBean addDeviceBean = response.addDeviceBean;
            if (response.errinfo.equalsIgnoreCase("ok")) {
                Intent intent = new Intent(owner, AddSuccessActivity.class);
                owner.startActivity(intent);
                // addSucceeded also stops the countdown, since the handler's message 4 does
                // nothing once it is true.
                owner.addSucceeded = true;
                owner.finish();
            } else {
                // On any other reply the push-server details are kept for the follow-up connects.
                owner.userId = addDeviceBean.getUser_id();
                owner.pushServerIp = addDeviceBean.getPushserver_ip();
                owner.serverPort = addDeviceBean.getPush_port();
                owner.devicePushServerIp = addDeviceBean.getDevice_pushserver_ip();
                owner.showConfirmDialog();
            }
        } else {
            owner.handler.sendEmptyMessageDelayed(2, 1000L);
        }

    }
}
