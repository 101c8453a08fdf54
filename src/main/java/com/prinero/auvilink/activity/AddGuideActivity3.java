/*
 * Final setup step, which collects a device name, Wi-Fi name and password and registers the device
 * with CameraManager. It then drives configuration through a handler, camera commands, HTTP add
 * requests and a raw TCP exchange with a server on serverPort. A commit passes through
 * onCommitClick, which validates the fields, and then submitDevice, which adds the camera and
 * starts a 1 s MSG_COUNTDOWN on the handler; sendConfigPackets sends the Wi-Fi credentials and
 * re-adds the camera. Package-level fields such as the add flags, countdownSeconds, serverIp and
 * protocolFlag are shared with the handler, receivers, callbacks, dialog listeners and threads,
 * each built around this activity. A failed add posts an event to the previous step and closes the
 * screen, and onDestroy removes the camera and the pending messages.
 */
package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinero.auvilink.adapter.WifiListAdapter;
import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.BitmapUtils;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.utils.ToastUtils;
import com.prinero.auvilink.utils.WifiAdmin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import com.prinero.auvilink.ddpush.CommandCodes;
import p2ptran.sdk.p2ptransdk;

public class AddGuideActivity3 extends BaseActivity {
    private EventBus eventBus;
    private InputMethodManager inputMethodManager;
    private WifiManager wifiManager;

    /**
     * Message codes for the handler. onDestroy and the dialogs remove messages by these values, so
     * each code must stay distinct.
     */
    private final int MSG_INIT = 1;
    private final int MSG_TRY_ADD = 2;
    private final int MSG_SEND_WIFI_CONFIG = 3;
    private final int MSG_RETRY = 5;
    private final int MSG_CLEAR_STATE = 100;
    private final int MSG_COUNTDOWN = 4;

    String userId, selectedSsid;
    /**
     * serverPort is the TCP port that openChannel connects to, and protocolFlag becomes the third
     * byte of the packet built by sendDeviceId.
     */
    int countdownSeconds = 90, protocolFlag = 0, serverPort = 9999;
    String deviceUid, pushServerIp = "", devicePushServerIp = "", serverIp = "";

    /**
     * While isAdding is set, back and the header's left button open showAddingExitDialog instead
     * of closing. isAddRequested is set on each commit and cleared once sendConfigPackets has run.
     */
    boolean addSucceeded = false, isAddRequested = true, isAdding = false;
    Handler handler = new AddGuideActivity3Handler(this);

    private String lastSsid = "";

    LinearLayout blurLayout;
    private View popupView;

    List<ScanResult> scanResults;
    ListView wifiListView;
    EditText deviceNameEdit, wifiNameEdit;
    private EditText wifiPswEdit;
    Bitmap blurBitmap;

    PreferenceStore deviceConfig;
    private Animation slideOutAnim;
    Button commitButton;
    BroadcastReceiver stateReceiver = new AddGuideActivity3StateReceiver(this);

    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    private HttpRequestAsyncTask.ResponseCallback<AddDeviceResponse> addDeviceCallback = new AddGuideActivity3AddDeviceCallback(this);

    private HttpRequestAsyncTask.ResponseCallback<BaseResponse> baseCallback = new AddGuideActivity3BaseCallback(this);

    private AdapterView.OnItemClickListener wifiItemClickListener = new AddGuideActivity3WifiItemClickListener(this);

    @Override
    public void initLayout() {
        // The intent extra, the receivers and deviceConfig are set up here. initViews reads
        // lastSsid and deviceConfig, so this method must run before it.
        lastSsid = getIntent().getStringExtra("mLastSsid");
        setContentView(R.layout.activity_guide3);
        registerReceiver(finishReceiver, new IntentFilter("com.auvilink.add.finish"));
        registerReceiver(stateReceiver, new IntentFilter("com.auvilink.updateState"));
        deviceConfig = PreferenceStore.getInstance(this);
    }

