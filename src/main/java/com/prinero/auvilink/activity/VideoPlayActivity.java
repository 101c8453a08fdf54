/*
 * Plays one camera's live stream with controls for bitrate, sound, intercom, zoom, volume and
 * screenshots. initData reads the DeviceInfo extra and registers for EventBus events and the
 * update-state broadcast; initViews wires the controls and asks for the current resolution. Each
 * onResume binds channel 0 of DrawerManager to the device and attaches its GL drawer and audio
 * player. onStop saves a frame and tears that down, and onDestroy unregisters. Device events and
 * button taps become uiHandler messages for VideoPlayHandler, while camera commands are packed
 * with PacketWriter and sent through CameraManager.sendCameraCommand.
 */
package com.prinero.auvilink.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinero.auvilink.adapter.LightListAdapter;
import com.prinero.auvilink.adapter.VoiceListAdapter;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.MyVideoDPI;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.AudioPlayer;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.view.zxing.view.CustomListView;
import com.prinero.auvilink.widget.VerticalSeekBar;

import de.greenrobot.event.EventBus;

public class VideoPlayActivity extends BaseActivity {
	/**
	 * Message codes for uiHandler; onClickEvent and setBitrate also post the plain codes 1, 5 and
	 * 6.
	 */
	static final int MSG_RESOLUTION_TIMEOUT = 7;
	static final int MSG_RESOLUTION_RESULT = 8;
	static final int MSG_FLOW_RATE = 9;
	static final int MSG_PLAYING = 10;
	static final int MSG_SHORT_SUCCESS = 11;
	static final int MSG_ONLINE_NUMS = 12;
	static final int MSG_UNSHARED = 13;

	public static final int STATE_IDLE = 1;
	public static final int STATE_BUFFERING = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_STOPPED = 6;
	private SurfaceHolder surfaceHolder;

	private CustomListView lightList, voiceList;

	LightListAdapter lightAdapter;
	int totalFlowKb = 0;
	TextView totalFlowText;
	TextView onlineNumsText;
	/**
	 * Shared by the back-press window and the resolution timeout, both 2000 ms.
	 */
	private static final long DELAY_MILLIS = 2000L;
	private long lastBackPressTime;
	RelativeLayout liveControlLayout;

	VoiceListAdapter voiceAdapter;
	TextView bitrateText;
	RadioGroup bitrateGroup;
	RelativeLayout bufferingLayout;
	private boolean fullScreen = false;
	private String cameraName;

	/**
	 * voiceOn starts true to match the open voice icon set in initViews; macOn starts false to
	 * match the closed intercom icon.
	 */
	private boolean voiceOn = true;
	private boolean macOn = false;
	private ImageView voiceButton;
	private ImageView macButton;

	private AudioPlayer audioPlayer;
	String streamId;

	private OpenGLDrawer glDrawer;
	String deviceUuid;
	private String deviceType;
	TextView flowRateText;
	private PreferenceStore userPrefs;

	/**
	 * Makes the playing message and the time-zone check run only for the first playing event this
	 * activity receives.
	 */
	private boolean playingStarted = false;

