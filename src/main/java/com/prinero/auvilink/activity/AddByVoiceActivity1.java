/*
 * First step of adding a device by voice: it shows a tip picture chosen by the stored device type,
 * and the commit button moves on to AddByVoiceActivity2. A broadcast receiver for the action
 * com.auvilink.add.finish is registered in initData and removed in onDestroy. deviceConfig is set
 * in initData and read in initViews, so initData has to run first.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

public class AddByVoiceActivity1 extends BaseActivity {

    private PreferenceStore deviceConfig;
    private BroadcastReceiver finishReceiver;

    public AddByVoiceActivity1() {

        // Created in the constructor so the same instance is registered in initData and
        // unregistered in onDestroy.
        finishReceiver = new FinishReceiver(this);

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_add_voice_1);
    }

    @Override
    public void initData() {
        // The receiver stays registered until onDestroy, across every later step started from this
        // screen.
        registerReceiver(finishReceiver, new IntentFilter("com.auvilink.add.finish"));
        deviceConfig = PreferenceStore.getInstance(AddByVoiceActivity1.this);
    }

    @Override
    public void initViews() {

        setHeader(1, getResources().getString(R.string.add_voice), 0);
        ((Button) findViewById(R.id.btn_commit)).setOnClickListener(this);
        ImageView img_tip_add = (ImageView) findViewById(R.id.img_tip_add);
        // Only the exact string "0" selects the IPC tip; any other type, including an empty one,
        // gets the bell tip, and a null type would throw NullPointerException.
        if (deviceConfig.getDeviceType().equals("0")) {
            img_tip_add.setBackgroundResource(R.drawable.tip_add_ipc);
        } else {
            img_tip_add.setBackgroundResource(R.drawable.tip_add_bell);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                startActivity(new Intent(this, AddByVoiceActivity2.class));
                break;

            case R.id.common_header_left:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(finishReceiver);
    }


}