    @Override
    public void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        deviceUid = getIntent().getStringExtra("deviceUid");
        EventBus.getDefault().register(this);
        // startScan only requests a scan, and getScanResults gives the latest stored list, which
        // getSecurityType searches later.
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        // Clears any entry for this uid before submitDevice adds it again.
        CameraManager.deleteCamera(deviceUid);
    }


    @Override
    public void initViews() {
        setHeader(1, getResources().getString(R.string.add_guide), 0);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        deviceNameEdit = (EditText) findViewById(R.id.edit_device_name);
        wifiNameEdit = (EditText) findViewById(R.id.edit_device_wifiname);
        wifiPswEdit = (EditText) findViewById(R.id.edit_device_wifipsw);

        // The same type test ("1") decides below whether startCamera2 is called.
        if (deviceConfig.getDeviceType().equals("1")) {
            deviceNameEdit.setText("Door Bell");
        } else {
            deviceNameEdit.setText("My Camera");
        }

        wifiNameEdit.setText(lastSsid);

        ImageView checkImg = (ImageView) findViewById(R.id.img_check_wifi);
        checkImg.setOnClickListener(this);
        blurLayout = (LinearLayout) findViewById(R.id.ll_blur);
    }

    @Override
    public void initListeners() {
        // Loaded here because showPopupView starts this animation, so no popup may open before
        // this runs.
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_out);
    }


    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.common_header_left:
                // Order matters: an open popup closes first, then an add in progress asks for
                // confirmation, and only otherwise does the screen finish. onKeyDown keeps the
                // same order.
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    hideBlurPopup();
                    return;
                }
                if (isAdding) {
                    showAddingExitDialog();
                    return;
                }
                finish();
                break;
            case R.id.img_check_wifi:
                showPopupView(R.layout.child_check_wifi);
                break;
            case R.id.btn_commit:
                onCommitClick();
                break;
            // showPopupView gives the backdrop this click listener, so tapping outside the popup
            // closes it.
            case R.id.ll_blur:
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    hideBlurPopup();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void onCommitClick() {
        isAddRequested = true;
        View v = getWindow().getDecorView();
        // Fields are trimmed, so a value of only spaces counts as empty. The fields are checked in
        // the order name, Wi-Fi name, password, and the first empty one shows its toast and stops
        // the commit.
        String deviceName = deviceNameEdit.getText().toString().trim();
        String wifiName = wifiNameEdit.getText().toString().trim();
        String wifPswd = wifiPswEdit.getText().toString().trim();
        String toastStr;
        if (TextUtils.isEmpty(deviceName)) {
            toastStr = getResources().getString(R.string.hint_enter_device_name);
            ToastUtils.showToast(this, toastStr);
            return;
        }
        if (TextUtils.isEmpty(wifiName)) {
            toastStr = getResources().getString(R.string.enter_wifi_name);
            ToastUtils.showToast(this, toastStr);
            return;
        }
        if (TextUtils.isEmpty(wifPswd)) {
            toastStr = getResources().getString(R.string.enter_wifi_psw);
            ToastUtils.showToast(this, toastStr);
            return;
        }
        submitDevice();
        // The keyboard is hidden only after submitDevice has read the fields.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void submitDevice() {
        String deviceName = deviceNameEdit.getText().toString().trim();
        // With an empty uid nothing is added, the button stays enabled and no countdown starts.
        if (!TextUtils.isEmpty(deviceUid)) {
            // p2pServer is set before every addCamera call in this class; keep that order.
            CameraManager.p2pServer = deviceConfig.getP2pIp();
            CameraManager.addCamera(deviceUid, deviceName,
                    "admin",
                    deviceConfig.getDeviceType(), false, "");
            if (deviceConfig.getDeviceType().equals("1")) {
                CameraManager.startCamera2(deviceUid, "1");
            }
            // Disabling the button blocks a second submit while MSG_COUNTDOWN is pending. That
            // message is removed by the dialogs, by onAddFailed and by onDestroy.
            commitButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
        }
    }

    final void clearState() {
    }

    /**
     * Reports only whether the Wi-Fi network info says it is connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    final void sendAddRequest(String action, String deviceId, String deviceName, String deviceAdmin, String userId,
                              String userPass, boolean confirmed) {
        HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
        // The account type comes from deviceConfig.getType() and the device type from
        // getDeviceType(). The other fields are passed through as given.
        task.execute(new HttpRequest[]{RequestFactory.getInstance().addDevice(this, action, deviceConfig.getType(), deviceId, deviceName,
                deviceAdmin, deviceConfig.getDeviceType(), userId, userPass)});
        // confirmed false gets the AddDeviceResponse callback; true gets the plain BaseResponse one.
        if (!confirmed) {
            task.setCallback(addDeviceCallback);
        } else {
            task.setCallback(baseCallback);
        }
    }

    final void sendConfigPackets() {
        // The password is trimmed here as well, so leading or trailing spaces never reach the
        // device.
        String ssid = wifiNameEdit.getText().toString().trim();
        String pwd = wifiPswEdit.getText().toString().trim();
        // The payload goes into a 100-byte writer in this order: the SSID in a 32-byte field, the
        // password in a 32-byte field, two zero bytes, then ten more zero bytes. Only the first
        // packetWriter.position bytes are sent.
        PacketWriter packetWriter = new PacketWriter(100);
        packetWriter.writeString(ssid, 32);
        packetWriter.writeString(pwd, 32);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeByte((byte) 0);
        packetWriter.writeBytes(new byte[10]);
        // Command 2004 goes out three times, each followed by a 300 ms sleep, so this method
        // blocks its calling thread for about 0.9 s.
        for (int i = 0; i < 3; i++) {
            CameraManager.sendCameraCommand(deviceUid, 2004,
                    100, packetWriter.data, packetWriter.position);
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isAddRequested = false;
        String deviceName = deviceNameEdit.getText().toString().trim();
        // After isAddRequested is cleared, this repeats the sequence in resubmitDevice: remove the
        // camera, set p2pServer, add the camera, and start the doorbell.
        CameraManager.deleteCamera(deviceUid);
        CameraManager.p2pServer = deviceConfig.getP2pIp();
        CameraManager.addCamera(deviceUid, deviceName,
                "admin",
                deviceConfig.getDeviceType(), false, "");
        if (deviceConfig.getDeviceType().equals("1")) {
            CameraManager.startCamera2(deviceUid, "1");
        }
    }

    /**
     * Performs the same re-add as the end of sendConfigPackets, but resends no credentials and
     * leaves isAddRequested unchanged.
     */
    final void resubmitDevice() {
        String deviceName = deviceNameEdit.getText().toString().trim();
        CameraManager.deleteCamera(deviceUid);
        CameraManager.p2pServer = deviceConfig.getP2pIp();
        CameraManager.addCamera(deviceUid, deviceName,
                "admin",
                deviceConfig.getDeviceType(), false, "");
        if (deviceConfig.getDeviceType().equals("1")) {
            CameraManager.startCamera2(deviceUid, "1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // null once the state receiver has unregistered itself
        if (stateReceiver != null)
            unregisterReceiver(stateReceiver);
        EventBus.getDefault().unregister(this);
        // Leaves no camera entry for this uid once the screen is gone.
        CameraManager.deleteCamera(deviceUid);
        handler.removeMessages(MSG_TRY_ADD);
        handler.removeMessages(MSG_CLEAR_STATE);
        handler.removeMessages(MSG_SEND_WIFI_CONFIG);
        handler.removeMessages(MSG_COUNTDOWN);
    }

    private void stopDoorbell() {
        if (deviceConfig.getDeviceType().equals("1")) {
            // Counterpart of the startCamera2 calls, and likewise used only for type "1".
            CameraManager.stopCamera2(deviceUid);
        }
    }

    final void showConfirmDialog() {
        // The countdown stops before the dialog shows. setCancelable(false), with outside touches
        // not cancelling either, forces the user to pick one of the two buttons.
        handler.removeMessages(MSG_COUNTDOWN);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getText(R.string.tips_warning))
                .setMessage(getText(R.string.tips_add_device_confirm))
                .setPositiveButton(getText(R.string.str_ok),
                        new AddGuideActivity3AddDialogListener(this))
                .setNegativeButton(getText(R.string.string_cancel), new AddGuideActivity3DismissListener(this))
                .setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    private void showAddingExitDialog() {
        // Same pattern: the countdown is paused first, OK goes to the cancel listener and Cancel
        // goes to the retry listener.
        handler.removeMessages(MSG_COUNTDOWN);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getText(R.string.tips_warning))
                .setMessage(getText(R.string.tips_adding_device)).
                setPositiveButton(getText(R.string.str_ok),
                        new AddGuideActivity3CancelListener(this)).
                setNegativeButton(getText(R.string.string_cancel),
                        new AddGuideActivity3RetryListener(this))
                .setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showPopupView(int resId) {
        // The screen is captured before the popup is added, so the bitmap shows the form without
        // the popup.
        blurBitmap = BitmapUtils.captureScreen(this);
        blurLayout.getViewTreeObserver().addOnPreDrawListener(new AddGuideActivity3PreDrawListener(this));
        popupView = LayoutInflater.from(this).inflate(resId, null);
        // Any failure while scanning or filling the list is ignored, so the popup still opens,
        // possibly without the network list.
        try {
            wifiManager.startScan();
            scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                wifiListView = (ListView) popupView.findViewById(R.id.wifi_list);
                WifiListAdapter mAdapter = new WifiListAdapter(this, scanResults);
                wifiListView.setAdapter(mAdapter);
                wifiListView.setOnItemClickListener(wifiItemClickListener);
                wifiListView.setVisibility(View.VISIBLE);
            }
            blurLayout.setOnClickListener(this);
        } catch (Exception e) {
        }
        // The backdrop holds only one popup at a time.
        blurLayout.removeAllViews();
        popupView.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.VISIBLE);
        blurLayout.addView(popupView);
        blurLayout.startAnimation(slideOutAnim);
    }

    final void hideBlurPopup() {
        // Does nothing to the backdrop if it is already hidden, so callers may invoke this without
        // checking first.
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.clearAnimation();
            blurLayout.setVisibility(View.GONE);
        }
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held-down repeats skip this block and go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            if (blurLayout.getVisibility() == View.VISIBLE) {
                hideBlurPopup();
                return true;
            }
            if (isAdding) {
                showAddingExitDialog();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final void onAddFailed() {
        handler.removeMessages(MSG_COUNTDOWN);
        // The toast shows, the failure event reaches AddGuideActivity2, and only then does this
        // screen finish.
        String failStr = getResources().getString(R.string.handle_again);
        Toast.makeText(this, failStr, 2000).show();
        DeviceEvent event = new DeviceEvent("com.auvilink.add.failed");
        EventBus.getDefault().post(event);
        finish();
    }

    public void onEvent(DeviceEvent deviceEvent) {
        if (deviceEvent.getType().equals("com.auvilink.setwifi.success")) {
        }
    }

    // Maps the capabilities of the scanned network with the given SSID to a security mode code.
    public String getSecurityType(Context context, String mSSID) {
        String mode = "0";
        // Walks the scan list stored by initData or showPopupView, and the first entry with this
        // SSID and non-empty capabilities decides. "WPA-" is checked before "WPA2-", so
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives "3", "[WPA2-PSK-CCMP]" gives "4", "[WEP]" gives
        // "1" and "[ESS]" gives "0". If nothing matches, the result stays "0".
        for (ScanResult scanResult : scanResults) {
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(mSSID)) {
                String capabilities = scanResult.capabilities;
                Log.d("kaiwen", "capabilities=" + capabilities);
                if (!TextUtils.isEmpty(capabilities)) {
                    if (capabilities.contains("WPA-") || capabilities.contains("wpa-")) {
                        mode = "3";
                        Log.d("ruolan", "3");
                        break;
                    } else if (capabilities.contains("WPA2-") || capabilities.contains("wpa2-")) {
                        mode = "4";
                        break;
                    } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                        mode = "1";
                        Log.i("ruolan", "1");
                        break;
                    } else {
                        mode = "0";
                        Log.i("ruolan", "0");
                        break;
                    }
                }
            }
        }
        return mode;
    }


    final void connectAndFinish(String mServerIp) {
        // serverIp is written before start(), so the new thread sees the new value. The screen
        // finishes without waiting for the thread.
        serverIp = mServerIp;
        new AddGuideActivity3ConnectThread(this).start();
        finish();
    }


    final void connectServer(String ipAddress) {
        // Same hand-off as connectAndFinish, but the screen stays open.
        serverIp = ipAddress;
        AddGuideActivity3UnbindThread thread = new AddGuideActivity3UnbindThread(this);
        thread.start();
    }


    final void sendUnbindCommand(SocketChannel socketChannel, String uid, int protocalVer, String userId) {
        int lang = 0;
        String language = getResources().getConfiguration().locale.getLanguage();
        // A language ending in "en" gives 1; "zh" and every other language give 0.
        if (language.endsWith("zh")) {
            lang = 0;
        } else if (language.endsWith("en")) {
            lang = 1;
        }
        Log.d("debug", "unbindtcp cmd:" + protocalVer);
        StringBuffer sb = new StringBuffer();
        // Left-pads the id with zeros to 11 characters, so "12345" becomes "00000012345"; longer
        // ids are kept whole.
        if (userId.length() < 11) {
            for (int i = 0; i < 11 - userId.length(); i++)
                sb.append("0");
        }
        sb.append(userId);
        userId = sb.toString();
        try {
            byte b;
            byte command_type;
            String md5Str = DeviceUtils.getDeviceId(deviceConfig, getApplicationContext());
            // With an 11-byte user id, the fixed parts take 3 + 2 + 2 + 11 = 18 bytes, leaving 32
            // for the uid and device-id bytes; the short goes in big-endian, ByteBuffer's default
            // order. Unused bytes stay zero, and all 50 bytes are sent. If the content does not
            // fit, put throws, the catch logs the exception and nothing is written.
            byte[] buffer = new byte[50];
            byte[] uData = uid.getBytes();
            command_type = (byte) 2;
            b = (byte) protocalVer;
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer)
                    .put((byte) CommandCodes.headerMagic).put(command_type)
                    .put(b).put(uData)
                    .putShort((short) 29)
                    .put((byte) lang).put((byte) 0)
                    .put(AppUtil.toDeviceIdBytes(md5Str))
                    .put(userId.getBytes());
            writeBytes(socketChannel, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void sendDeviceId(SocketChannel socketChannel, String userId) {
        StringBuffer sb = new StringBuffer();
        // An empty id sends nothing.
        if (TextUtils.isEmpty(userId)) return;
        // Left-pads the id with zeros to 16 characters, so "42" becomes "0000000000000042".
        if (userId.length() < 16) {
            for (int i = 0; i < 16 - userId.length(); i++)
                sb.append("0");
        }
        sb.append(userId);
        userId = sb.toString();
        try {
            byte command_type, b;
            // The buffer is sized exactly: 3 header bytes, 16 id bytes, a 2-byte length and the
            // uid bytes, so a 20-character uid gives 41 bytes. A longer id or multi-byte uid
            // characters do not fit; put throws, the catch logs the exception and nothing is sent.
            byte[] buffer = new byte[21 + deviceUid.length()];
            byte[] uData = userId.getBytes();
            command_type = (byte) 1;
            b = (byte) protocolFlag;
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer)
                    .put((byte) CommandCodes.headerMagic).put(command_type)
                    .put(b).put(uData)
                    .putShort((short) deviceUid.length())
                    .put(deviceUid.getBytes());
            writeBytes(socketChannel, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when ip is empty or the connect fails. The five-second timeout is set
     * after connect, so it does not bound the connect itself.
     */
    final SocketChannel openChannel(String ip) {
        SocketChannel socketChannel = null;
        if (!TextUtils.isEmpty(ip)) {
            SocketChannel openedChannel = null;
            try {
                openedChannel = SocketChannel.open();
                openedChannel.configureBlocking(true);
                openedChannel.socket().connect(new InetSocketAddress(ip, serverPort));
                openedChannel.socket().setSoTimeout(5000);
                socketChannel = openedChannel;
            } catch (Exception e) {
                e.printStackTrace();
                // A channel that opened but then failed to connect is closed before null is
                // returned.
                closeChannel(openedChannel);
            }
        }
        return socketChannel;
    }

    void closeChannel(SocketChannel socketChannel) {
        try {
            if (socketChannel != null) {
                // Closes the socket and then the channel, ignoring a null channel and any
                // exception.
                socketChannel.socket().close();
                socketChannel.close();
            }
        } catch (Exception e) {
        }
    }

    private void writeBytes(SocketChannel socketChannel, byte[] buffer) throws Exception {
        if (buffer == null) return;
        if (socketChannel == null) return;
        // Returns quietly on a closed or unconnected channel, so callers get no sign that nothing
        // was sent.
        if (!socketChannel.isOpen() || !socketChannel.isConnected()) {
            return;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            // A channel write may send only part of the buffer, so this loops until every byte is
            // out.
            while (byteBuffer.hasRemaining()) {
                socketChannel.write(byteBuffer);
            }
            socketChannel.socket().getOutputStream().flush();
        }
    }

    final void scheduleTimeZoneSend() {
        AddGuideActivity3TimeZoneRunnable runnable = new AddGuideActivity3TimeZoneRunnable(this);
        // The first send runs on the handler 500 ms later.
        handler.postDelayed(runnable, 500);
    }


    private void syncTime(String uid) {
        // Sends the current UTC time as command 2020. Time.month is zero-based, hence the +1, and
        // Time2HL splits the time into two ints, which are written as hl[1] then hl[0].
        TimeZone aDefault = TimeZone.getTimeZone("Etc/GMT+0");
        Time t = new Time(aDefault.toString());
        t.setToNow();
        int[] hl = new int[2];
        p2ptransdk.Time2HL(t.year, t.month + 1, t.monthDay, t.hour, t.minute, t.second, 0, hl);
        PacketWriter packetWriter = new PacketWriter(100);
        packetWriter.writeInt(hl[1]);
        packetWriter.writeInt(hl[0]);
        CameraManager.sendCameraCommand(uid, 2020, 100, packetWriter.data, packetWriter.position);
    }

    final void sendTimeZone() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        PacketWriter pw = new PacketWriter(300);
        // The raw offset is in minutes and leaves out daylight saving: UTC+8 gives 28800000 / 1000
        // / 60 = 480, and UTC-5 gives -300.
        int timezoneOffset = defaultTimeZone.getRawOffset() / 1000 / 60;
        String timezoneName = defaultTimeZone.getID();
        pw.writeInt(timezoneOffset);
        // The zone ID follows in a 256-byte field, then ten zero bytes, and the payload is sent as
        // command 2018.
        pw.writeString(timezoneName, 256);
        pw.writeBytes(new byte[10]);
        CameraManager.sendCameraCommand(deviceUid, 2018, 100, pw.data,
                pw.position);
    }

    class WifiConfigTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... varArgs) {
            // Expects the SSID and password as the first two arguments.
            String ssid = varArgs[0];
            String psw = varArgs[1];
            WifiAdmin wifiAdmin = new WifiAdmin(AddGuideActivity3.this);
            // Runs off the main thread: it opens Wi-Fi, drops the current connection, re-enables
            // that network id, and then creates and connects to the given network.
            wifiAdmin.openWifi();
            wifiAdmin.disconnect();
            wifiAdmin.enableNetwork(wifiAdmin.getNetworkId());
            wifiAdmin.connectNetwork(wifiAdmin.createNetwork(ssid, psw, 3));
            return null;
        }
    }
}