	private BroadcastReceiver eventReceiver = new PlayStateReceiver(this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new VideoSeekBarListener(
			this);
	private AdapterView.OnItemClickListener lightItemClickListener = new VideoZoomItemClickListener(
			this);
	private AdapterView.OnItemClickListener voiceItemClickListener = new VideoVolumeItemClickListener(
			this);
	private AudioManager audioManager;
	private int maxVolume = 0;
	private int lastVolume = 0;
	private int currentVolume = 0;
	private RadioGroup.OnCheckedChangeListener bitrateCheckedListener = new BitrateCheckedListener(
			this);
	Handler uiHandler = new VideoPlayHandler(this);

	@Override
	public void initLayout() {
		super.setContentView(R.layout.activity_play);
	}

	@Override
	public void initData() {
		// Unregistered in onDestroy; events reach onEventMainThread.
		EventBus.getDefault().register(this);
		// The launching intent must carry a DeviceInfo under "deviceInfo" with a non-null type,
		// since its fields are read straight away.
		DeviceInfo cameraDeviceInfo = (DeviceInfo) getIntent()
				.getSerializableExtra("deviceInfo");
		deviceUuid = cameraDeviceInfo.getStrUUID();
		deviceType = cameraDeviceInfo.getDeviceType();
		cameraName = cameraDeviceInfo.getStrCameraName();
		userPrefs = PreferenceStore.getInstance(this);
		registerReceiver(eventReceiver, new IntentFilter("com.auvilink.updateState"));
		// Only device type "1" gets startCamera2 here.
		if (deviceType.equals("1")) {
			CameraManager.startCamera2(deviceUuid, "1");
		}
	}

	public void hideBuffering() {
		this.bufferingLayout.setVisibility(View.GONE);
	}

	@Override
	public void initViews() {
		// Runs first because setControlsVisible and the bitrate label tap read liveControlLayout.
		initLiveControl();
		this.bufferingLayout = ((RelativeLayout) super
				.findViewById(R.id.buffering_progress));
		// The buffering overlay stays visible until hideBuffering is called.
		this.bufferingLayout.setVisibility(View.VISIBLE);
		((ImageView) super.findViewById(R.id.img_back))
				.setOnClickListener(this);
		((ImageView) super.findViewById(R.id.img_setting))
				.setOnClickListener(this);
		this.voiceButton = ((ImageView) super.findViewById(R.id.img_voice));
		this.voiceButton.setOnClickListener(this);
		this.voiceButton
				.setBackgroundResource(R.drawable.selector_voice_open);

		this.macButton = ((ImageView) super.findViewById(R.id.img_mac));
		this.macButton.setOnClickListener(this);
		this.macButton.setBackgroundResource(R.drawable.selector_mac_close);

		ImageView capScreenBtn = (ImageView) super
				.findViewById(R.id.img_screen_shot);
		capScreenBtn.setOnClickListener(this);
		capScreenBtn.setBackgroundResource(R.drawable.selector_screen_shot);

		this.bitrateText = ((TextView) super
				.findViewById(R.id.text_check_bitrate));
		this.bitrateText.setOnClickListener(this);
		this.bitrateGroup = ((RadioGroup) super
				.findViewById(R.id.rg_check_bitrate));
		this.bitrateGroup.setOnCheckedChangeListener(bitrateCheckedListener);
		this.lightList = (CustomListView) super.findViewById(R.id.light_list);
		this.lightAdapter = new LightListAdapter(this);
		this.lightList.setAdapter(lightAdapter);
		this.lightList.setOnItemClickListener(lightItemClickListener);
		this.voiceList = (CustomListView) super.findViewById(R.id.voice_list);
		this.voiceAdapter = new VoiceListAdapter(this);
		this.voiceList.setAdapter(voiceAdapter);
		this.voiceList.setOnItemClickListener(voiceItemClickListener);
		TextView deviceNameText = (TextView) super.findViewById(R.id.device_name);
		this.flowRateText = ((TextView) super.findViewById(R.id.tv_flow_rate));
		this.totalFlowText = ((TextView) super
				.findViewById(R.id.tv_total_flow));
		this.onlineNumsText = ((TextView) super
				.findViewById(R.id.online_nums));
		RadioButton lowButton = (RadioButton) super
				.findViewById(R.id.bitrate_low);
		RadioButton normalButton = (RadioButton) super
				.findViewById(R.id.bitrate_normal);
		RadioButton highButton = (RadioButton) super
				.findViewById(R.id.bitrate_high);
		lowButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		highButton.setOnClickListener(this);

		if (!TextUtils.isEmpty(cameraName))
			deviceNameText.setText(cameraName);
		initSeekBars();
		// Runs last because it writes bitrateText and may check a button in bitrateGroup, both
		// found above.
		fetchResolution();
	}

	@Override
	public void initListeners() {
		// false means this call is not from a configuration change, so landscape is requested as
		// well as full screen.
		setFullScreen(false);
		initVolume();
	}

	/**
	 * Called from every onResume. Channel 0 is bound to the device before DrawerManager starts,
	 * and startStream later reads that channel id back to start video; the drawer and audio player
	 * at index 0 become this screen's.
	 */
	public void startPlay() {
		LinearLayout videoLayOut = (LinearLayout) super
				.findViewById(R.id.layOutVideo);
		DrawerManager.getInstance().setChannelId(0, deviceUuid);
		DrawerManager.getInstance().start(this);
		audioPlayer = DrawerManager.getInstance().audioPlayers[0];
		// The new player starts playing: sound the user turned off stays off.
		if (!voiceOn) {
			audioPlayer.stop();
		}
		glDrawer = DrawerManager.getInstance().drawers[0];
		glDrawer.setUuid(deviceUuid);
		glDrawer.configure(false, deviceType);
		glDrawer.requestFocus();
		glDrawer.setGestureCallback(new VideoPlayGestureListener(this));
		videoLayOut.setVisibility(View.VISIBLE);
		// Clears whatever an earlier resume attached, so the drawer is the layout's only child;
		// addView would throw if the drawer were still attached here.
		videoLayOut.removeAllViews();
		videoLayOut.addView(glDrawer);
		startStream();
		keepScreenOn();
	}

	private void initVolume() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sets the music stream to 7, clamped by setVolume: with a maximum of 15 it stays 7, with
		// a maximum of 5 it becomes 5.
		setVolume(7);
	}

