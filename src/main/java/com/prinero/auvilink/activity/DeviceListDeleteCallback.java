/*
 * Handles the server's reply to deleting the current device. On success it drops the camera and
 * clears that device's cached last image, event counts and events from their databases. It then
 * starts the unfollow notice, resets the device's time-zone sync flag, removes the device from the
 * adapter and reloads the list. An error code shows the server's text, and a null reply shows the
 * network error.
 */
package com.prinero.auvilink.activity;

import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.network.CameraManager;

class DeviceListDeleteCallback implements HttpRequestAsyncTask.ResponseCallback<BaseResponse> {
    final DeviceListActivity activity;

    DeviceListDeleteCallback(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public void onResponse(BaseResponse response, String info) {
        if (response != null) {
            if (response.errcode == 0) {
                CameraManager.deleteCamera(this.activity.currentUuid);
                // A database failure skips the remaining deletes, the unfollow notice and the
                // sync-flag reset, but the adapter update below still runs.
                try {
                    this.activity.lastImgDb.delete(HttpDeviceImageBean.class, WhereBuilder.b("deviceId", "==", this.activity.currentUuid));
                    this.activity.eventNumDb.delete(EventNumBean.class, WhereBuilder.b("deviceId", "==", this.activity.currentUuid));
                    this.activity.eventDb.delete(EventBean.class, WhereBuilder.b("deviceId", "==", this.activity.currentUuid));
                    this.activity.startUnfollowNotice();
                    this.activity.userSession.setTimeZoneSynced(this.activity.currentUuid, false);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                this.activity.adapter.removeDevice(this.activity.currentUuid);
                this.activity.adapter.notifyDataSetChanged();
                this.activity.refreshDeviceList();
                return;
            }
            Toast.makeText(this.activity, response.errinfo, 2000).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_error), 2000).show();
    }
}
