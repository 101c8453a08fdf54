/*
 * Runs first-time network setup for a device. validateAndConfigure starts a FirstTimeConfigHelper
 * with the gateway address, SSID and password, and a UdpReceiveThread listens on UDP port 5001 for
 * the device's reply. onPacketReceived parses that reply into deviceId, stops configuration and
 * sends a trial add-device HTTP request. The volatile stopped flag ties the UI thread to the
 * receive loop: cancelConfig sets it, and validateAndConfigure clears it before each new loop. A
 * Wi-Fi popup lists scan results, and helper methods send a device-id command over a TCP push
 * socket and time or time-zone commands through CameraManager.
 */
package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinero.auvilink.adapter.WifiListAdapter;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.BitmapUtils;
import com.prinero.auvilink.utils.FirstTimeConfigHelper;
import com.prinero.auvilink.utils.ToastUtils;

import com.prinero.auvilink.ddpush.CommandCodes;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import p2ptran.sdk.p2ptransdk;

public class AddConfigActivity extends BaseActivity {

	EditText deviceNameEdit;
	EditText wifiNameEdit;
	private EditText wifiPasswordEdit;
	LinearLayout wifiListLayout;

	private Button commitButton;

	ListView wifiListView;

	ProgressBar configProgress;
	private InputMethodManager inputMethodManager;
	PreferenceStore appSettings;
	private FirstTimeConfigHelper wifiConfigurator;
	private View popupView, configDialogView;
	private Animation slideOutAnimation;
	Bitmap blurBitmap;
	List<ScanResult> scanResults;
	private WifiManager wifiManager;
	/**
	 * Prefilled into the Wi-Fi name field in initViews; it comes from the mLastSsid intent extra,
	 * so it becomes null when that extra is absent.
	 */
	private String lastSsid = "";
	private EventBus eventBus;
	AlertDialog configDialog;
	private ProgressDialog progressDialog;

	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFive = 5;
	private final int modeFour = 4;

	private int timeoutSeconds = 60;
	/**
	 * Set only from a UDP reply in onPacketReceived. sendDeviceIdCommand, sendTimezone and
	 * onDestroy all read it, so it is still null if no reply has arrived.
	 */
	String deviceId;

	private SocketChannel socketChannel;
	/**
	 * Volatile because the receive thread reads it while onDestroy closes it on the UI thread; it
	 * stays null if binding port 5001 fails in initViews.
	 */
	private volatile DatagramSocket udpSocket;
	private UdpReceiveThread receiveThread;

	private boolean firstTime = true;

	Handler handler = new Handler();

	@Override
	public void initLayout() {
		lastSsid = getIntent().getStringExtra("mLastSsid");
		setContentView(R.layout.activity_guide3);
		appSettings = PreferenceStore.getInstance(this);
	}