	/**
	 * Clamps to 0..maxVolume before applying, so setVolume(20) with a maximum of 15 sets 15 and
	 * setVolume(-3) sets 0; flag 0 shows no system volume UI.
	 */
	void setVolume(int currentVolume) {
		this.currentVolume = currentVolume;
		if (this.currentVolume > maxVolume) {
			this.currentVolume = maxVolume;
		} else if (this.currentVolume < 0) {
			this.currentVolume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				this.currentVolume, 0);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// The label and code pairs are low with bpi3 and 2, normal with bpi2 and 0, high with bpi1
		// and 1.
		case R.id.bitrate_low:
			this.bitrateText.setText(getResources().getString(
					R.string.btn_video_bpi3));
			setBitrate((short) 2);
			break;
		case R.id.bitrate_normal:
			this.bitrateText.setText(getResources().getString(
					R.string.btn_video_bpi2));
			setBitrate((short) 0);
			break;
		case R.id.bitrate_high:
			this.bitrateText.setText(getResources().getString(
					R.string.btn_video_bpi1));
			setBitrate((short) 1);
			break;
		case R.id.text_check_bitrate:
			// With the controls shown, posts 6 if the bitrate group is visible and 5 if not; with
			// the controls hidden, posts 1 and then 5.
			if (liveControlLayout.getVisibility() == View.VISIBLE) {
				if (bitrateGroup.getVisibility() == View.VISIBLE) {
					postMessage(6);
					break;
				} else {
					postMessage(5);
					break;
				}
			} else {
				postMessage(1);
				postMessage(5);
			}
			break;
		case R.id.img_mac:
			// closeMacSound only acts while macOn is true, so it must run before the flag flips
			// below.
			if (macOn) {
				closeMacSound();
				macButton.setBackgroundResource(R.drawable.selector_mac_close);
				Toast.makeText(this,
						getResources().getString(R.string.close_mac),
						2000).show();
			} else {
				openMacSound();
				macButton.setBackgroundResource(R.drawable.selector_mac_open);
				Toast.makeText(this,
						getResources().getString(R.string.open_mac), 2000)
						.show();
			}
			macOn = !macOn;
			break;
		case R.id.img_voice:
			if (voiceOn) {
				this.audioPlayer.stop();
				this.voiceButton
						.setBackgroundResource(R.drawable.selector_voice_close);
				Toast.makeText(this,
						getResources().getString(R.string.close_voice),
						2000).show();
			} else {
				this.audioPlayer.start(8000);
				this.voiceButton
						.setBackgroundResource(R.drawable.selector_voice_open);
				Toast.makeText(this,
						getResources().getString(R.string.open_voice),
						2000).show();
			}
			voiceOn = !voiceOn;
			break;
		case R.id.img_screen_shot:
			captureScreenshot();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a name from year, month + 1, day, hour, minute and second with no zero padding, so
	 * some different times give the same name: month 1 day 11 and month 11 day 1 both give "111".
	 * The drawer is flagged to capture under that name.
	 */
	private void captureScreenshot() {
		Time t = new Time();
		t.setToNow();
		String captureName = new StringBuilder(String.valueOf(t.year))
				.append(t.month + 1)
				.append(t.monthDay)
				.append(t.hour)
				.append(t.minute)
				.append(t.second)
				.toString();
		glDrawer.setBitName(captureName);
		glDrawer.setCapture(true);
	}

	private void initSeekBars() {
		VerticalSeekBar leftSeekBar = (VerticalSeekBar) super
				.findViewById(R.id.seekbar_left);
		VerticalSeekBar rightSeekBar = (VerticalSeekBar) super
				.findViewById(R.id.seekbar_right);
		leftSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		rightSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	}

	private void keepScreenOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the cached resolution so the next fetchResolution asks the camera again, and
		// drops any pending timeout so it cannot arrive after stopping.
		MyVideoDPI.getInstance().setResult("", (short) 0);
		uiHandler.removeMessages(MSG_RESOLUTION_TIMEOUT);
		saveAndStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(eventReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				// The first back press, or one more than 2000 ms after the last, only shows the
				// hint and records the time; a press inside the window finishes. Presses at 0,
				// 1500 and 2500 ms give a hint, then finish.
				if (System.currentTimeMillis() - lastBackPressTime > DELAY_MILLIS) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.enter_again_logout),
							Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
		// Repeated back events from a held key fall through here and go to the default handling.
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type is 1 for directions 1 and 2, and 2 for anything else. The payload is 12 bytes: two
	 * shorts and eight bytes.
	 */
	void sendPanTiltCommand(int direction) {
		int type = (direction == 1 || direction == 2) ? 1 : 2;
		PacketWriter writer = new PacketWriter(100);
		writer.writeShort((short) type);
		writer.writeShort((short) direction);
		writer.writeByte((byte) 4);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		// Passes writer.position, 12 after these writes, as the payload length.
		CameraManager.sendCameraCommand(deviceUuid, 0x800, 100,
				writer.data, writer.position);
	}

	/**
	 * Flags the drawer to save a frame for this device before the stream is stopped; always
	 * returns 0.
	 */
	public int saveAndStop() {
		if (this.glDrawer != null) {
			this.glDrawer.setUuid(deviceUuid);
			this.glDrawer.setSaveBmp(true);
		}
		Log.d("savebmp", "videoplay leave");
		stopStreaming();
		return 0;
	}

	/**
	 * Requires startPlay to have run, since glDrawer is released without a null check. Audio is
	 * stopped only while voiceOn is true, because turning voice off already stopped it.
	 * closeMacSound runs before macOn is cleared because it checks that flag.
	 */
	private int stopStreaming() {
		if (streamId != null) {
			CameraManager.stopVideoStream(streamId, 0, 0);
		}
		if ((this.audioPlayer != null) && (this.voiceOn)) {
			this.audioPlayer.stop();
		}
		closeMacSound();
		macOn = false;
		macButton.setBackgroundResource(R.drawable.selector_mac_close);
		this.glDrawer.release();
		DrawerManager.getInstance().stop();
		return 0;
	}

	private void initLiveControl() {
		this.liveControlLayout = ((RelativeLayout) super
				.findViewById(R.id.live_control));
	}

	/**
	 * Hiding also hides the bitrate group; showing leaves the group as it was.
	 */
	void setControlsVisible(boolean visible) {
		if (visible) {
			if (this.liveControlLayout.getVisibility() != View.VISIBLE)
				this.liveControlLayout.setVisibility(View.VISIBLE);
		} else {
			this.bitrateGroup.setVisibility(View.GONE);
			this.liveControlLayout.setVisibility(View.GONE);
		}
	}

	final void setViewVisible(View view, boolean visible) {
		if (visible) {
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void scheduleHideControls(int time) {
		uiHandler.removeMessages(2);
		uiHandler.sendEmptyMessageDelayed(2, time);
	}

	/**
	 * Drops queued copies of the code first, so at most one of each is pending.
	 */
	final void postMessage(int msg) {
		uiHandler.removeMessages(msg);
		uiHandler.sendEmptyMessage(msg);
	}

	/**
	 * The stored streamId is what stopStreaming later uses; a null channel id skips starting
	 * video.
	 */
	private int startStream() {
		streamId = DrawerManager.getInstance().getChannelId(0);
		if (streamId != null) {
			CameraManager.startVideoStream(streamId, 0, 0, 0);
			CameraManager.setCameraBrightness(streamId, 0);
		}
		return 0;
	}

	private void openMacSound() {
		// Reads the channel id fresh instead of using the streamId field.
		String streamId = DrawerManager.getInstance().getChannelId(0);
		if (streamId != null) {
			CameraManager.startIntercom(streamId, 0, 0, 0);
		}
	}

	private void closeMacSound() {
		String streamId = DrawerManager.getInstance().getChannelId(0);
		if ((streamId != null) && (macOn)) {
			CameraManager.stopIntercom(streamId);
		}
	}

	private void setOrientationSensor(boolean followSensor) {
		Log.d("Debug", "setOrientationSensor:" + followSensor);
		if (followSensor) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Full screen is always set; landscape is requested only when not reacting to a configuration
	 * change.
	 */
	private void setFullScreen(boolean configChanged) {
		fullScreen = true;
		if (!configChanged) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Only landscape reapplies full screen; portrait leaves the window flags unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
	}

	private void exitFullScreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void checkStreamState() {
		// The synced flag is stored per device as soon as the thread starts, so the sync runs at
		// most once per device whatever its outcome.
		if (!userPrefs.isTimeZoneSynced(deviceUuid)) {
			new Thread(new TimeZoneSyncRunnable(this)).start();
			userPrefs.setTimeZoneSynced(deviceUuid, true);
		}
	}
	/**
	 * The 8-byte payload holds four shorts: 0, bitrate, 25, 0. It is sent with command 0x7d8
	 * (2008). A timeout is armed and resolution command 2006 follows, and the label shows the
	 * obtaining text until a result arrives.
	 */
	void setBitrate(short bitrate) {
		PacketWriter writer = new PacketWriter(100);
		writer.writeShort((short) 0);
		writer.writeShort(bitrate);
		writer.writeShort((short) 25);
		writer.writeShort((short) 0);
		CameraManager.sendCameraCommand(deviceUuid, 0x7d8, 100,
				writer.data, writer.position);
		postMessage(6);
		// If no result arrives within 2000 ms, MSG_RESOLUTION_TIMEOUT reaches the handler; onStop
		// removes it if still pending.
		uiHandler.sendEmptyMessageDelayed(MSG_RESOLUTION_TIMEOUT, DELAY_MILLIS);
		this.bitrateText.setText(getResources().getString(R.string.obtain));
		requestResolution();
	}

	private void requestResolution() {
		CameraManager.sendCameraCommand(deviceUuid, 2006, 100, null, 0);
	}

	/**
	 * Uses the resolution cached in MyVideoDPI. An empty value arms the timeout, shows the
	 * obtaining text and asks the camera. Otherwise the label is shown and the matching radio
	 * button is checked, which also fires bitrateCheckedListener; a value matching no label leaves
	 * the group unchanged.
	 */
	final void fetchResolution() {
		if (TextUtils.isEmpty(MyVideoDPI.getInstance().getResult().resolution)) {
			uiHandler.sendEmptyMessageDelayed(MSG_RESOLUTION_TIMEOUT, DELAY_MILLIS);
			this.bitrateText.setText(getResources().getString(R.string.obtain));
			requestResolution();
		} else {
			this.bitrateText.setText(MyVideoDPI.getInstance().getResult().resolution);
			if (MyVideoDPI.getInstance().getResult().resolution
					.equals(getResources().getString(R.string.btn_video_bpi3))) {
				this.bitrateGroup.check(R.id.bitrate_low);
			} else if (MyVideoDPI.getInstance().getResult().resolution
					.equals(getResources()
							.getString(R.string.btn_video_bpi2))) {
				this.bitrateGroup.check(R.id.bitrate_normal);
			} else if (MyVideoDPI.getInstance().getResult().resolution
					.equals(getResources()
							.getString(R.string.btn_video_bpi1))) {
				this.bitrateGroup.check(R.id.bitrate_high);
			}
		}
	}

	/**
	 * Turns device events into uiHandler messages, carrying the event's extras as the message
	 * object where needed. Each type check is independent.
	 */
	public void onEventMainThread(DeviceEvent deviceEvent) {
		Log.d("savebmp", "VideoPlayActivity" + deviceEvent.getType());
		if (deviceEvent.getType().equals("com.auvilink.flow.rate")) {
			Bundle bundle = deviceEvent.getExtras();
			Message message = new Message();
			message.obj = bundle;
			message.what = MSG_FLOW_RATE;
			uiHandler.sendMessage(message);
		}
		if (deviceEvent.getType().equals("com.auvilink.playing")
				&& !playingStarted) {
			uiHandler.sendEmptyMessage(MSG_PLAYING);
			playingStarted = true;
			checkStreamState();
		}
		if (deviceEvent.getType().equals("com.auvilink.short.success")) {
			uiHandler.sendEmptyMessage(MSG_SHORT_SUCCESS);
		}
		if (deviceEvent.getType().equals("com.auvilink.online.nums")) {
			Message message = new Message();
			message.what = MSG_ONLINE_NUMS;
			message.obj = deviceEvent.getExtras();
			uiHandler.sendMessage(message);
		}

		// Both the unshare and the add-your-device events lead to MSG_UNSHARED.
		if (deviceEvent.getType().equals("com.auvilink.play.unshare")
				|| deviceEvent.getType().equals(
						"com.auvilink.play.addyourdevice")) {
			Bundle bundle = deviceEvent.getExtras();
			Message message = new Message();
			message.what = MSG_UNSHARED;
			message.obj = bundle;
			uiHandler.sendMessage(message);
		}
	}
}
