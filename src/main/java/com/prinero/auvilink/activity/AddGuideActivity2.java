/*
 * Second setup step, which starts a nearby-device scan through the P2P SDK and shows a loading
 * indicator while a handler and a broadcast receiver follow the result; both are built around this
 * activity. One receiver is registered for both the finish broadcast and the nearby-device
 * broadcast. The activity also subscribes to EventBus, so a failed add in AddGuideActivity3
 * reaches the handler as MSG_FINISH. Tapping the device row, which starts hidden, forwards the
 * first entry of nearbyDevices and the last SSID to AddGuideActivity3. onDestroy undoes each
 * registration and clears the handler.
 */
package com.prinero.auvilink.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import p2ptran.sdk.p2ptransdk;

public class AddGuideActivity2 extends BaseActivity {
    private static final int MSG_SCAN = 1;

    int scanCount = 0;
    private String lastSsid = "";
    private final int MSG_FINISH = 2;
    private String deviceUid;
    TextView uidView;
    LinearLayout deviceLayout;
    /**
     * The device row reads index 0 of this list, so the list must hold an entry before the row
     * becomes visible.
     */
    List<NearbyDeviceBean> nearbyDevices = new ArrayList<NearbyDeviceBean>();
    private BroadcastReceiver scanReceiver = new AddGuideActivity2Receiver(this);

    @SuppressLint("HandlerLeak")
    Handler scanHandler = new AddGuideActivity2Handler(this);

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_guide2);
    }

    @Override
    public void initData() {
        // AddGuideActivity1 starts this screen with no extras, so on that path lastSsid and
        // deviceUid are null. lastSsid is passed on to step three as it is.
        lastSsid = getIntent().getStringExtra("mLastSsid");
        registerReceiver(scanReceiver, new IntentFilter("com.auvilink.add.finish"));
        // The same receiver is registered twice, and the single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(scanReceiver, new IntentFilter("com.auvilink.nearby.device"));
        deviceUid = getIntent().getStringExtra("deviceUid");
        p2ptransdk.P2PClientScan();
        // The first MSG_SCAN is handled about 1 s after the SDK scan starts.
        scanHandler.sendEmptyMessageDelayed(MSG_SCAN, 1000L);
        EventBus.getDefault().register(this);
        showLoadingWithMessage(getResources().getString(R.string.scaning));
    }

    @Override
    public void initViews() {
        setHeader(1, getResources().getString(R.string.add_guide), 0);
        deviceLayout = (LinearLayout) findViewById(R.id.ll_guide_device);
        deviceLayout.setVisibility(View.GONE);
        deviceLayout.setOnClickListener(this);
        uidView = (TextView) findViewById(R.id.tv_guide_uid);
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
            case R.id.ll_guide_device:
                Intent intent = new Intent(this, AddGuideActivity3.class);
                // This local uid comes from the scanned device and shadows the deviceUid field
                // read from the intent.
                String deviceUid = nearbyDevices.get(0).getDeviceUid();
                intent.putExtra("deviceUid", deviceUid);
                intent.putExtra("mLastSsid", lastSsid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
        // Passing null drops every pending MSG_SCAN and MSG_FINISH.
        scanHandler.removeCallbacksAndMessages(null);
        // Matches the EventBus registration in initData.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(DeviceEvent deviceEvent) {
        // AddGuideActivity3.onAddFailed posts this event before closing, so a failed add is handed
        // to this screen's handler as MSG_FINISH.
        if (deviceEvent.getType().equals("com.auvilink.add.failed")) {
            scanHandler.sendEmptyMessage(MSG_FINISH);
        }
    }
}
