/*
 * Handles the device-list HTTP reply for the call screen. On success it looks for the entry whose
 * device id matches the activity's uuid, re-registers that camera with the details from the reply,
 * and restarts the stream. An error code shows the server's error text, and a null reply shows the
 * network-error string.
 */
package com.prinero.auvilink.activity;

import android.util.Log;
import android.widget.Toast;

import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;

import java.util.List;

class BellCallDeviceCallback implements HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> {
    final BellCallPlayActivity activity;

    BellCallDeviceCallback(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onResponse(HttpDeviceResponse response, String info) {
        if (response != null) {
            Log.d("xm", info);
            if (response.errcode == 0) {
                List<HttpDeviceBean> devices = response.deviceBeans;
                // An empty list, or one without the current uuid, ends silently with no camera
                // change and no message.
                if (devices.size() > 0) {
                    int i = 0;
                    while (i < devices.size()) {
                        HttpDeviceBean bean = devices.get(i);
                        if (bean.getDevice_id().equals(this.activity.uuid)) {
                            this.activity.isAudioPaused = true;
                            // The old entry is deleted before addCamera, so the camera is
                            // registered again with the name, password, type and share state from
                            // this reply.
                            CameraManager.deleteCamera(this.activity.uuid);
                            // The P2P server is stored as ip and port joined by a dash, e.g. host
                            // "h" and port 3000 give "h-3000". It is set before addCamera runs.
                            CameraManager.p2pServer = String.valueOf(bean.getP2pserver_ip()) + "-" + bean.getP2pserver_port();
                            CameraManager.addCamera(bean.getDevice_id(), bean.getDevice_name(), bean.getDevice_pass(), bean.getDeviceType(), bean.getShare().booleanValue(), bean.getShared_by());
                            this.activity.startCamera();
                            return;
                        }
                        i++;
                    }
                    return;
                }
                return;
            }
            Toast.makeText(this.activity, response.errinfo, 2000).show();
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
        }
    }
}