	@Override
	public void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		scanResults = wifiManager.getScanResults();
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.add_guide), 0);

		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		deviceNameEdit = (EditText) findViewById(R.id.edit_device_name);
		wifiNameEdit = (EditText) findViewById(R.id.edit_device_wifiname);
		wifiPasswordEdit = (EditText) findViewById(R.id.edit_device_wifipsw);
		// Device type "1" gets the door-bell default name; any other value, including "0", gets
		// the camera name.
		if (appSettings.getDeviceType().equals("1"))
			deviceNameEdit.setText("Door Bell");
		else
			deviceNameEdit.setText("My Camera");

		wifiNameEdit.setText(lastSsid);
		((ImageView) findViewById(R.id.img_check_wifi)).setOnClickListener(this);
		wifiListLayout = (LinearLayout) findViewById(R.id.ll_blur);

		initConfigDialog();

		// Local UDP socket that receives the device's broadcast reply after configuration
		try {
			// If port 5001 cannot be bound, the error is only printed and udpSocket stays null.
			udpSocket = new DatagramSocket(5001);
			udpSocket.setBroadcast(true);
			// The 5-second timeout makes a blocked receive return regularly, so the loop can
			// re-check stopped.
			udpSocket
					.setSoTimeout(5000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListeners() {
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_bottom_out);

	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		// The header back button first closes an open Wi-Fi popup; only when no popup is shown
		// does it stop configuration and leave.
		case R.id.common_header_left:
			if (wifiListLayout.getVisibility() == View.VISIBLE)
				hideWifiPopup();
			else {
				cancelConfig();
				finish();
			}
			break;
		case R.id.btn_commit:
			validateAndConfigure();
			break;
		case R.id.img_check_wifi:
			showWifiPopup(R.layout.child_check_wifi);
			break;

		case R.id.ll_blur:
			if (wifiListLayout.getVisibility() == View.VISIBLE)
				hideWifiPopup();
			break;

		default:
			break;
		}
	}

	/**
	 * Queues an add-device HTTP request built from the arguments plus the stored login type and
	 * device type.
	 */
	final void sendAddDeviceRequest(String action, String deviceId, String deviceName,
			String deviceAdmin, String userId, String userPass,
			boolean confirmed) {
		HttpRequestAsyncTask requestAsyncTask = new HttpRequestAsyncTask(this);
		requestAsyncTask.execute(new HttpRequest[] { RequestFactory.getInstance().addDevice(this,
				action, appSettings.getType(), deviceId, deviceName, deviceAdmin,
				appSettings.getDeviceType(), userId, userPass) });
		// The trial request gets tryAddCallback; the confirmed add gets addCallback.
		if (!confirmed)
			requestAsyncTask.setCallback(tryAddCallback);
		else
			requestAsyncTask.setCallback(addCallback);
	}

	private HttpRequestAsyncTask.ResponseCallback<BaseResponse> tryAddCallback = new AddConfigResponseCallback(
			this);

	private HttpRequestAsyncTask.ResponseCallback<BaseResponse> addCallback = new AddConfigSuccessCallback( this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		unbindDoorbell();
		CameraManager.deleteCamera(deviceId);
		// SmartConfig stopped and UDP 5001 given back for the next screen that waits there; the
		// receive loop ends first.
		cancelConfig();
		// Closing makes a blocked receive throw an IOException; the loop's catch continues and
		// then exits because cancelConfig has already set stopped.
		if (udpSocket != null)
			udpSocket.close();
	}

	/**
	 * Only door-bell devices (type "1") get the stopCamera2 call, using the id from the UDP reply.
	 */
	private void unbindDoorbell() {
		if (appSettings.getDeviceType().equals("1")) {
			CameraManager.stopCamera2(deviceId);
		}
	}

	

	final void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.tips_warning))
				.setMessage(getText(R.string.tips_add_device_confirm))
				.setPositiveButton(getText(R.string.str_ok),
						new ConfigAddDeviceClickListener(this))
				.setNegativeButton(getText(R.string.string_cancel),
						new DismissClickListener(this)).show();

	}

	/**
	 * Captures the screen into blurBitmap for the pre-draw listener, then inflates the popup and
	 * fills its list from the scan results.
	 */
	private void showWifiPopup(int viewId) {
		blurBitmap = BitmapUtils.captureScreen(this);
		wifiListLayout.getViewTreeObserver().addOnPreDrawListener(new ConfigPreDrawListener(this));
		popupView = LayoutInflater.from(this).inflate(viewId, null);
		// Errors while scanning or filling the list are swallowed, and the popup is still shown
		// below with its list left as inflated.
		try {
			// startScan only asks for a new scan; getScanResults returns the latest finished
			// results, so the list can show the networks from the previous scan.
			wifiManager.startScan();
			scanResults = wifiManager.getScanResults();
			if (scanResults != null) {
				wifiListView = (ListView) popupView
						.findViewById(R.id.wifi_list);
				WifiListAdapter adapter = new WifiListAdapter(this,
						scanResults);
				wifiListView.setAdapter(adapter);
				wifiListView
						.setOnItemClickListener(wifiItemClickListener);
				wifiListView.setVisibility(View.VISIBLE);
			}
			wifiListLayout.setOnClickListener(this);
		} catch (Exception e) {

		}

		// Earlier popup content is removed first, so opening the popup again does not stack views.
		wifiListLayout.removeAllViews();
		popupView.setVisibility(View.VISIBLE);
		wifiListLayout.setVisibility(View.VISIBLE);
		wifiListLayout.addView(popupView);
		wifiListLayout.startAnimation(slideOutAnimation);

	}

	/**
	 * Can be called repeatedly, because it changes only an overlay that is visible and a popup
	 * that exists.
	 */
	final void hideWifiPopup() {
		if (wifiListLayout.getVisibility() == View.VISIBLE) {
			wifiListLayout.clearAnimation();
			wifiListLayout.setVisibility(View.GONE);
		}
		if (popupView != null) {
			popupView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled. An open popup is closed and the event
		// is consumed; otherwise the activity finishes, onDestroy later stops configuration, and
		// the event still reaches the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (wifiListLayout.getVisibility() == View.VISIBLE) {
				hideWifiPopup();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener wifiItemClickListener = new ConfigWifiItemClickListener(this);

	public void onEvent(DeviceEvent event) {
		event.getType().equals("com.auvilink.setwifi.success");
	}

	/**
	 * Returns a code for the first scan result whose SSID equals ssid and whose capabilities are
	 * non-empty: "3" for WPA-, "4" for WPA2-, "1" for WEP, otherwise "0". It also returns "0" when
	 * nothing matches. WPA- is tested first, so "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives "3", while
	 * "[WPA2-PSK-CCMP][ESS]" gives "4".
	 */
	public String getSecurityType(Context context, String ssid) {
		String result = "0";
		for (ScanResult scanResult : scanResults) {
			if (TextUtils.isEmpty(scanResult.SSID)
					|| !scanResult.SSID.equals(ssid))
				continue;
			String capabilities = scanResult.capabilities;
			Log.d("alex", "capabilities=" + capabilities);
			if (TextUtils.isEmpty(capabilities))
				continue;
			if (capabilities.contains("WPA-")
					|| capabilities.contains("wpa-")) {
				Log.d("sam", "3");
				result = "3";
			} else if (capabilities.contains("WPA2-")
					|| capabilities.contains("wpa2-")) {
				result = "4";
			} else if (capabilities.contains("WEP")
					|| capabilities.contains("wep")) {
				Log.i("sam", "1");
				result = "1";
			} else {
				Log.i("sam", "0");
				result = "0";
			}
			// Stops at the first qualifying match, so when several access points share an SSID,
			// the first one listed decides the result.
			break;

		}
		return result;
	}

	/**
	 * Starts ConfigConnectThread and finishes at once without waiting for it; onDestroy then stops
	 * configuration and closes the UDP socket.
	 */
	final void connectAndFinish() {

		ConfigConnectThread connectThread = new ConfigConnectThread(this);
		connectThread.start();
		finish();
	}

	String unusedText, userId, selectedSsid;

	private EditText editExtra2, editExtra1;

	public void initConfigDialog() {
		configDialogView = LayoutInflater.from(this).inflate(
				R.layout.fragment_configure_dialog, null);

		// Not cancelable, so back presses do not dismiss it; only the cancel button's listener or
		// code closes it.
		configDialog = (new AlertDialog.Builder(this)).setView(
				configDialogView).create();
		configDialog.setCancelable(false);
		configProgress = (ProgressBar) configDialogView
				.findViewById(R.id.configure_progress);
		configDialogView.findViewById(R.id.btn_cancel).setOnClickListener(
				new DismissDialogClickListener(this));
	}

	/**
	 * Resets progress to zero each time it is shown and starts a new ProgressPollingTask thread on
	 * every call.
	 */
	public void showConfiguringDialog() {
		configDialog.show();
		configProgress.setProgress(0);
		configProgress.setVisibility(View.VISIBLE);
		TextView statusMsg = ((TextView) configDialogView
				.findViewById(R.id.config_msg));
		statusMsg.setText("配置中...");

		new Thread(new ProgressPollingTask(this)).start();
	}

	boolean addSucceeded = false;
	/**
	 * Written by the UI thread and by onPacketReceived, and read by UdpReceiveThread on each pass;
	 * volatile, so the loop sees changes without other synchronization.
	 */
	volatile boolean stopped = false;

	public void showConfigFailed() {
		configProgress.setVisibility(View.INVISIBLE);
		TextView statusMsg = ((TextView) configDialogView
				.findViewById(R.id.config_msg));
		statusMsg.setText("配置失败，请检查设备。");
	}

	/**
	 * Formats each byte as 0x followed by two uppercase hex digits and a comma, with a trailing
	 * comma. For example, {1, -1} gives "0x01,0xFF,", and null or empty input gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		if (bytes != null) {
			for (byte b : bytes) {
				sb.append(String.format("0x%02X,", b)); // 注意 0x%02X与0x%02x的区别
			}
		}
		return sb.toString();
	}

	/**
	 * Sets stopped first, so the receive loop exits at its next check even if stopping the
	 * configurator throws; when no configuration was started, nothing else happens.
	 */
	public void cancelConfig() {
		stopped = true;
		if (wifiConfigurator != null) {
			try {
				wifiConfigurator.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on UdpReceiveThread. After the length prefix, a payload starting with bytes 1 and 0x01
	 * is a device-id reply, followed by the id length and the id bytes. For example,
	 * {0x08,0x00,0x01,0x01,0x03,'A','B','C'} gives packetLen 8, a 6-byte payload, uidLen 3 and
	 * deviceId "ABC".
	 */
	public void onPacketReceived(byte[] data) {
		Log.d("ccc---0x01", bytesToHex(data));
		if (data == null || data.length < 2)
			return;
		// little-endian length prefix that counts the two length bytes too
		int packetLen = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
		// A minimum of 3 guarantees at least one payload byte for the switch; bytes past packetLen
		// are ignored.
		if (packetLen < 3 || packetLen > data.length)
			return;
		byte[] packetData = new byte[packetLen - 2];
		System.arraycopy(data, 2, packetData, 0, packetData.length);
		switch (packetData[0]) {
		case 1:
			if (packetData.length > 2 && packetData[1] == 0x01)
			{
				int uidLen = packetData[2];
				// uidLen is a signed byte, so values above 127 arrive negative and are rejected,
				// as are ids longer than the remaining payload.
				if (uidLen < 0 || uidLen > packetData.length - 3)
					break;
				byte[] pData = new byte[uidLen];
				System.arraycopy(packetData, 3, pData, 0, pData.length);

				// Decoded with the platform default charset.
				deviceId = new String(pData);
				cancelConfig();

				String deviceName = deviceNameEdit.getText().toString()
						.trim();

				// The name field is read from this background thread; the trial request uses the
				// stored user id and password, with "admin" as the device admin.
				sendAddDeviceRequest("try_add_device", deviceId,
						deviceName, "admin", appSettings.getUserId(),
						appSettings.getPassword(), false);
				
				stopped = true;
			}
			break;
		}
	}

	/**
	 * Reuses one 1024-byte packet, so longer datagrams are truncated to it. A timeout or any other
	 * IOException just restarts the loop, which re-checks stopped.
	 */
	class UdpReceiveThread extends Thread {

		@Override
		public void run() {

			DatagramPacket udpPacket = new DatagramPacket(new byte[1024],
					1024);

			while (!stopped) {
				Log.d("new msg---mmm", "receiver");
				if (udpSocket != null) {
					try {
						udpSocket.receive(udpPacket);
					} catch (IOException e) {
						continue;
					}
					// Copies only the received length, so the parser sees the exact datagram.
					byte[] rec_data = Arrays.copyOf(udpPacket.getData(),
							udpPacket.getLength());
					onPacketReceived(rec_data);

				}
			}
		}
	}

	/**
	 * Does nothing for a null or empty userId. An id shorter than 16 characters is left-padded with
	 * '0', e.g. "abc" becomes "0000000000000abc".
	 */
	void sendDeviceIdCommand(final int packetType, final String userId) {
		StringBuffer sb = new StringBuffer();

		if (!TextUtils.isEmpty(userId)) {
			// left-pad with zeros to 16 characters
			if (userId.length() < 16) {
				for (int i = 0; i < 16 - userId.length(); i++) {
					sb.append("0");
				}
			}
			sb.append(userId);
			String paddedUserId = sb.toString();

			try {
				// 37 bytes: magic, 0x01, type, 16-byte user id, 0x00, 16, 16-byte deviceId. Longer
				// user id or deviceId bytes overflow the buffer, and the exception is caught, so
				// nothing is sent.
				byte[] buf = new byte[1 + 3 + 16 + 16 + 1];
				ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
				byteBuffer.put((byte) CommandCodes.headerMagic);
				byteBuffer.put((byte) 0x01);
				byteBuffer.put((byte) packetType);
				// getBytes uses the platform default charset, so the padded id fills exactly 16
				// bytes only for single-byte characters.
				byteBuffer.put(paddedUserId.getBytes());
				byteBuffer.put((byte) 0x00);
				byteBuffer.put((byte) 16);
				// A null deviceId throws here and is caught. An id shorter than 16 bytes leaves
				// the buffer's last bytes zero, and all 37 bytes are still sent.
				byteBuffer.put(deviceId.getBytes());
				// Goes out only if connectSocket has already connected the push channel; otherwise
				// sendBytes returns without sending.
				sendBytes(buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens a blocking TCP channel to the stored push IP on port 9999, and does nothing when no IP
	 * is stored. connect has no timeout and blocks the calling thread; the 10-second read timeout
	 * applies only after connecting. Failures are only printed.
	 */
	final void connectSocket() {
		if (!TextUtils.isEmpty(appSettings.getPushIp())) {

			try {
				SocketAddress socketAddress = new InetSocketAddress(
						appSettings.getPushIp(), 9999);
				socketChannel = SocketChannel.open();
				socketChannel.configureBlocking(true);
				socketChannel.socket().connect(socketAddress);
				socketChannel.socket().setSoTimeout(10 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes both the socket and the channel and ignores any error; it may be called when nothing
	 * was opened.
	 */
	final void closeSocket() {
		try {
			if (socketChannel != null) {
				socketChannel.socket().close();
				socketChannel.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loops because one write on a channel may send only part of the buffer.
	 */
	private void sendBytes(byte[] bytes) throws Exception {
		if (bytes == null || socketChannel == null || !socketChannel.isOpen()
				|| !socketChannel.isConnected())
			return;
		ByteBuffer writeBuffer = ByteBuffer.wrap(bytes);
		while (writeBuffer.hasRemaining()) {
			socketChannel.write(writeBuffer);
		}
		socketChannel.socket().getOutputStream()
				.flush();
	}

	/**
	 * Takes the current GMT time, passes its fields to Time2HL, which fills two ints, and sends
	 * them, result[1] first, as command 2020 in a 100-byte PacketWriter buffer.
	 */
	private void syncTimeToDevice(String deviceId) {
		TimeZone tz = TimeZone.getTimeZone("Etc/GMT+0");
		Time time = new Time(tz.toString());
		time.setToNow();

		int[] result = new int[2];

		// Time.month counts from 0, so 1 is added; for example, March is month 2 and is passed as
		// 3.
		p2ptransdk.Time2HL(time.year, time.month + 1, time.monthDay, time.hour,
				time.minute, time.second, 0, result);

		PacketWriter writer = new PacketWriter(100);
		writer.writeInt(result[1]);
		writer.writeInt(result[0]);
		CameraManager
				.sendCameraCommand(deviceId, 2020, 100, writer.data, writer.position);

	}

	/**
	 * Sends command 2018: the raw UTC offset in minutes, then the zone ID written with 256 as its
	 * size, then 10 zero bytes.
	 */
	private void sendTimezone() {
		TimeZone tz = TimeZone.getDefault();
		PacketWriter writer = new PacketWriter(300);
		// getRawOffset ignores daylight saving. For example, a +8 hour zone gives 28800000 / 1000
		// / 60 = 480, and a -5 hour zone gives -300.
		int timezone = tz.getRawOffset() / 1000 / 60; // offset in minutes
		String tz_name = tz.getID();
		writer.writeInt(timezone);// time zone
		writer.writeString(tz_name, 256);
		writer.writeBytes(new byte[10]);

		CameraManager
				.sendCameraCommand(deviceId, 2018, 100, writer.data, writer.position);
	}

	/**
	 * Checks device name, Wi-Fi name and password in that order, and shows a toast only for the
	 * first empty field, so an empty password is always refused. The gateway address comes from
	 * the current DHCP info.
	 */
	public void validateAndConfigure() {
		String deviceName = deviceNameEdit.getText().toString().trim();
		String wifiName = wifiNameEdit.getText().toString().trim();
		String wifiPassword = wifiPasswordEdit.getText().toString().trim();

		if (TextUtils.isEmpty(deviceName)) {
			ToastUtils.showToast(this, getResources().getString(
					R.string.hint_enter_device_name));
			return;
		}

		if (TextUtils.isEmpty(wifiName)) {
			ToastUtils.showToast(this, getResources()
					.getString(R.string.enter_wifi_name));
			return;
		}
		if (TextUtils.isEmpty(wifiPassword)) {
			ToastUtils
					.showToast(this, getResources()
							.getString(R.string.enter_wifi_psw));
			return;
		}
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
		int ip = dhcpInfo.gateway;
		String gateway = Formatter.formatIpAddress(ip);
		wifiConfigurator = new FirstTimeConfigHelper(
				gateway, wifiName, wifiPassword);
		wifiConfigurator.start();
		// Cleared after the configurator starts and before the new thread starts; if an earlier
		// cancel had left it true, the new loop would exit at once.
		stopped = false;
		showConfiguringDialog();
		// Each commit starts a new configurator and a new receive thread.
		receiveThread = new UdpReceiveThread();
		receiveThread.start();
	}
}
