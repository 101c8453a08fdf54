package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

import de.greenrobot.event.EventBus;

/**
 * Last step of adding a device.
 */
public class AddSuccessActivity extends BaseActivity {

    private PreferenceStore prefs;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_add_success);
    }

    @Override
    public void initData() {
        prefs = PreferenceStore.getInstance(this);

    }

    @Override
    public void initViews() {
        setHeader(1, getResources().getString(R.string.add_device_success), 0);
        ((Button) findViewById(R.id.btn_commit)).setOnClickListener(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                notifyAddFinished();
                break;

            case R.id.common_header_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void notifyAddFinished() {
        // The flag is set before the broadcast, so receivers of "com.auvilink.add.finish" already
        // see it. The guide and nearby screens register for that action; the sound screen waits
        // for it on EventBus.
        prefs.setDeviceListChanged(true);
        sendBroadcast(new Intent("com.auvilink.add.finish"));
        EventBus.getDefault().post(new DeviceEvent("com.auvilink.add.finish"));
        finish();
    }
}
