/*
 * Runs voice-based pairing of a camera or doorbell. The user enters a device name, a Wi-Fi name
 * and a password. onCommitClick checks that the phone is on that same Wi-Fi, draws a four-digit
 * configId, starts AddByVoiceRunnable on its own thread and starts the countdown handler.
 * sendVoiceData turns three strings into hex nibbles, has p2pvoicesdk build audio frames from them
 * and plays the frames through voiceSender. onEventMainThread accepts the first "wifi.boardcast"
 * DeviceEvent whose configid matches and sends the try_add_device request; its two callbacks carry
 * on from there. openChannel, sendBindTcpCmd and sendDeviceIdCmd write fixed-layout packets over a
 * blocking TCP channel to serverPort.
 */
package com.prinero.auvilink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.prinero.auvilink.boardcast.BroadcastListener;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequest;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.AudioOutput;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.BitmapUtils;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.utils.NetworkUtils;
import com.prinero.auvilink.utils.ToastUtils;

import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import com.prinero.auvilink.ddpush.CommandCodes;
import p2p.voicesdk.p2pvoicesdk;

import p2ptran.sdk.p2ptransdk;

public class AddByVoiceActivity2 extends BaseActivity {
	
	int countdownSeconds = 45;
	private static final int MSG_COUNTDOWN = 0;
	private String wifiSsid = "";
	boolean addSucceeded = false;
	public AudioOutput voiceSender = new AudioOutput();
	/**
	 * Holds only the header frame from p2pvoicesdk.GetFrameData in sendVoiceData; the data frames
	 * get their own arrays sized by GetFrameLength.
	 */
	public byte[] audioBuffer = new byte[512000];
	private AudioManager audioManager;
	/**
	 * savedVolume is read in initData before initListeners raises STREAM_MUSIC to maxVolume, so
	 * onDestroy can write the user's level back.
	 */
	private int maxVolume,savedVolume;
	/**
	 * True only while sendVoiceData is writing frames; onStop clears it so the write loop stops
	 * after the current frame.
	 */
	private boolean isSending = false;
	String wifiName;
	String wifiPassword;
	PreferenceStore appConfig;
	String deviceId;
	EditText deviceNameEdit, wifiNameEdit;
	private EditText wifiPasswordEdit;
	Button commitButton;
	ListView wifiListView;
	private View wifiCheckView;
	LinearLayout blurLayout;     // 背景布局
	private BroadcastListener broadcastThread;
	private volatile DatagramSocket broadcastSocket;
	Bitmap blurBitmap;
	private WifiManager wifiManager;
	private Animation translateOutAnim;
	boolean voiceReady = false;      // 声音已发送
	/**
	 * Four-digit id drawn in onCommitClick for this attempt; a camera broadcast is accepted only
	 * when its configid equals this.
	 */
	String configId = "";
	List<ScanResult> scanResults;
	String attachedDeviceId = "";
	String extraValue = "";
	private int mode = 2;
	private EventBus eventBus;
	/**
	 * Set by the first matching broadcast, so later broadcasts for the same attempt do not send a
	 * second try_add_device request.
	 */
	private boolean deviceAdded = false;     // 按钮锁
	String unusedText, extraText;
	String serverIp = "";
	String userId, pushServerIp, devicePushServerIp, selectedSsid;
	int protocolFlag = 0;
	/**
	 * TCP port that openChannel connects to.
	 */
	int serverPort = 9999;
	boolean addInProgress = false;   // 添加设备中
	
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_add_voice2);
		appConfig = PreferenceStore.getInstance(this);
	}

	@Override
	public void initData() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// getSSID returns the name wrapped in double quotes, so they are stripped before it is
		// compared with the typed name.
		wifiSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		EventBus.getDefault().register(this);
		scanResults = wifiManager.getScanResults();
		// voiceSender is started once here and written to by sendVoiceData; onStop stops it only
		// while a send is running.
		voiceSender.start(16000);
		broadcastThread = new BroadcastListener();
		// onStop stops this listener and onRestart starts a new one.
		broadcastThread.start();
		keepScreenOn();
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.add_voice), 0);
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		deviceNameEdit = (EditText) findViewById(R.id.edit_device_name);
		wifiNameEdit = (EditText) findViewById(R.id.edit_device_wifiname);
		wifiPasswordEdit = (EditText) findViewById(R.id.edit_device_wifipsw);
		if (appConfig.getDeviceType().equals("1")) {
			deviceNameEdit.setText("Door Bell");
		} else {
			deviceNameEdit.setText("My Camera");
		}
		wifiNameEdit.setText(wifiSsid);
		ImageView selectImageView = (ImageView) findViewById(R.id.img_check_wifi);
		selectImageView.setOnClickListener(this);
		blurLayout = (LinearLayout) findViewById(R.id.ll_blur);
		selectImageView.setVisibility(View.GONE);
		try {
			// Binds UDP port 5001 with broadcast allowed and a 5-second receive timeout. If
			// binding fails, the exception is only printed and the field stays null, which
			// onDestroy checks before closing.
			broadcastSocket = new DatagramSocket(5001);
			broadcastSocket.setBroadcast(true);
			broadcastSocket.setSoTimeout(5000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void initListeners() {
		translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_out);
		// Volume is forced to maximum for the audio transfer; onDestroy restores the value saved
		// in initData, the normal mode and the speaker off.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_VIBRATE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setMicrophoneMute(false);
		audioManager.setSpeakerphoneOn(true);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.ll_blur:
			if (blurLayout.getVisibility() == View.VISIBLE){
				hideBlurView();
			}
			break;
		case R.id.btn_commit:
			onCommitClick();
			break;
		case R.id.img_check_wifi:   // 点击三角形
			showWifiListDialog(R.layout.child_check_wifi);
			break;
		case R.id.common_header_left:
			if (blurLayout.getVisibility() == View.VISIBLE){
				hideBlurView();
			} else {
				if (addInProgress) {
					showCancelAddDialog();
				} else {
					finish();
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * With useSpeaker false it calls the hidden AudioSystem.setForceUse(0, 0) by reflection. Any
	 * failure, including the method not existing, is only printed.
	 */
	private void setSpeakerMode(boolean useSpeaker) {
		try {
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			Class audioSystemClass = Class.forName("android.media.AudioSystem");
			Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
			if (useSpeaker) {
				audioManager.setMicrophoneMute(false);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				setForceUse.invoke(null, 0, 0);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void connectDevice() {
		String alias = deviceNameEdit.getText().toString().trim();
		// Any old entry for this id is removed, and p2pServer is set from preferences, before
		// addCamera registers the id with the current alias.
		CameraManager.deleteCamera(deviceId);
		CameraManager.p2pServer = appConfig.getP2pIp();
		CameraManager.addCamera(deviceId, alias, "admin", appConfig.getDeviceType(), false, "");
		// Only doorbells (device type "1") are started here; releaseDevice stops the same type in
		// onDestroy.
		if (appConfig.getDeviceType().equals("1")) {  // 门铃
			CameraManager.startCamera2(deviceId, "1");
		}
	}

	final void sendAddDeviceRequest(String action, String deviceIdValue, String deviceName, String deviceAdmin,
			String userId, String userPass, boolean confirmed) {
		RequestFactory factory = RequestFactory.getInstance();
		HttpRequest request = factory.addDevice(this, action, appConfig.getType(), deviceIdValue,
				deviceName, deviceAdmin, appConfig.getDeviceType(), userId, userPass);
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this);
		task.execute(request);
		// confirmed picks which callback gets the response: AddDeviceResponse for the first
		// request, BaseResponse for the second.
		if (!confirmed) {
			task.setCallback(addDeviceCallbackField);
		} else {
			task.setCallback(baseResponseCallbackField);   // 第二次请求
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops a doorbell started in connectDevice. The camera entry for deviceId is then
		// removed, so no registration outlives the screen.
		releaseDevice();  // 释放设备
		if (!TextUtils.isEmpty(deviceId)) {  // 设备id不为空
			if (CameraManager.findCamera(deviceId) != null) {  //查找camera
				CameraManager.deleteCamera(deviceId);
			}
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_VIBRATE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		if (broadcastSocket != null)  // UDP 5001 given back for the SmartConfig screen
			broadcastSocket.close();
	}

	private void releaseDevice() {
		if (appConfig.getDeviceType().equals("1")) {  // 门铃
			CameraManager.stopCamera2(deviceId);
		}
	}
	
	final void showConfirmDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.tips_warning))
				.setMessage(getText(R.string.tips_add_device_confirm))
				.setPositiveButton(getText(R.string.str_ok), new AddDeviceClickListener(this))
				.setNegativeButton(getText(R.string.string_cancel), new CancelClickListener(this));
		alertDialogBuilder.show();
	}
	
	private void showWifiListDialog(int childResid){
		// Captured before the overlay is added, so the bitmap holds the form as it was.
		blurBitmap = BitmapUtils.captureScreen(this); // 捕捉视图
		blurLayout.getViewTreeObserver().addOnPreDrawListener(new DrawingCachePreDrawListener(this));
		wifiCheckView = LayoutInflater.from(this).inflate(childResid, null);
		try {
			// startScan is asynchronous, so getScanResults right after it returns the results of
			// the last finished scan.
			wifiManager.startScan();
			scanResults  = wifiManager.getScanResults();
			if (scanResults != null) {
				wifiListView = (ListView) wifiCheckView.findViewById(R.id.wifi_list);
				WifiListAdapter adapter = new WifiListAdapter(this, scanResults);
				wifiListView.setAdapter(adapter);
				wifiListView.setOnItemClickListener(wifiItemListener);
				wifiListView.setVisibility(View.VISIBLE);
			}
			// Any exception while scanning or filling the list is swallowed, and the overlay is
			// still shown, possibly without a list.
			blurLayout.setOnClickListener(this);
		} catch (Exception e) {
		}
		// Earlier children are removed first so repeated opens do not stack lists in the overlay.
		blurLayout.removeAllViews();
		wifiCheckView.setVisibility(View.VISIBLE);
		blurLayout.setVisibility(View.VISIBLE);
		blurLayout.addView(wifiCheckView);
		blurLayout.startAnimation(translateOutAnim);
	}
	
	private AdapterView.OnItemClickListener wifiItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (scanResults != null) {  
				// frequency is in MHz. Anything above 2500 is a 5 GHz network, which shows the
				// type-check dialog instead of filling the name: 2437 is taken, 5180 is not.
				if (scanResults.get(position).frequency > 2500) {
					showCheckTypeDialog();
					return;
				}
			} else {
				return;
			}
			wifiNameEdit.setText(scanResults.get(position).SSID);
			hideBlurView();
		}
	};

	final void hideBlurView(){
		if(blurLayout.getVisibility() == View.VISIBLE){
			blurLayout.clearAnimation();
			blurLayout.setVisibility(View.GONE);
		}
		if (wifiCheckView != null) {
			wifiCheckView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 keeps a held key from acting more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			// Back with the overlay open only hides the layout and bypasses hideBlurView, so
			// wifiCheckView keeps its visibility.
			if (blurLayout.getVisibility() == View.VISIBLE){
				blurLayout.setVisibility(View.GONE);
				return true;
			} else {
				if (addInProgress) {
					showCancelAddDialog();
					return true;
				} else {
					// After finish the key still falls through to super.onKeyDown.
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final void startLocalAdd(String ip) {  // 局域网添加
		serverIp = ip;
		// The activity finishes right after starting the thread, which is given this activity and
		// the serverIp set just above.
		new TcpSendThread(this).start();
		finish();
	}

	final void startServerAdd(String ip) {  // 服务器添加
		serverIp = ip;
		// Unlike startLocalAdd, the screen stays open.
		new UnbindTcpThread(this).start();
	}

	final void sendBindTcpCmd(SocketChannel sc, String deviceIdValue, int addCommand, String userId) {  // 绑定Tcp命令
		String localeLanguage = getResources().getConfiguration().locale.getLanguage();
		// Language byte: 1 for English, 0 for Chinese and for any other locale.
		int language = 0;
		if (localeLanguage.endsWith("zh")) {
			language = 0;
		} else if (localeLanguage.endsWith("en")) {
			language = 1;
		}
		Log.d("debug", "unbindtcp cmd:" + addCommand);
		StringBuffer sb = new StringBuffer();
		// User ids shorter than 11 characters are left-padded with '0' up to 11.
		if (userId.length() < 11) {
			for (int i = 0; i < 11 - userId.length(); i++) {
				sb.append("0");
			}
		}
		// Example: "12345" becomes "00000012345"; ids of 11 or more characters are appended whole.
		sb.append(userId);
		String paddedUserId = sb.toString();
		try {
			String packageName = DeviceUtils.getClientId(appConfig, getApplicationContext());
			// The buffer is big-endian: magic, 2, addCommand, device id bytes, short 29, language,
			// 0, client id bytes, then the user id. A 16-character device id and an 11-character
			// user id fix 34 bytes, leaving 16 for the client id. Overflowing the 50 bytes throws
			// BufferOverflowException, which is only printed, so nothing is sent. Unused trailing
			// bytes stay zero.
			byte[] packet = new byte[50];
			ByteBuffer.wrap(packet)
					.put((byte) CommandCodes.headerMagic)
					.put((byte) 2)
					.put((byte) addCommand)
					.put(deviceIdValue.getBytes())
					.putShort((short) 29)
					.put((byte) language)
					.put((byte) 0x00)
					.put(AppUtil.toDeviceIdBytes(packageName))
					.put(paddedUserId.getBytes());
			writeFully(sc, packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void sendDeviceIdCmd(SocketChannel sc, String userId) {   // 发送设备id命令
		StringBuffer sb = new StringBuffer();
		// An empty userId sends nothing; "abc" would be padded to 13 zeros followed by "abc".
		if (!TextUtils.isEmpty(userId)) {
			if (userId.length() < 16) {
				for (int i = 0; i < 16 - userId.length(); i++) {
					sb.append("0");
				}
			}
			sb.append(userId);
			String paddedUserId = sb.toString();
			try {
				// 21 = 1 magic + 1 command + 1 protocol flag + 16 padded id + 2 length bytes; the
				// rest is this.deviceId, which assumes one byte per character.
				byte[] packet = new byte[21 + this.deviceId.length()];
				ByteBuffer.wrap(packet)
						.put((byte) CommandCodes.headerMagic)
						.put((byte) 1)
						.put((byte) protocolFlag)
						.put(paddedUserId.getBytes())
						.putShort((short) this.deviceId.length())
						.put(this.deviceId.getBytes());
				writeFully(sc, packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when ip is empty or the connect fails; writeFully then sends nothing.
	 */
	final SocketChannel openChannel(String ip) {
		SocketChannel sc = null;
		if (!TextUtils.isEmpty(ip)) {
			SocketChannel channel = null;
			try {
				// connect is given no timeout of its own; setSoTimeout after it only bounds later
				// reads.
				channel = SocketChannel.open();
				channel.configureBlocking(true);
				channel.socket().connect(new InetSocketAddress(ip, serverPort));
				channel.socket().setSoTimeout(5000);
				sc = channel;
			} catch (Exception e) {
				e.printStackTrace();
				closeChannel(channel);
			}
		}
		return sc;
	}

	void closeChannel(SocketChannel sc) {
		if (sc != null) {
			try {
				sc.socket().close();
				sc.close();
			} catch (Exception e) {
			}
		}
	}

	private void writeFully(SocketChannel sc, byte[] data) throws Exception {
		// A null, closed or unconnected channel sends nothing and raises no error, so a failed
		// openChannel ends in a silent no-op.
		if (data == null || sc == null || !sc.isOpen() || !sc.isConnected()) {
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		// A channel write may take only part of the buffer, so it loops until every byte is out.
		while (bb.hasRemaining()) {
			sc.write(bb);
		}
		sc.socket().getOutputStream().flush();
	}

	private void syncDeviceTime(String deviceId) {   // 设备同步时间
		// The time sent is UTC.
		TimeZone tz = TimeZone.getTimeZone("Etc/GMT+0");
		Time time = new Time(tz.toString());
		time.setToNow();
		int[] hl = new int[2];
		// Time.month is 0-based, hence the +1. Time2HL fills two ints in hl, which are written
		// hl[1] first.
		p2ptransdk.Time2HL(time.year, time.month + 1, time.monthDay,
				time.hour, time.minute, time.second, 0, hl);
		PacketWriter pw = new PacketWriter(100);
		pw.writeInt(hl[1]);
		pw.writeInt(hl[0]);
		CameraManager.sendCameraCommand(deviceId, 2020, 100, pw.data, pw.position);
	}

	/**
	 * 同步时区 2018
	 * */
	private void syncTimeZone() {
		TimeZone tz = TimeZone.getDefault(); // 获取时区
		PacketWriter pw = new PacketWriter(300);
		// The raw offset is converted from milliseconds to minutes and ignores daylight saving:
		// UTC+8 gives 28800000/1000/60 = 480, UTC-5 gives -300.
		int offsetZone = tz.getRawOffset() / 1000 / 60;
		String zoneId = tz.getID();
		pw.writeInt(offsetZone);        // 时区信息
		pw.writeString(zoneId, 256);    // 城市名称
		pw.writeBytes(new byte[10]);    // 对齐
		CameraManager.sendCameraCommand(deviceId, 2018, 100, pw.data, pw.position);
	}

	public void onCommitClick() {   //  点击确定
		String deviceName = deviceNameEdit.getText().toString().trim();
		wifiName = wifiNameEdit.getText().toString().trim();
		wifiPassword = wifiPasswordEdit.getText().toString().trim();

		// The SSID is re-read at submit in case the phone changed networks since the screen
		// opened.
		wifiSsid = wifiManager.getConnectionInfo().getSSID().replace("\"","");
		if (TextUtils.isEmpty(wifiSsid)) {
			wifiSsid = wifiManager.getConnectionInfo().getSSID().replace("\"","");
		}

		// Checks run in order: name, Wi-Fi name, password, phone on Wi-Fi, typed name equal to the
		// current SSID. The first failure shows a toast and stops.
		if (TextUtils.isEmpty(deviceName)) {
			ToastUtils.show(this, getResources().getString(R.string.hint_enter_device_name));
		} else if (TextUtils.isEmpty(wifiName)) {
			ToastUtils.show(this,getResources().getString(R.string.enter_wifi_name));
		} else if (TextUtils.isEmpty(wifiPassword)) {
			ToastUtils.show(this, getResources().getString(R.string.enter_wifi_psw));
		} else if (!NetworkUtils.getNetworkType(this)[0].equals("Wi-Fi")) {
			ToastUtils.show(this, "请先连接wifi");
		} else if (TextUtils.isEmpty(wifiSsid) || !wifiName.equals(wifiSsid)) {
			ToastUtils.show(this, "当前手机wifi与输入wifi必须一致");
		} else {
			WifiManager wifiManager =  (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			String phoneIpAddress = Formatter.formatIpAddress(dhcpInfo.gateway);  // 设备IP

			// Math.random() in [0,1) maps to [1,10), then times 1000 to [1000,10000), so configId
			// always has four digits; 0.5 gives 5500.
			int iRandNum = (int) ((Math.random() * 9.0 + 1.0) * 1000.0);
			configId = String.valueOf(iRandNum);  // 随机数

			new Thread(new AddByVoiceRunnable(this)).start();

			handler.sendEmptyMessage(MSG_COUNTDOWN);  // 开启handler
		}
	}

	/**
	 * Always returns 0; iRet only holds frame lengths.
	 */
	int sendVoiceData(String text, String secondText, String thirdText) {  // 声音传送
		byte[] tempData = new byte[9];
		int iRet = 0;

		String zoneInfo = TimeZone.getDefault().getID();  // 获取时区信息

		isSending = true;
		voiceReady = true;   // 声音已发送
		String hexStr = encodeHexFields(text, secondText, thirdText);   // 生成十六进制字节串
		// Nibbles go eight to a frame, rounding up: 12 nibbles give 2 frames, the second holding 4
		// nibbles and then 4 zeros.
		int blocks = hexStr.length()/8;  // 每包长度 8
		if (hexStr.length()%8 > 0) {
			blocks++;
		}

		// 生成初始音频帧头
		p2pvoicesdk.GenFlag();
		int headerLen = p2pvoicesdk.GetFrameLength();
		p2pvoicesdk.GetFrameData(audioBuffer, headerLen);   // 初始化帧头

		int k = 0;
		// 帧音频数据 blocks个音频数据, 每个前8个字节为有效数据
		byte[][] encodeData = new byte[blocks][];
		for (int i = 0; i < blocks; i++) {
			for (int j = 0; j < 8; j++) {   // 每八个字节
				if (k >= hexStr.length()) {
					tempData[j] = 0;
				} else {
					tempData[j] = hexCharToByte(hexStr.charAt(k++));   // 十六进制  注意十六进制的高低位顺序
				}
			}

			// The last frame is generated with flag 1, every earlier one with 0.
			if (i == blocks - 1) {
				p2pvoicesdk.Gen16(tempData, 8, 1);
			} else {
				p2pvoicesdk.Gen16(tempData, 8, 0);
			}
			iRet = p2pvoicesdk.GetFrameLength();

			encodeData[i] = new byte[iRet];
			p2pvoicesdk.GetFrameData(encodeData[i], iRet);
		}
		// The header frame is written first, then each data frame.
		voiceSender.write(audioBuffer, 0, headerLen);
		for (int i = 0; i < blocks; ++i) {
			int onecode = encodeData[i].length;
			int chunk = 640;
			int offset = 0;
			// Each frame is written in pieces of at most 640 bytes; a 1500-byte frame goes out as
			// 640, 640 and 220.
			while (onecode > 0) {
				if (onecode < 640) {
					chunk = onecode;
				}

				voiceSender.write(encodeData[i], offset, chunk); // 每次发送640字节
				offset += 640;
				onecode -= 640;

			}
			// The flag is checked only between frames, so a stopped send still finishes its
			// current frame.
			if (!isSending)
				break;
		}
		isSending = false;
		return 0;
	}

	/**
	 * Fields are joined by "00" and each byte becomes lowercase hex, with a single digit for bytes
	 * below 0x10. For "ab", "c", "d": "6162" + "00" + "63" + "00" + "64" = "616200630064"; the
	 * third field gets no trailing "00".
	 */
	private String encodeHexFields(String text, String secondText, String thirdText) {  // 十六进制字段
		int len;
		byte[] bt;
		String sn= new String();
		bt= text.getBytes();
		len=bt.length;
		for(int i=0;i< len;i++)
		{
			sn = sn + Integer.toHexString(bt[i] & 0xFF);
		} 
		sn = sn + "00";
		bt= secondText.getBytes();
		len=bt.length;
	
		for(int i=0;i< len;i++)
		{
			sn = sn + Integer.toHexString(bt[i] & 0xFF);
		} 
		sn = sn + "00";
		bt= thirdText.getBytes();
		len=bt.length;
		for(int i=0;i< len;i++)
		{
			sn = sn + Integer.toHexString(bt[i] & 0xFF);
		} 
		return sn;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the listener; the camera's answer may still come.
		broadcastThread = new BroadcastListener();
		broadcastThread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastThread != null) {
			// The listener is stopped while the screen is hidden, and pending countdown messages
			// are dropped too.
			broadcastThread.requestStop(true);
		}
		// A running send is cut short after its current frame, and the audio output is stopped.
		if (isSending) {
			isSending = false;
			voiceSender.stop();
		}
		handler.removeMessages(MSG_COUNTDOWN);
	}

	/**
	 * Example: {0x01, -1} gives "0x01,0xFF,"; null or empty gives "".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		if (bytes != null) {
			for (int i = 0, size = bytes.length; i < size; i++) {
				buffer.append(String.format("0x%02X,", bytes[i]));
			}
		}
		return buffer.toString();
	}

	/**
	 * Characters outside 0-9, a-f and A-F give 0.
	 */
	private byte hexCharToByte(char ch) {   // 将16进制字符转换成byte型数据（0 - 15）
		switch (ch) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'A':
		case 'a':
			return 10;
		case 'B':
		case 'b':
			return 11;
		case 'C':
		case 'c':
			return 12;
		case 'D':
		case 'd':
			return 13;
		case 'E':
		case 'e':
			return 14;
		case 'F':
		case 'f':
			return 15;
	
		}
		return 0;
	}

	public void onEventMainThread(DeviceEvent event) {
		if (event.getType().equals("wifi.boardcast")) {
			Bundle bundle = event.getExtras();
			String devId = bundle.getString("deviceId");   // 获取设备id
			short port = bundle.getShort("port");
			String gConfigId = bundle.getString("configid");
			// A broadcast is accepted only with a 16-character id, port 6001, voice already sent,
			// the configid of this attempt, and no earlier acceptance.
			if (!TextUtils.isEmpty(devId) && !deviceAdded && devId.length() == 16 && port == 6001 && voiceReady
					&& gConfigId.equals(configId)) {
				deviceId = devId;
				sendAddDeviceRequest("try_add_device",
						devId, deviceNameEdit.getText().toString().trim(),
						"admin", appConfig.getUserId(),
						appConfig.getToken(), false);
				deviceAdded = true;   // 停止广播
			}
		}
		if (event.getType().equals("com.auvilink.add.finish")){
			finish();
		}
	}

	/**
	 * The first request's AddDeviceResponse goes to AddByVoiceActivity2Callback and the second's
	 * BaseResponse to AddVoiceResultCallback; both are built with this activity.
	 */
	private HttpRequestAsyncTask.ResponseCallback<AddDeviceResponse> addDeviceCallbackField = new AddByVoiceActivity2Callback(this);
	private HttpRequestAsyncTask.ResponseCallback<BaseResponse> baseResponseCallbackField = new AddVoiceResultCallback(this);

	/**
	 * Countdown handler; MSG_COUNTDOWN is removed in showCancelAddDialog, notifyAddFailed and
	 * onStop.
	 */
	Handler handler = new CountdownHandler(this);

	private void showCancelAddDialog() {
		// The countdown is paused while the user decides, and the dialog cannot be dismissed by
		// back or an outside touch.
		handler.removeMessages(MSG_COUNTDOWN);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.tips_warning)).setMessage(getText(R.string.tips_adding_device))
				.setPositiveButton(getText(R.string.str_ok), new AddByVoiceDialogListener(this))
				.setNegativeButton(getText(R.string.string_cancel), new AddByVoiceDelayListener(this))
				.setCancelable(false);
		AlertDialog d = alertDialogBuilder.show();
		d.setCanceledOnTouchOutside(false);
	}

	final void showCheckTypeDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.tips_warning))
				.setMessage(getText(R.string.tips_check_add_type))
				.setPositiveButton(getText(R.string.str_ok), new AddVoiceDialogListener(this))
				.setNegativeButton(getText(R.string.string_cancel), new RetryClickListener(this))
				.setCancelable(false);
		AlertDialog d = alertDialogBuilder.show();
		d.setCanceledOnTouchOutside(false);
	}

	final void notifyAddFailed() {
		handler.removeMessages(MSG_COUNTDOWN);
		String message = getResources().getString(R.string.handle_again);
		Toast.makeText(this, message, 2000).show();
		// Posted on the default EventBus before this screen finishes, so other subscribers learn
		// of the failure.
		DeviceEvent devEvent = new DeviceEvent("com.auvilink.add.failed");
		EventBus.getDefault().post(devEvent);
		finish();
	}

	private void keepScreenOn() {
		// The screen stays on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
