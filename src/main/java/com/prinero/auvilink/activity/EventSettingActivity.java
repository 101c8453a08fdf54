/*
 * Presents a device settings screen that reads and changes one camera's settings through
 * CameraManager commands, each a small binary payload built with PacketWriter and tagged with a
 * command number. Values fetched from the device are held in shared singletons such as MyVideoDPI
 * and MyTimeZone. onResume shows each cached value, or, when it is empty, shows a placeholder,
 * sends a query and posts a delayed handler message. Tapping a row opens a child layout inside
 * blurLayout, and onClickEvent routes that child's buttons by currentLayoutId to a setter, which
 * sends the change, empties the cached value and queries again. Renaming while logged in goes
 * through an HTTP callback, the upgrade flow through EventBus events, and onStop and onDestroy
 * remove pending messages and clear the cache.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinero.auvilink.adapter.WifiListAdapter;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.MyBodySensity;
import com.prinero.auvilink.bean.MyDeviceInfo;
import com.prinero.auvilink.bean.MyDeviceWifi;
import com.prinero.auvilink.bean.MyMoveInfo;
import com.prinero.auvilink.bean.MyRecodeMode;
import com.prinero.auvilink.bean.MyTimeZone;
import com.prinero.auvilink.bean.MyVideoDPI;
import com.prinero.auvilink.dialog.FirmwareUpgradeDialog;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DBCenter;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.AssetUtils;
import com.prinero.auvilink.utils.BitmapUtils;
import com.prinero.auvilink.utils.HexUtils;
import com.prinero.auvilink.utils.TimeUtil;
import com.prinero.auvilink.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import p2ptran.sdk.p2ptransdk;

/**
 * Settings screen for the single device passed in the DeviceInfo extra; deviceType "1" and "0"
 * hide different sensitivity rows, and "1" also ties starting and stopping the camera to this
 * activity's lifecycle.
 */
public class EventSettingActivity extends BaseActivity {
    /**
     * What codes for messages posted to handler; each refresh or polling method posts its own code
     * and onStop or onDestroy removes it by the same code, so a new code needs a matching
     * removeMessages call.
     */
    static final int MSG_TIME_ZONE = 1;
    static final int MSG_VIDEO_DPI = 2;
    static final int MSG_RECORD_MODE = 3;
    static final int MSG_BODY_SENSITIVITY = 4;
    static final int MSG_MOVE_SENSITIVITY = 5;
    static final int MSG_SDCARD_INFO = 6;
    static final int MSG_DEVICE_INFO = 7;
    static final int MSG_DEVICE_NAME = 8;
    static final int MSG_WIFI = 9;
    static final int MSG_UPGRADE = 10;
    static final int MSG_UPGRADE_STATUS = 11;
    static final int MSG_DEVICE_TYPE = 12;

    /**
     * Wait in milliseconds before the message that follows a settings query is delivered; it is
     * posted only when the cached value was empty.
     */
    private static final int DELAY_MILLIS = 500;

    private WifiManager wifiManager;

	ListView wifiListView;
    EditText deviceNameEdit;
    private EditText oldPswEdit;
    private EditText newPswEdit;
    EditText renewPswEdit;
    LinearLayout wifiPswLayout;
	private EditText wifiPswEdit;
    /**
     * Results read in showChildView when a child opens; they back the adapter set on wifiListView.
     */
    List<ScanResult> scanResults;
    TextView wifiNameView;
    TextView deviceNameView;

    /**
     * Password taken from the intent extra; commitPassword compares the typed old password against
     * it before sending a change.
     */
    String devicePassword;
    PreferenceStore userManager;

    /**
     * Static, so one captured screen is shared by every instance of this activity; showChildView
     * captures it only while it is null, and onDestroy recycles and clears it.
     */
    static Bitmap blurBitmap;
    FirmwareUpgradeDialog firmwareDialog;
    /**
     * Set by showUpgradeDialog so that a repeated update-available event does not open a second
     * dialog while this stays true.
     */
    private boolean firmwareDialogShown = false;
    /**
     * Last percentage from an update_device_progress event; the value 100 ends the status polling.
     */
    private int upgradeProgress = 0;

    private TextView timeZoneView;
    private TextView videoDpiView;
    private TextView moveSenseView;
    private TextView recordModeView;
    private TextView bodySensityView;

	/**
	 * Name from the intent, shown in deviceNameView by initViews.
	 */
	String cameraName;
	// what was sent, read when the answer comes (the child view's fields change with each child)
	String pendingName;
	/**
	 * Set by commitPassword to the confirmed new password just before the change command is sent.
	 */
	String pendingPsw;
	/**
	 * Written by sendWifiSetting as the network name, next to the password typed in wifiPswEdit.
	 */
	String wifiSsid;
	String deviceUuid;
	String deviceType;
	private String wifiPsw;
	private byte[] functions;

	/**
	 * Layout id of the child now in blurLayout, set by inflateChildLayout; onClickEvent needs it
	 * because child_btn1 to child_btn5 are the same ids in several child layouts and mean
	 * different values in each.
	 */
	private int currentLayoutId;
	
	InputMethodManager inputMethodManager;
	LinearLayout blurLayout;

    /**
     * Receives the MSG_ codes posted by the refresh and polling methods below.
     */
    Handler handler = new EventSettingHandler(this);

    private AdapterView.OnItemClickListener wifiItemClickListener = new WifiItemClickListener(this);

