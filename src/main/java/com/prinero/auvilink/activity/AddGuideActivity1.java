/*
 * Polls nearby Wi-Fi for networks whose names begin with "auvi" and opens AddGuideActivity2 as
 * soon as one appears, or as soon as the user taps the commit button. initData registers a
 * receiver that closes the screen on the "com.auvilink.add.finish" broadcast and sends the first
 * poll message. Each poll runs getAuviScanResults and, if nothing matches, schedules the next poll
 * 1 s later. initViews reads deviceConfig, which initData sets, so initData must run first.
 * onDestroy unregisters the receiver and drops any pending poll.
 */
package com.prinero.auvilink.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

import java.util.Iterator;
import java.util.List;

public class AddGuideActivity1 extends BaseActivity {
    private static final int STEP_FLAG = 1;

    private PreferenceStore deviceConfig;
    private WifiManager wifiManager;

    /**
     * Counts polls and is never reset, so at most five scans run per instance. Polls at about 0,
     * 1, 2, 3 and 4 s raise it to 5, and the message at about 5 s only clears the queue.
     */
    int retryCount = 0;
    @SuppressLint("HandlerLeak")
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STEP_FLAG:
                    if (retryCount < 5) {
                        retryCount += 1;
                        List<ScanResult> list = getAuviScanResults();
                        if (list != null && list.size() > 0) {
                            // Clearing the queue first keeps a delayed poll from opening the next
                            // screen a second time.
                            removeMessages(STEP_FLAG);
                            startActivity(new Intent(AddGuideActivity1.this, AddGuideActivity2.class));
                        } else {
                            sendEmptyMessageDelayed(STEP_FLAG, 1000L);
                        }
                    } else {
                        removeMessages(STEP_FLAG);
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.auvilink.add.finish")) {
                finish();
            }
        }
    };


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_guide1);
    }

    @Override
    public void initData() {
        registerReceiver(finishReceiver, new IntentFilter("com.auvilink.add.finish"));
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        deviceConfig = PreferenceStore.getInstance(this);
        // The first poll runs without delay, and the handler spaces later polls 1 s apart.
        timeoutHandler.sendEmptyMessage(STEP_FLAG);
    }

    @Override
    public void initViews() {
        setHeader(1, getResources().getString(R.string.add_guide), 0);
        Button commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        ImageView tipImage = (ImageView) findViewById(R.id.img_tip_add);
        // Device type "0" shows the camera tip image, and any other value shows the doorbell one.
        if (deviceConfig.getDeviceType().equals("0")) {
            tipImage.setBackgroundResource(R.drawable.tip_add_ipc);
        } else {
            tipImage.setBackgroundResource(R.drawable.tip_add_bell);
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.common_header_left:
                finish();
                break;
            case R.id.btn_commit:
                // Moves on at once, without waiting for a poll to find a device.
                startActivity(new Intent(this, AddGuideActivity2.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // Without this, a queued poll could start AddGuideActivity2 after this screen is gone.
        timeoutHandler.removeMessages(STEP_FLAG);
    }

    // Scans and keeps only networks whose SSID is longer than four characters and starts with "auvi".
    final List<ScanResult> getAuviScanResults() {
        // Wi-Fi is switched on before scanning. startScan only requests a scan, so getScanResults
        // returns the latest completed results, which may come from before this call.
        wifiManager.setWifiEnabled(true);
        wifiManager.startScan();
        List<ScanResult> list = wifiManager.getScanResults();
        // Filters the returned list in place through the iterator. The prefix check ignores case,
        // so "AUVI_01" is kept, while "auvi" is dropped because it has only four characters.
        Iterator<ScanResult> iterator = list.iterator();
        while (iterator.hasNext()) {
            String ssid = iterator.next().SSID;
            if (ssid.length() > 4) {
                if (!ssid.substring(0, 4).equalsIgnoreCase("auvi")) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
        return list;
    }
}
