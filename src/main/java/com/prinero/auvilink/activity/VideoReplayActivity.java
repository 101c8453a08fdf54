package com.prinero.auvilink.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinero.auvilink.adapter.LightListAdapter;
import com.prinero.auvilink.adapter.VoiceListAdapter;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.AudioPlayer;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.ReplayListStore;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;
import com.prinero.auvilink.network.PacketWriter;
import com.prinero.auvilink.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import p2ptran.sdk.p2ptransdk;

/**
 * Replay of the recordings on a camera's SD card. Extras: "deviceId", "deviceType" ("1" = a
 * door-bell, woken first and searched again once it reports connected) and, from the event list,
 * "eventTime" (seconds; its day is searched and the recording at that time played).
 * The day's recordings are asked with command 2002 {year, month, day}; the answer 2003 fills
 * ReplayListStore. The timeline shows the day at 1 px = 10 s, the time under its centre line
 * being scrollX * 10 s. A recording is played on the video stream with 2010 {high, low} (Time2HL
 * words of the time to play from) - a point picked on the timeline plays from there, or from the
 * start of the next recording - and 2012 ends the replay; when one ends, the next recording of
 * the day follows.
 */
public class VideoReplayActivity extends BaseActivity {

	private static final int CMD_SEARCH_REPLAY = 2002;
	private static final int CMD_PLAY_REPLAY = 2010;
	private static final int CMD_STOP_REPLAY = 2012;
	/** A search the camera does not answer is sent again after this (message 12). */
	private static final int SEARCH_RETRY_MILLIS = 5000;
	private static final int SECONDS_PER_PIXEL = 10;
	private static final int DAY_SECONDS = 24 * 3600;

	Handler replayHandler = new VideoReplayHandler(this);
	boolean needRefresh = false;
	View loadingView;
	/** Begin of the recording to play, "YYYY-MM-DD hh:mm:ss"; empty when the day has none. */
	String strTime = "";
	HorizontalScrollView timeScrollView;
	int scrollX = 0;
	int year, month, day;
	int pickerYear, pickerMonth, pickerDay;
	int replayIndex = 0;
	TextView viewerText;
	String deviceId;
	String deviceType;
	String streamId;
	VoiceListAdapter volumeAdapter;
	LightListAdapter zoomAdapter;
	View controlBar;

	private View topBar;
	private View noRecordText;
	private View leftSeekBar;
	private View rightSeekBar;
	private ListView zoomList;
	private ListView volumeList;
	private ImageView playButton;
	private TextView timeText;
	private TextView dateText;
	private TimelineView timeline;
	private OpenGLDrawer glDrawer;
	private AudioPlayer audioPlayer;
	private AudioManager audioManager;

	/** The day's recordings in time order. */
	private List<ReplayListStore.ReplayRecord> records = new ArrayList<ReplayListStore.ReplayRecord>();
	private boolean replayDataFound = false;
	private boolean playing = false;
	boolean userScrolling = false;
	private int playBegin;
	private int playEnd;
	private long playStartedAt;
	/** Second of the day to play first (from "eventTime"), or -1. */
	private int targetSecond = -1;