	/**
	 * Registered in initData for "com.auvilink.responsemsg" broadcasts and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver responseReceiver = new SettingResponseReceiver(this);

    /**
     * renameCallback is attached by submitDeviceRequest and passwordCallback by
     * submitAccountRequest.
     */
    private HttpRequestAsyncTask.ResponseCallback<BaseResponse> renameCallback = new DeviceNameSaveCallback(this);
    private HttpRequestAsyncTask.ResponseCallback<BaseResponse> passwordCallback = new DeviceReconnectCallback(this);

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_event_setting);
	}
	
	@Override
	public void initData() {
		// Used after a form is committed to hide the soft keyboard before the overlay closes.
		inputMethodManager = (InputMethodManager) 
		getSystemService(Context.INPUT_METHOD_SERVICE);     
		// Registration makes onEventMainThread receive DeviceEvents; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		//获取上个界面传来的数据
		Intent intent = this.getIntent();
		// The caller must put a DeviceInfo under "deviceInfo"; every field below is read from it
		// once, and deviceType then decides the branches in initViews, onRestart, showChildView
		// and releaseDevice.
		DeviceInfo cameraInfo = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
		deviceUuid = cameraInfo.getStrUUID();
		cameraName = cameraInfo.getStrCameraName();
		deviceType = cameraInfo.getDeviceType();
		devicePassword = cameraInfo.getDevicePsw();
		functions = cameraInfo.getFunctions();
		// Registered here rather than in onResume, so the receiver stays active while the screen
		// is stopped, until onDestroy.
		registerReceiver(responseReceiver, new IntentFilter("com.auvilink.responsemsg"));
		userManager = PreferenceStore.getInstance(this);
		Log.d("debug", "oncreate()"+ deviceType);
		// Only type "1" starts the camera here (and again in onRestart). releaseDevice stops it in
		// onStop for the same type.
		if (deviceType.equals("1"))
		{
			CameraManager.startCamera2(deviceUuid, "1");
			// MSG_DEVICE_TYPE is delivered 3000 ms after the camera start; onStop removes it if it
			// has not fired yet.
			handler.sendEmptyMessageDelayed(MSG_DEVICE_TYPE, 3000);
		}
	}
	
	/**
	 * Starts the type "1" camera again after a stop, because releaseDevice stopped it in onStop,
	 * and posts MSG_DEVICE_TYPE again as initData does.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (deviceType.equals("1")) {
			CameraManager.startCamera2(deviceUuid, "1");
			handler.sendEmptyMessageDelayed(MSG_DEVICE_TYPE, 3000);
		}
	}

	@Override
	public void initViews() {
		//设置标题
		setHeader(R.drawable.setting_back, getResources().getString(R.string.setting), 0);
		
		//获取视图组件引用
		blurLayout = (LinearLayout) this.findViewById(R.id.ll_blur);
		// The overlay's own background is clickable so a tap outside a child view closes it
		// through the ll_blur case.
		blurLayout.setOnClickListener(this);
		
		timeZoneView = (TextView) this.findViewById(R.id.tv_time_zone);
        videoDpiView = (TextView) this.findViewById(R.id.tv_video_dpi);
        moveSenseView = (TextView) this.findViewById(R.id.tv_move_senser);
        recordModeView = (TextView) this.findViewById(R.id.tv_recode_mode);
        bodySensityView = (TextView) this.findViewById(R.id.tv_body_sensity);
        deviceNameView = (TextView) this.findViewById(R.id.tv_device_name);
        wifiNameView = (TextView) this.findViewById(R.id.tv_device_wifi);

        // deviceNameView starts with the intent name; the offline rename path in commitDeviceName
        // updates it.
        deviceNameView.setText(cameraName);

		LinearLayout devicePswLayout = (LinearLayout) this.findViewById(R.id.ll_device_psw);
		devicePswLayout.setOnClickListener(this);

		LinearLayout videoModelLayout = (LinearLayout) this.findViewById(R.id.ll_video_model);
		videoModelLayout.setOnClickListener(this);

		LinearLayout formatLayout = (LinearLayout) this.findViewById(R.id.ll_format_sdcard);
		formatLayout.setOnClickListener(this);

        LinearLayout sensityLayout = (LinearLayout) this.findViewById(R.id.ll_body_sensity);
        sensityLayout.setOnClickListener(this);

        LinearLayout moveSenseLayout = (LinearLayout) this.findViewById(R.id.ll_move_senser);
        moveSenseLayout.setOnClickListener(this);

        LinearLayout deviceInfoLayout = (LinearLayout) this.findViewById(R.id.ll_device_info);
        deviceInfoLayout.setOnClickListener(this);

        LinearLayout wifiSettingLayout = (LinearLayout) this.findViewById(R.id.ll_wifi_setting);
        wifiSettingLayout.setOnClickListener(this);

        LinearLayout videoDpiLayout = (LinearLayout) this.findViewById(R.id.ll_video_dpi);
        videoDpiLayout.setOnClickListener(this);

        LinearLayout deviceNameLayout = (LinearLayout) this.findViewById(R.id.ll_device_name);
        deviceNameLayout.setOnClickListener(this);

        // 设备时间
        LinearLayout deviceTimeLayout = (LinearLayout) this.findViewById(R.id.ll_device_time);
        deviceTimeLayout.setOnClickListener(this);

        // 设备时区
        LinearLayout timeZoneLayout = (LinearLayout) this.findViewById(R.id.ll_device_time_zone);
        timeZoneLayout.setOnClickListener(this);

        //设备升级
        LinearLayout deviceUpgradeLayout = (LinearLayout) findViewById(R.id.ll_device_upgrade);
        deviceUpgradeLayout.setOnClickListener(this);

        // Type "1" hides movement sensitivity and type "0" hides body sensitivity; any other type
        // keeps both rows.
        if (deviceType.equals("1")) {
            moveSenseLayout.setVisibility(View.GONE);
        }

        if (deviceType.equals("0")) {
            sensityLayout.setVisibility(View.GONE);
        }
    }
	
	@Override
	public void initListeners() {
    }

    /**
     * Runs every refresh, so each row shows its cached value, or the placeholder and a fresh
     * query; the cache outlives stops and is cleared only in onDestroy, so coming back to the
     * screen does not query values already known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTimeZone();
        refreshVideoDpi();
        refreshRecordMode();
        refreshBodySensity();
        refreshMoveSense();
        refreshDeviceInfo();
        refreshWifi();
    }

    /**
     * Each refresh follows one pattern: an empty cached value means show R.string.obtain, send the
     * query and post the row's MSG_ code after DELAY_MILLIS; a non-empty value is shown directly
     * and nothing is sent.
     */
    final void refreshMoveSense() {
        if (TextUtils.isEmpty(MyMoveInfo.getInstance().getResult().sensitivity)) {
            moveSenseView.setText(getResources().getString(R.string.obtain));
            requestMoveSense();
            handler.sendEmptyMessageDelayed(MSG_MOVE_SENSITIVITY, DELAY_MILLIS);
        } else {
            moveSenseView.setText(MyMoveInfo.getInstance().getResult().sensitivity);
        }
    }

    /**
     * Unlike the other refreshes, no text is set, because device info is shown only inside the
     * child_device_info layout.
     */
    final void refreshDeviceInfo() {
        if (TextUtils.isEmpty(MyDeviceInfo.getInstance().getResult().deviceType)) {
            requestDeviceInfo(deviceUuid);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_INFO, DELAY_MILLIS);
        }
    }

    final void refreshBodySensity() {
        if (TextUtils.isEmpty(MyBodySensity.getInstance().getResult().sensitivity)) {
            bodySensityView.setText(getResources().getString(R.string.obtain));
            requestBodySensity();
            handler.sendEmptyMessageDelayed(MSG_BODY_SENSITIVITY, DELAY_MILLIS);
        } else {
            bodySensityView.setText(MyBodySensity.getInstance().getResult().sensitivity);
        }
    }

    /**
     * The message is posted before the query here; both run on the main thread, so the order does
     * not change what the handler sees 500 ms later.
     */
    final void refreshRecordMode() {
        if (TextUtils.isEmpty(MyRecodeMode.getInstance().getResult().mode)) {
            handler.sendEmptyMessageDelayed(MSG_RECORD_MODE, DELAY_MILLIS);
            recordModeView.setText(getResources().getString(R.string.obtain));
            requestRecordMode();
        } else {
            recordModeView.setText(MyRecodeMode.getInstance().getResult().mode);
        }
    }

    final void refreshVideoDpi() {
        if (TextUtils.isEmpty(MyVideoDPI.getInstance().getResult().resolution)) {
            videoDpiView.setText(getResources().getString(R.string.obtain));
            requestVideoDpi();
            handler.sendEmptyMessageDelayed(MSG_VIDEO_DPI, DELAY_MILLIS);
        } else {
            videoDpiView.setText(MyVideoDPI.getInstance().getResult().resolution);
        }
    }

    final void refreshTimeZone() {
        if (TextUtils.isEmpty(MyTimeZone.getInstance().getResult().szTimeZoneString)) {
            timeZoneView.setText(getResources().getString(R.string.obtain));
            requestTimeZone(deviceUuid);
            handler.sendEmptyMessageDelayed(MSG_TIME_ZONE, DELAY_MILLIS);
        } else {
            // The offset from nGMTDiff is formatted by TimeUtil and put in brackets before the
            // zone name, so the row reads "(offset)zone".
            String time = TimeUtil.formatGmtOffset(MyTimeZone.getInstance().getResult().nGMTDiff);
            timeZoneView.setText("(" + time + ")" + MyTimeZone.getInstance().getResult().szTimeZoneString);
        }
    }

    final void refreshWifi() {
        if (TextUtils.isEmpty(MyDeviceWifi.getInstance().getResult().sSID)) {
            wifiNameView.setText(getResources().getString(R.string.obtain));
            handler.sendEmptyMessageDelayed(MSG_WIFI, DELAY_MILLIS);
            requestWifi(deviceUuid);
        } else {
            wifiNameView.setText(MyDeviceWifi.getInstance().getResult().sSID);
        }
    }

 	/**
 	 * Every click listener on this screen points here; row ids open a child layout, header-back
 	 * closes an open overlay before it finishes the activity, and child button ids are resolved
 	 * against currentLayoutId.
 	 */
 	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.ll_blur:
			if (blurLayout.getVisibility() == View.VISIBLE) {
				blurLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.common_header_left:
			if (blurLayout.getVisibility() == View.VISIBLE) {
				blurLayout.setVisibility(View.GONE);
			} else {
                finish();
            }
            break;
        case R.id.ll_device_name:
            showChildView(R.layout.child_device_name);
            break;
        case R.id.ll_device_psw:
            showChildView(R.layout.child_device_psw);
            break;
		case R.id.ll_wifi_setting:
			showChildView(R.layout.child_wifi_setting);
            break;
        case R.id.ll_video_dpi:
            showChildView(R.layout.child_video_dpi);
            break;
		case R.id.ll_video_model:
			showChildView(R.layout.child_video_model);
            break;
        case R.id.ll_format_sdcard:
            showChildView(R.layout.child_format_sdcard);
            break;
        case R.id.ll_body_sensity:
            showChildView(R.layout.child_feel_sensitivity);
            break;
        case R.id.ll_move_senser:
            showChildView(R.layout.child_move_sense);
            break;
        case R.id.ll_device_info:
            showChildView(R.layout.child_device_info);
            break;
        case R.id.ll_device_time:
            showChildView(R.layout.child_device_time);
            break;
        case R.id.ll_device_time_zone:
            showChildView(R.layout.child_device_timezone);
            break;
        case R.id.ll_device_upgrade:
            requestUpgrade();
            break;
        // child_btn1 sends the highest value of each selector (video model 2, sensitivities 4,
        // video dpi 1) and runs the commit action of the form layouts; on the sensitivity children
        // the value falls by one per button, so child_btn1 to child_btn5 send 4, 3, 2, 1, 0.
        case R.id.child_btn1:
            switch (currentLayoutId) {
                case R.layout.child_device_name:
                    commitDeviceName();
                    break;
                case R.layout.child_video_model:
                    setRecordMode(2);
                    break;
                case R.layout.child_feel_sensitivity:
                    setBodySensity(4);
                    break;
                case R.layout.child_move_sense:
                    setMoveSense(4);
                    break;
                case R.layout.child_format_sdcard:
                    formatSdcard();
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.layout.child_device_time:
                    syncDeviceTime(deviceUuid);
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.layout.child_device_psw:
                    commitPassword();
                    break;
                case R.layout.child_video_dpi:
                    // For video dpi the buttons send 1, 0, 2 for child_btn1 to child_btn3, not a
                    // falling sequence.
                    setVideoDpi((short) 1);
                    break;
                case R.layout.child_device_timezone:
                    setTimeZone();
                    if (blurLayout.getVisibility() == View.VISIBLE) {
                        blurLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            break;
        // Hides the overlay without a visibility check, since the cancel button exists only inside
        // a shown child.
        case R.id.cancel:
            blurLayout.setVisibility(View.GONE);
            break;
        case R.id.child_btn2:
            switch (currentLayoutId) {
                case R.layout.child_feel_sensitivity:
                    setBodySensity(3);
                    break;
                case R.layout.child_move_sense:
                    setMoveSense(3);
                    break;
                case R.layout.child_video_dpi:
                    setVideoDpi((short) 0);
                    break;
                case R.layout.child_video_model:
                    setRecordMode(1);
                    break;
            }
            break;
        case R.id.child_btn3:
            switch (currentLayoutId) {
                case R.layout.child_feel_sensitivity:
                    setBodySensity(2);
                    break;
                case R.layout.child_move_sense:
                    setMoveSense(2);
                    break;
                case R.layout.child_video_dpi:
                    setVideoDpi((short) 2);
                    break;
                case R.layout.child_video_model:
                    setRecordMode(0);
                    break;
            }
            break;
        case R.id.child_btn4:
            switch (currentLayoutId) {
                case R.layout.child_feel_sensitivity:
                    setBodySensity(1);
                    break;
                case R.layout.child_move_sense:
                    setMoveSense(1);
                    break;
            }
            break;
        case R.id.child_btn5:
            switch (currentLayoutId) {
                case R.layout.child_feel_sensitivity:
                    setBodySensity(0);
                    break;
                case R.layout.child_move_sense:
                    setMoveSense(0);
                    break;
            }
            break;
        case R.id.wifi_btn_commit:
            commitWifiPsw();
            break;
        // Returns from the password form to the network list inside the Wi-Fi child without
        // closing the overlay.
        case R.id.wifi_btn_cancel:
            wifiListView.setVisibility(View.VISIBLE);
            wifiPswLayout.setVisibility(View.GONE);
            break;
		}
	}

    /**
     * A name that is blank after trimming is rejected with a toast. When logged in, the name goes
     * to the server and is kept in pendingName for renameCallback, and deviceNameView is not
     * changed here; otherwise the database, the camera item and the view are updated at once.
     */
    private void commitDeviceName() {
        String newDeviceName = deviceNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newDeviceName)) {
            Toast.makeText(this, getResources().getString(R.string.hint_enter_device_name), 2000).show();
        } else {
            CameraItem item = CameraManager.findCameraById(deviceUuid);
            if (userManager.isLoggedIn()) {
                pendingName = newDeviceName;
                submitDeviceRequest(userManager.getType(), deviceUuid, newDeviceName, userManager.getUserId(), userManager.getPassword());
            } else {
                DBCenter.getInstance().updateCameraName(deviceUuid, newDeviceName);
                // In the offline path the new name is stored on the camera item through setToken.
                item.setToken(newDeviceName);
                deviceNameView.setText(newDeviceName);
            }
            // The keyboard is hidden before the overlay that holds the focused EditText is closed.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(blurLayout.getWindowToken(), 0);
            }
            if (blurLayout.getVisibility() == View.VISIBLE) {
                blurLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty password and one shorter than 8 characters each get their own toast and nothing is
     * sent; otherwise the list and form are hidden, the Wi-Fi command is sent and the overlay
     * closes.
     */
    private void commitWifiPsw() {
        wifiPsw = wifiPswEdit.getText().toString().trim();
        if (TextUtils.isEmpty(wifiPsw)) {
            Toast.makeText(this, getResources().getString(R.string.enter_wifi_psw), 2000).show();
        } else if (wifiPsw.length() < 8) {
            Toast.makeText(this, getResources().getString(R.string.wifi_psw_biger_8), 2000).show();
        } else {
            wifiListView.setVisibility(View.GONE);
            wifiPswLayout.setVisibility(View.GONE);
            sendWifiSetting();
            Toast.makeText(this, getResources().getString(R.string.wifi_setting), 2000).show();
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(blurLayout.getWindowToken(), 0);
            }
            if (blurLayout.getVisibility() == View.VISIBLE) {
                blurLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order: old present, new present, confirmation present, new equals
     * confirmation, old equals devicePassword; the first failing check shows its toast and nothing
     * is sent. For example, new "abc123" with confirmation "abc124" stops at password_different
     * even when the old password is also wrong.
     */
    private void commitPassword() {
        String oldPsw = oldPswEdit.getText().toString().trim();
        String newPsw = newPswEdit.getText().toString().trim();
        String renewPsw = renewPswEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPsw)) {
            Toast.makeText(this, getResources().getString(R.string.hint_old_psw), 2000).show();
        } else if (TextUtils.isEmpty(newPsw)) {
            Toast.makeText(this, getResources().getString(R.string.edit_new_userpsw), 2000).show();
        } else if (TextUtils.isEmpty(renewPsw)) {
            Toast.makeText(this, getResources().getString(R.string.hint_new_psw_again), 2000).show();
        } else if (!newPsw.equals(renewPsw)) {
            Toast.makeText(this, getResources().getString(R.string.password_different), 2000).show();
        } else if (!oldPsw.equals(devicePassword)) {
            Toast.makeText(this, getResources().getString(R.string.old_password_unmatch), 2000).show();
        } else {
            pendingPsw = renewPsw;
            changePassword(oldPsw, renewPsw);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(blurLayout.getWindowToken(), 0);
            }
            if (blurLayout.getVisibility() == View.VISIBLE) {
                blurLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both passwords go through HexUtils.encrypt and are written as two fields of length 32 under
     * command 2014.
     */
    private void changePassword(String oldPsw, String newPsw) {
        String oldEncryptPsw = HexUtils.encrypt(oldPsw);
        String newEncryptPsw = HexUtils.encrypt(newPsw);
        // Every command here has the same shape: a PacketWriter payload, then sendCameraCommand
        // with the device, the command number, 100, the buffer and writer.position, the offset the
        // writer reached.
        PacketWriter writer = new PacketWriter(100);
        writer.writeString(oldEncryptPsw, 32);
        writer.writeString(newEncryptPsw, 32);
        CameraManager.sendCameraCommand(deviceUuid, 2014, 100, writer.data, writer.position);
    }

    /**
     * Command 2060 with two zero shorts, the same 4-byte empty payload used by every query in this
     * class.
     */
    private void requestUpgrade() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2060, 100, writer.data, writer.position);
    }

    /**
     * This re-posts MSG_UPGRADE every 1000 ms. The loop stops when the
     * "com.prinero.update.response" event removes MSG_UPGRADE.
     */
    final void requestUpgradeStatus() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2062, 100, writer.data, writer.position);
        // The next poll is posted after each send, so every call schedules exactly one more.
        handler.sendEmptyMessageDelayed(MSG_UPGRADE, 1000L);
    }

    /**
     * Asks the upgrade progress every 1000 ms until it reaches 100.
     */
    final void requestStatus() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2064, 100, writer.data, writer.position);
        // Removed by the progress event at 100 or in onDestroy; onStop leaves it, so this polling
        // keeps running while the screen is stopped.
        handler.sendEmptyMessageDelayed(MSG_UPGRADE_STATUS, 1000L);
    }

    /**
     * Payload of four shorts: 0, mode, 25, 0. The cached resolution is then emptied and the row
     * set to the placeholder, so the query sent next can fill it.
     */
    private void setVideoDpi(short mode) {
        PacketWriter writer = new PacketWriter(100);
        writer.writeShort((short) 0);
        writer.writeShort(mode);
        writer.writeShort((short) 25);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2008, 100, writer.data, writer.position);
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.setVisibility(View.GONE);
        }
        MyVideoDPI.getInstance().setResult("", (short) 0);
        videoDpiView.setText(getResources().getString(R.string.obtain));
        requestVideoDpi();
    }

    private void requestVideoDpi() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2006, 100, writer.data, writer.position);
    }

    /**
     * The mode goes in a single byte between a zero short and a zero byte; the values 0 to 2 from
     * the child_video_model buttons fit. The cache is then cleared and queried as in setVideoDpi.
     */
    private void setRecordMode(int mode) {
        PacketWriter writer = new PacketWriter(100);
        writer.writeShort((short) 0);
        writer.writeByte((byte) mode);
        writer.writeByte((byte) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2026, 100, writer.data, writer.position);
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.setVisibility(View.GONE);
        }
        MyRecodeMode.getInstance().setResult("", "");
        recordModeView.setText(getResources().getString(R.string.obtain));
        requestRecordMode();
    }

    private void requestRecordMode() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2024, 100, writer.data, writer.position);
    }

    /**
     * Same one-byte layout as setRecordMode under command 2034; n runs from 0 to 4 across the five
     * buttons.
     */
    private void setBodySensity(int n) {
        PacketWriter writer = new PacketWriter(100);
        writer.writeShort((short) 0);
        writer.writeByte((byte) n);
        writer.writeByte((byte) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2034, 100, writer.data, writer.position);
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.setVisibility(View.GONE);
        }
        MyBodySensity.getInstance().setResult("", "");
        bodySensityView.setText(getResources().getString(R.string.obtain));
        requestBodySensity();
    }

    private void requestBodySensity() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2032, 100, writer.data, writer.position);
    }

    /**
     * Same as setBodySensity except command 2030 and the MyMoveInfo cache.
     */
    private void setMoveSense(int n) {
        PacketWriter writer = new PacketWriter(100);
        writer.writeShort((short) 0);
        writer.writeByte((byte) n);
        writer.writeByte((byte) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2030, 100, writer.data, writer.position);
        if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.setVisibility(View.GONE);
        }
        MyMoveInfo.getInstance().setResult("", "");
        moveSenseView.setText(getResources().getString(R.string.obtain));
        requestMoveSense();
    }

    private void requestMoveSense() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2028, 100, writer.data, writer.position);
    }

    /**
     * Sends command 2022 with the empty payload; onClickEvent closes the overlay after this call.
     */
    private void formatSdcard() {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short) 0);
        writer.writeShort((short) 0);
        CameraManager.sendCameraCommand(deviceUuid, 2022, 100, writer.data, writer.position);
        // emptied so that the answer's refreshDeviceInfo reads the space again
        MyDeviceInfo.getInstance().setResult("", "", "", "", "", "");
    }

    private void syncDeviceTime(String id) {
        TimeZone timeZone = TimeZone.getTimeZone("Etc/GMT+0");
        Time t = new Time(timeZone.toString());
        t.setToNow(); // 取得系统时间。
        int[] result = new int[2];
        // Time.month counts from zero, so adding 1 gives 1 to 12 before Time2HL fills the two ints
        // of result; result[1] is written before result[0].
        p2ptransdk.Time2HL(t.year, t.month +1, t.monthDay, t.hour, t.minute, t.second, 0, result);
        PacketWriter writer = new PacketWriter(100);
        writer.writeInt(result[1]);
        writer.writeInt(result[0]);
        CameraManager.sendCameraCommand(id, 2020, 100, writer.data, writer.position);
    }

    /**
     * Layout is the SSID and password in fields of length 32, two zero bytes and 10 zero bytes, 32
     * + 32 + 1 + 1 + 10 = 76 bytes in a 100-byte writer.
     */
    private void sendWifiSetting() {
        PacketWriter writer = new PacketWriter(100);
        writer.writeString(wifiSsid, 32);				// wifi名称
        writer.writeString(wifiPsw, 32);				// wifi密码
        writer.writeByte((byte) 0);
        writer.writeByte((byte) 0);
        writer.writeBytes(new byte[10]);
        CameraManager.sendCameraCommand(deviceUuid, 2004, 100, writer.data, writer.position);
    }

    private void requestDeviceInfo(String deviceId) {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short)0);
        writer.writeShort((short)0);
        CameraManager.sendCameraCommand(deviceId, 2000, 100, writer.data, writer.position);
    }

    /**
     * Sends the phone's own zone, not one chosen by the user: the raw offset in minutes and the
     * zone ID. getRawOffset leaves out daylight saving, so UTC+8 gives 28800000 / 1000 / 60 = 480,
     * and zones west of UTC give negative minutes. The cached zone is then emptied and queried
     * again.
     */
    private void setTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        PacketWriter writer = new PacketWriter(300);
        int tzoffset = tz.getRawOffset() / 1000 / 60;// 单位：分
        String timeZone = tz.getID(); // 时区的id
        writer.writeInt(tzoffset);
        // 4 + 256 + 10 = 270 bytes, within the 300-byte writer.
        writer.writeString(timeZone, 256);
        writer.writeBytes(new byte[10]);

        CameraManager.sendCameraCommand(deviceUuid, 2018, 100, writer.data, writer.position);
        MyTimeZone.getInstance().setResult(0, "");
        timeZoneView.setText(getResources().getString(R.string.obtain));
        requestTimeZone(deviceUuid);
    }

    private void requestTimeZone(String deviceId) {
        PacketWriter writer = new PacketWriter(4);
        writer.writeShort((short)0);
        writer.writeShort((short)0);
        CameraManager.sendCameraCommand(deviceId, 2016, 100, writer.data, writer.position);
    }

    private void requestWifi(String deviceId) {
        PacketWriter writer = new PacketWriter(64);
        writer.writeShort((short)0);
        writer.writeShort((short)0);
        CameraManager.sendCameraCommand(deviceId, 2042, 100, writer.data, writer.position);
    }

	/**
	 * Captures the screen once, inflates the layout (which also sets currentLayoutId), wires
	 * whichever controls that layout has, fills device info where present, and makes the view the
	 * overlay's only child.
	 */
	private void showChildView(int layoutId) {
		if (blurBitmap == null) {
			blurBitmap = BitmapUtils.captureScreen(this);
		}
		// A new pre-draw listener is added each time a child opens.
		blurLayout.getViewTreeObserver().addOnPreDrawListener( new EventSettingPreDrawListener(this) );
		View childView = inflateChildLayout(layoutId);
		
		RelativeLayout childLayout;
		LinearLayout batteryLayout;
		TextView infoText1;
		TextView infoText2;
		TextView infoText3;
		TextView infoText4;
		TextView infoText5;
		TextView infoText6;
		Button cancel;
        Button btn_sub1;
        Button btn_sub2;
        Button btn_sub3;
        Button btn_sub4;
		Button btn_sub5;
		Button btn_wifiCancel;
		Button btn_wifiCommit;

		// 子布局中不存在的控件会抛出异常，此处忽略
		try {
            // findViewById returns null for an id the child lacks, so these assignments do not
            // throw; fields such as deviceNameEdit or oldPswEdit become null whenever another
            // child is shown and always refer to the last child. In the blocks below the exception
            // comes from the following call on the null view.
            deviceNameEdit = (EditText) childView.findViewById(R.id.edit_device_name);
        } catch (Exception e) {
        }

		try {
			childLayout = (RelativeLayout) childView.findViewById(R.id.rl_child);
			// Making the child's root clickable keeps taps inside the child from reaching
			// blurLayout's close handler; onClickEvent has no case for rl_child, so they do
			// nothing.
			childLayout.setOnClickListener(this);
		} catch (Exception e) {
		}
		
		try {
			// A scan starts whatever child opens; in other layouts the first missing Wi-Fi view
			// throws and the block is skipped. getScanResults returns results already available,
			// since startScan only begins a scan.
			wifiManager.startScan();
			scanResults = wifiManager.getScanResults();
			if(scanResults != null) {
				wifiListView = (ListView) childView.findViewById(R.id.wifi_list);
				WifiListAdapter adapter = new WifiListAdapter(this, scanResults);
				wifiListView.setAdapter(adapter);		
				wifiListView.setOnItemClickListener(wifiItemClickListener);
			}
			btn_wifiCommit = (Button) childView.findViewById(R.id.wifi_btn_commit);
			btn_wifiCancel = (Button) childView.findViewById(R.id.wifi_btn_cancel);
			btn_wifiCommit.setOnClickListener(this);
			btn_wifiCancel.setOnClickListener(this);
			
			wifiPswLayout = (LinearLayout) childView.findViewById(R.id.ll_wifi_psw);
			wifiPswEdit = (EditText) childView.findViewById(R.id.wifi_password);
			
			// Each open of the Wi-Fi child starts on the network list with the password form
			// hidden.
			wifiListView.setVisibility(View.VISIBLE);
			wifiPswLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}

		try {
			cancel = (Button) childView.findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
		} catch (Exception e) {
		}
		
		try {
			btn_sub1 = (Button) childView.findViewById(R.id.child_btn1);
			btn_sub1.setOnClickListener(this);
        } catch (Exception e) {
        }

		try {
			btn_sub2 = (Button) childView.findViewById(R.id.child_btn2);
            btn_sub2.setOnClickListener(this);
		} catch (Exception e) {
		}

		try {
			btn_sub3 = (Button) childView.findViewById(R.id.child_btn3);
            btn_sub3.setOnClickListener(this);
		} catch (Exception e) {
		}

        try {
            btn_sub4 = (Button) childView.findViewById(R.id.child_btn4);
            btn_sub4.setOnClickListener(this);
        } catch (Exception e) {
        }

		try {
			btn_sub5 = (Button) childView.findViewById(R.id.child_btn5);
            btn_sub5.setOnClickListener(this);
		} catch (Exception e) {
		}

        try {
            oldPswEdit = (EditText) childView.findViewById(R.id.edit_old_psw);
            newPswEdit = (EditText) childView.findViewById(R.id.edit_new_psw);
            renewPswEdit = (EditText) childView.findViewById(R.id.edit_renew_psw);
        } catch (Exception e) {
        }

		try {
			infoText1 = (TextView) childView.findViewById(R.id.info_text1);
			infoText2 = (TextView) childView.findViewById(R.id.info_text2);
			infoText3 = (TextView) childView.findViewById(R.id.info_text3);
			infoText4 = (TextView) childView.findViewById(R.id.info_text4);
			infoText5 = (TextView) childView.findViewById(R.id.info_text5);
			infoText6 = (TextView) childView.findViewById(R.id.info_text6);
			batteryLayout = (LinearLayout) childView.findViewById(R.id.ll_battery);
			
			// Outside child_device_info the info views are null, so the first setText throws and
			// the block is skipped; the battery row is shown only for type "1".
			if (MyDeviceInfo.getInstance().getResult() != null) {
				infoText1.setText(MyDeviceInfo.getInstance().getResult().deviceType);
				infoText2.setText(MyDeviceInfo.getInstance().getResult().firmVersion);
				infoText3.setText(MyDeviceInfo.getInstance().getResult().manuFacture);
				infoText4.setText(MyDeviceInfo.getInstance().getResult().totalSpace);
				infoText5.setText(MyDeviceInfo.getInstance().getResult().freeSpace);
				if (deviceType.equals("1")) {
					batteryLayout.setVisibility(View.VISIBLE);
					infoText6.setText(MyDeviceInfo.getInstance().getResult().battery);
				} else {
					batteryLayout.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
        }
		
		// Clearing first keeps only one child in the overlay at a time.
		blurLayout.removeAllViews();
		blurLayout.addView(childView);
		blurLayout.setVisibility(View.VISIBLE);
	}
	
	private View inflateChildLayout(int layoutId) {
		// Inflated with no parent; setting currentLayoutId here is what ties each opened child to
		// the later button dispatch.
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		currentLayoutId = layoutId;
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats of a held back key; the key is consumed whether
		// the overlay closes or the activity finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (blurLayout.getVisibility() == View.VISIBLE) {
				blurLayout.setVisibility(View.GONE);
			} else {
                finish();
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    public String readAssetFile(String fileName) {
        return AssetUtils.readAssetText(this, fileName);
    }

    /**
     * Removes every space from timezone.txt, then collects each brace group; the lazy match makes
     * each group end at its first "}". For example "{ A,60,x } {B,-60,y}" gives "{A,60,x}" and
     * "{B,-60,y}". The dot does not match line breaks, so a group spanning lines is not collected.
     */
    public List<String> loadTimeZoneEntries() {

        String s = readAssetFile("timezone.txt");
        s = s.replace(" ", "");

        Pattern p = Pattern.compile("\\{.*?\\}");
        Matcher m = p.matcher(s);

        List<String> list = new ArrayList<String>();

        while (m.find()) {
            list.add(m.group());
        }

        return list;

    }

    /**
     * Orders entries by their second comma-separated field, largest first; parseInt reads that
     * field as it stands, so it must be a plain integer followed by another comma, since the last
     * field keeps the closing brace.
     */
    public String[] sortTimeZones() {
        List<String> list = loadTimeZoneEntries();

        int[] time = new int[list.size()];
        for (int i = 0; i < time.length; i++) {
            String it = list.get(i);

            String[] temp = it.split(",");
            time[i] = Integer.parseInt(temp[1]);

        }

        String[] strList = new String[time.length];
        for (int i = 0; i < strList.length; i++) {
            strList[i] = list.get(i);
        }

        int len = time.length;

        // For each i, any later larger value is swapped into i at once, moving time and strList in
        // step. For example, values [2, 5, 3]: i = 0 swaps 5 in, giving [5, 2, 3]; i = 1 swaps 3
        // in, giving [5, 3, 2].
        for (int i = 0; i < len - 1; i++) {
            int maxid = i;
            for (int j = i + 1; j < len; j++) {
                if (time[maxid] < time[j]) {
                    int temp = time[maxid];
                    time[maxid] = time[j];
                    time[j] = temp;

                    String str = strList[maxid];
                    strList[maxid] = strList[j];
                    strList[j] = str;
                }
            }
        }

        return strList;
    }

    /**
     * 提交设备名称修改请求，结果交给 renameCallback 处理
     */
    private void submitDeviceRequest(String userType, String devId,
                                     String deviceName, String userId, String password) {
        // commitDeviceName passes the logged-in user's type, id and password from userManager.
        HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
        HttpRequest request = RequestFactory
                .getInstance().renameDevice(this, userType, devId, deviceName, userId, password);
        task.execute(request);
        task.setCallback(renameCallback);
    }

    /**
     * 发送请求，结果交给 passwordCallback 处理
     */
    final void submitAccountRequest(String deviceId, String devicePass, String userId,
                                    String userPass) {
        // Unlike submitDeviceRequest, the user type is read from userManager here rather than
        // passed in.
        HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
        HttpRequest request = RequestFactory
                .getInstance().setDevicePassword(this, userManager.getType(), deviceId, devicePass,
                        userId, userPass);
        task.execute(request);
        task.setCallback(passwordCallback);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Removes the refresh messages and MSG_DEVICE_TYPE, then stops the type "1" camera; the two
	 * upgrade polls are left for onDestroy.
	 */
	@Override
	protected void onStop() {
		handler.removeMessages(MSG_TIME_ZONE);
		handler.removeMessages(MSG_VIDEO_DPI);
		handler.removeMessages(MSG_RECORD_MODE);
		handler.removeMessages(MSG_BODY_SENSITIVITY);
		handler.removeMessages(MSG_MOVE_SENSITIVITY);
		handler.removeMessages(MSG_DEVICE_INFO);
        handler.removeMessages(MSG_WIFI);
        handler.removeMessages(MSG_DEVICE_TYPE);
		releaseDevice();
		super.onStop();
	}

	/**
	 * Removes the upgrade polls, unregisters the receiver and EventBus, recycles the shared bitmap
	 * and empties every cached value, so a new screen queries the device from scratch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(MSG_UPGRADE);
		handler.removeMessages(MSG_UPGRADE_STATUS);
		// This pairs with the registerReceiver in initData.
		unregisterReceiver(responseReceiver);
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		System.gc();
		EventBus.getDefault().unregister(this);
		resetCachedInfo();
	}

	/**
	 * Counterpart of startCamera2 in initData and onRestart, for type "1" only.
	 */
	private void releaseDevice() {
		if (deviceType.equals("1")) {
			CameraManager.stopCamera2(deviceUuid);
		}
		Log.d("debug", "onStop()" + deviceType);
    }

    /**
     * Empties each singleton a refresh method reads, including MyDeviceWifi; the blank strings are
     * what the refreshes take to mean not yet fetched.
     */
    private void resetCachedInfo() {
        MyBodySensity.getInstance().setResult("", "");
        MyMoveInfo.getInstance().setResult("", "");
        MyTimeZone.getInstance().setResult(0x00, "");
        MyVideoDPI.getInstance().setResult("", (short) 0);
        MyRecodeMode.getInstance().setResult("", "");
        MyDeviceInfo.getInstance().setResult("", "", "", "", "", "");
        MyDeviceWifi.getInstance().setResult("");
    }

    /**
     * 显示升级对话框
     */
    private void showUpgradeDialog() {
        // The dialog gets a listener bound to this activity; firmwareDialog keeps the reference.
        if (!firmwareDialogShown) {
            firmwareDialog = new FirmwareUpgradeDialog(this, new EventSettingDialogListener(this));
            firmwareDialog.show();
            firmwareDialogShown = true;
        }
    }

    /**
     * EventBus calls this on the main thread for each DeviceEvent posted while registered, and the
     * three type checks are independent. For update_device, result 0 means no upgrade and 1 opens
     * the dialog; any other value only shows the raw-result message.
     */
    public void onEventMainThread(DeviceEvent event) {
        if (event.getType().equals("com.auvilink.update_device")) {
            int result = event.getExtras().getInt("result");
            ToastUtils.showMessage(EventSettingActivity.this, "result" + result);
            if (result == 0) {
                ToastUtils.showToast(EventSettingActivity.this, getResources().getString(R.string.none_upgrade));
            } else if (result == 1) {
                showUpgradeDialog();
            }
        }

        if (event.getType().equals("com.auvilink.update_device_progress")) {
            // Each progress event updates the loading text; only exactly 100 stops the
            // MSG_UPGRADE_STATUS polling and dismisses it.
            int progress = event.getExtras().getInt("result");
            showLoadingMessage("正在升级 " + progress + "%");
            upgradeProgress = progress;
            if (upgradeProgress == 100) {
                handler.removeMessages(MSG_UPGRADE_STATUS);
                dismissProgressDialog();
                ToastUtils.showMessage(EventSettingActivity.this, "升级成功");
            }
        }

        // This reply stops the upgrade polling started by requestUpgradeStatus; the progress is
        // asked from now on.
        if (event.getType().equals("com.prinero.update.response")) {
            handler.removeMessages(MSG_UPGRADE);
            // requestStatus sends command 2064 and schedules its own repeat, taking over from the
            // 2062 poll just removed.
            requestStatus();
            Toast.makeText(this, getResources().getString(R.string.device_upgrading), 2000).show();
        }
    }
}