	private BroadcastReceiver stateReceiver = new VideoStateReceiver(this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new ReplaySeekBarListener(this);
	private Runnable scrollUpdater = new ScrollPositionUpdater(this);

	/** Once a second while playing: the play time (message 9), and the next recording at the end of one. */
	private Runnable playTicker = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			replayHandler.sendEmptyMessage(5);
			int second = playBegin + (int) ((SystemClock.elapsedRealtime() - playStartedAt) / 1000);
			if (second >= playEnd) {
				if (replayIndex + 1 < records.size()) {
					playRecord(replayIndex + 1);
				} else {
					stopReplay();
				}
				return;
			}
			int[] hl = new int[2];
			p2ptransdk.Time2HL(year, month, day, second / 3600, second / 60 % 60, second % 60, 0, hl);
			Bundle bundle = new Bundle();
			bundle.putInt("highTime", hl[1]);
			bundle.putInt("lowTime", hl[0]);
			replayHandler.obtainMessage(9, bundle).sendToTarget();
			replayHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_video_replay);
	}

	@Override
	public void initData() {
		EventBus.getDefault().register(this);
		deviceId = getIntent().getStringExtra("deviceId");
		deviceType = getIntent().getStringExtra("deviceType");
		streamId = deviceId;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Calendar date = Calendar.getInstance();
		long eventTime = getIntent().getLongExtra("eventTime", -1);
		if (eventTime > 0) {
			date.setTimeInMillis(eventTime * 1000);
			targetSecond = date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60
					+ date.get(Calendar.SECOND);
		}
		pickerYear = year = date.get(Calendar.YEAR);
		pickerMonth = date.get(Calendar.MONTH);
		month = pickerMonth + 1;
		pickerDay = day = date.get(Calendar.DAY_OF_MONTH);
		registerReceiver(stateReceiver, new IntentFilter("com.auvilink.updateState"));
		// a door-bell sleeps: wake it; VideoStateReceiver searches once it is connected
		if ("1".equals(deviceType)) {
			CameraManager.startCamera2(deviceId, "1");
		}
	}

	@Override
	public void initViews() {
		topBar = findViewById(R.id.replay_top);
		controlBar = findViewById(R.id.replay_control);
		loadingView = findViewById(R.id.replay_loading);
		noRecordText = findViewById(R.id.replay_none);
		viewerText = (TextView) findViewById(R.id.replay_viewer);
		dateText = (TextView) findViewById(R.id.replay_date);
		timeText = (TextView) findViewById(R.id.replay_time);
		playButton = (ImageView) findViewById(R.id.replay_play);
		leftSeekBar = findViewById(R.id.seekbar_left);
		rightSeekBar = findViewById(R.id.seekbar_right);
		((SeekBar) leftSeekBar).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) rightSeekBar).setOnSeekBarChangeListener(seekBarListener);

		zoomAdapter = new LightListAdapter(this);
		zoomList = (ListView) findViewById(R.id.replay_light_list);
		zoomList.setAdapter(zoomAdapter);
		zoomList.setOnItemClickListener(new ReplayZoomItemClickListener(this));
		volumeAdapter = new VoiceListAdapter(this);
		volumeList = (ListView) findViewById(R.id.replay_voice_list);
		volumeList.setAdapter(volumeAdapter);
		volumeList.setOnItemClickListener(new ReplayVolumeItemClickListener(this));

		timeScrollView = (HorizontalScrollView) findViewById(R.id.replay_timeline);
		timeline = new TimelineView(this, getScreenWidth());
		timeScrollView.addView(timeline);
		timeScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userScrolling = true;
					replayHandler.removeCallbacks(scrollUpdater);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// lets a fling settle before the new point is played
					replayHandler.postDelayed(scrollUpdater, 800);
				}
				return false;
			}
		});

		for (int id : new int[] { R.id.replay_back, R.id.replay_date, R.id.replay_play, R.id.replay_shot,
				R.id.replay_light, R.id.replay_volume }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void initListeners() {
		loadingView.setVisibility(View.VISIBLE);
		searchReplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout videoLayout = (LinearLayout) findViewById(R.id.layOutVideo);
		DrawerManager.getInstance().setChannelId(0, streamId);
		DrawerManager.getInstance().start(this);
		audioPlayer = DrawerManager.getInstance().audioPlayers[0];
		glDrawer = DrawerManager.getInstance().drawers[0];
		glDrawer.setUuid(streamId);
		glDrawer.configure(false, deviceType);
		glDrawer.setOnSingleTouchListener(new PlaybackControlCallback(this));
		videoLayout.removeAllViews();
		videoLayout.addView(glDrawer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// coming back: the recording left in onStop plays again
		if (replayDataFound && !records.isEmpty()) {
			playRecord(replayIndex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopReplay();
		if (glDrawer != null) {
			glDrawer.release();
			glDrawer = null;
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
		DrawerManager.getInstance().stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		replayHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.replay_back:
			finish();
			break;
		case R.id.replay_date:
			new DatePickerDialog(this, new ReplayDateSetListener(this), pickerYear, pickerMonth, pickerDay).show();
			break;
		case R.id.replay_play:
			if (playing) {
				stopReplay();
			} else if (replayDataFound && !records.isEmpty()) {
				playRecord(replayIndex);
			}
			break;
		case R.id.replay_shot:
			if (glDrawer != null) {
				glDrawer.setBitName(DateUtils.formatMillis("yyyyMMddHHmmss", System.currentTimeMillis()));
				glDrawer.setCapture(true);
			}
			break;
		case R.id.replay_light:
			zoomList.setVisibility(zoomList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.replay_volume:
			volumeList.setVisibility(volumeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the camera for the recordings of year/month/day, and again every SEARCH_RETRY_MILLIS
	 * until an answer (messages 6, 7) cancels that.
	 */
	void searchReplay() {
		dateText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
		PacketWriter writer = new PacketWriter(12);
		writer.writeInt(year);
		writer.writeInt(month);
		writer.writeInt(day);
		CameraManager.sendCameraCommand(deviceId, CMD_SEARCH_REPLAY, 100, writer.data, writer.position);
		replayHandler.removeMessages(12);
		replayHandler.sendEmptyMessageDelayed(12, SEARCH_RETRY_MILLIS);
	}

	void setReplayDataFound(boolean found) {
		replayDataFound = found;
		noRecordText.setVisibility(found ? View.GONE : View.VISIBLE);
		if (!found) {
			records.clear();
		}
	}

	/** Draws the day's recordings on the timeline. */
	void initPlaySeekBar() {
		int[][] spans = new int[records.size()][];
		for (int i = 0; i < spans.length; i++) {
			spans[i] = new int[] { beginSecond(records.get(i)), endSecond(records.get(i)) };
		}
		timeline.setSpans(spans);
	}

	/**
	 * The timeline was moved to x: plays from x * 10 s, or from the start of the next recording
	 * after it; past the last one the replay stops.
	 */
	void updateScrollPosition(int x) {
		int second = x * SECONDS_PER_PIXEL;
		timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60));
		if (!replayDataFound || records.isEmpty()) {
			stopReplay();
			return;
		}
		for (int i = 0; i < records.size(); i++) {
			if (endSecond(records.get(i)) > second) {
				playRecord(i, Math.max(second, beginSecond(records.get(i))));
				return;
			}
		}
		stopReplay();
		replayHandler.sendEmptyMessage(6);
	}

	/** Shows the play time t = {year, month, day, hour, minute, second, ms} and keeps it under the centre line. */
	void updateReplayTime(int[] t) {
		timeText.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t[0], t[1], t[2], t[3], t[4], t[5]));
		if (!userScrolling) {
			scrollX = (t[3] * 3600 + t[4] * 60 + t[5]) / SECONDS_PER_PIXEL;
			timeScrollView.scrollTo(scrollX, 0);
		}
	}

	void updatePlayState(boolean playing) {
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	/** The replay's sound level, 0..14, as the live view's volume. */
	void setVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				Math.min(volume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
	}

	/** 1 shows the controls, 2 hides them. */
	void setControlMode(int mode) {
		int visibility = mode == 1 ? View.VISIBLE : View.GONE;
		controlBar.setVisibility(visibility);
		topBar.setVisibility(visibility);
		leftSeekBar.setVisibility(visibility);
		rightSeekBar.setVisibility(visibility);
		if (mode != 1) {
			zoomList.setVisibility(View.GONE);
			volumeList.setVisibility(View.GONE);
		}
	}

	private void playRecord(int index) {
		playRecord(index, beginSecond(records.get(index)));
	}

	/** Plays recording index from second (of its day) on. */
	private void playRecord(int index, int second) {
		replayIndex = index;
		ReplayListStore.ReplayRecord record = records.get(index);
		playBegin = second;
		playEnd = endSecond(record);
		ReplayListStore.RecordTime b = record.beginTime;
		int[] hl = new int[2];
		p2ptransdk.Time2HL(b.year, b.month, b.day, second / 3600, second / 60 % 60, second % 60, 0, hl);
		if (!playing) {
			CameraManager.startVideoStream(streamId, 0, 0, 0);
		}
		PacketWriter writer = new PacketWriter(8);
		writer.writeInt(hl[1]);
		writer.writeInt(hl[0]);
		CameraManager.sendCameraCommand(streamId, CMD_PLAY_REPLAY, 100, writer.data, writer.position);
		playing = true;
		playStartedAt = SystemClock.elapsedRealtime();
		replayHandler.sendEmptyMessage(1);
		replayHandler.removeCallbacks(playTicker);
		replayHandler.postDelayed(playTicker, 1000);
	}

	private void stopReplay() {
		replayHandler.removeCallbacks(playTicker);
		if (playing) {
			playing = false;
			CameraManager.sendCameraCommand(streamId, CMD_STOP_REPLAY, 100, new byte[0], 0);
			// ends the video session
			CameraManager.stopVideoStream(streamId, 0, 0);
			replayHandler.sendEmptyMessage(2);
		}
	}

	private static int beginSecond(ReplayListStore.ReplayRecord record) {
		ReplayListStore.RecordTime b = record.beginTime;
		return b.hour * 3600 + b.minute * 60 + b.second;
	}

	/** End of a recording as a second of its begin day (a recording going past midnight ends at 24:00). */
	private static int endSecond(ReplayListStore.ReplayRecord record) {
		ReplayListStore.RecordTime b = record.beginTime;
		ReplayListStore.RecordTime e = record.endTime;
		if (e.year != b.year || e.month != b.month || e.day != b.day) {
			return DAY_SECONDS;
		}
		return e.hour * 3600 + e.minute * 60 + e.second;
	}

	public void onEventMainThread(DeviceEvent event) {
		String type = event.getType();
		if (type.equals("com.auvilink.getreplay.success")) {
			records = new ArrayList<ReplayListStore.ReplayRecord>(ReplayListStore.getInstance().getStateCopy().entries);
			Collections.sort(records, new Comparator<ReplayListStore.ReplayRecord>() {
				@Override
				public int compare(ReplayListStore.ReplayRecord a, ReplayListStore.ReplayRecord b) {
					return beginSecond(a) - beginSecond(b);
				}
			});
			if (records.isEmpty()) {
				return;
			}
			// from the event list: the recording at (or after) the event's time, once
			if (targetSecond >= 0) {
				replayIndex = records.size() - 1;
				for (int i = 0; i < records.size(); i++) {
					if (endSecond(records.get(i)) > targetSecond) {
						replayIndex = i;
						break;
					}
				}
				targetSecond = -1;
			}
			if (replayIndex >= records.size()) {
				replayIndex = 0;
			}
			ReplayListStore.RecordTime b = records.get(replayIndex).beginTime;
			strTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", b.year, b.month, b.day,
					b.hour, b.minute, b.second);
			needRefresh = true;
			replayHandler.sendEmptyMessage(3);
			replayHandler.sendEmptyMessage(7);
		} else if (type.equals("com.auvilink.none_replay") || type.equals("com.auvilink.none_sdcard")) {
			strTime = "";
			replayHandler.sendEmptyMessage(7);
			replayHandler.sendEmptyMessage(type.equals("com.auvilink.none_replay") ? 6 : 8);
			replayHandler.sendEmptyMessage(5);
		} else if (type.equals("com.auvilink.playing")) {
			replayHandler.sendEmptyMessage(5);
		} else if (type.equals("com.auvilink.short.success")) {
			replayHandler.sendEmptyMessage(11);
		} else if (type.equals("com.auvilink.online.nums")) {
			Message message = replayHandler.obtainMessage(13, event.getExtras());
			replayHandler.sendMessage(message);
		} else if (type.equals("com.auvilink.play.unshare") || type.equals("com.auvilink.play.addyourdevice")) {
			Message message = replayHandler.obtainMessage(14, event.getExtras());
			replayHandler.sendMessage(message);
		}
	}

	/**
	 * The day as a strip, 1 px = 10 s, with half a screen of margin on each side, so that the
	 * time under the centre of the screen is scrollX * 10 s. Recorded parts are drawn over it and
	 * each hour is marked.
	 */
	static class TimelineView extends View {
		private final int margin;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int[][] spans = new int[0][];

		TimelineView(Context context, int screenWidth) {
			super(context);
			margin = screenWidth / 2;
			paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
		}

		/** spans: {begin second, end second} of each recording. */
		void setSpans(int[][] spans) {
			this.spans = spans;
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(DAY_SECONDS / SECONDS_PER_PIXEL + 2 * margin,
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int h = getHeight();
			paint.setColor(Color.rgb(0x30, 0x30, 0x30));
			canvas.drawRect(margin, 0, margin + DAY_SECONDS / SECONDS_PER_PIXEL, h, paint);
			paint.setColor(Color.rgb(0x33, 0x99, 0xDD));
			for (int[] span : spans) {
				canvas.drawRect(margin + span[0] / SECONDS_PER_PIXEL, h / 2, margin + span[1] / SECONDS_PER_PIXEL, h, paint);
			}
			paint.setColor(Color.WHITE);
			for (int hour = 0; hour <= 24; hour++) {
				float x = margin + hour * 3600 / SECONDS_PER_PIXEL;
				canvas.drawLine(x, h / 2, x, h, paint);
				canvas.drawText(String.format(Locale.US, "%02d:00", hour), x + 4, h / 2 - 4, paint);
			}
		}
	}
}
