/*
 * Keeps UDP push connections open in a foreground service and turns the packets they receive into
 * notifications, event-bus posts, broadcasts and database rows. onCreate sets a five-minute
 * wake-up alarm, starts listening to the phone's call state, creates a partial wake lock,
 * registers the reset receiver, builds the HeartbeatClient list and goes to the foreground.
 * onStartCommand takes the wake lock for the TICK and RESET commands and rebuilds the clients on
 * RESET. Each client's onPacketReceived dispatches on the command value to share, unshare, unbind
 * and event handling. A visitor event stores its device id in deviceId and sends a device-list
 * request, and DeviceResponseHandler matches the reply against that field.
 */
package com.prinero.auvilink.ddpush.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.prinero.auvilink.activity.BellCallPlayActivity;
import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.activity.LoginActivity;
import com.prinero.auvilink.activity.VideoPlayActivity;
import com.prinero.auvilink.activity.VideoReplayActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.common.util.ActivityLauncher;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.ddpush.receiver.TickAlarmReceiver;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.PacketReader;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.DeviceUtils;
import com.prinero.auvilink.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class OnlineService extends Service {
	/**
	 * Partial wake lock, taken on TICK and RESET commands and released when a push client calls
	 * trySystemSleep or when the service is destroyed.
	 */
	PowerManager.WakeLock wakeLock;
	protected TickAlarmReceiver tickReceiver = new TickAlarmReceiver();
	Notification notification;
	/**
	 * Live push clients; restartPushClients stops and replaces the whole list, and onDestroy stops
	 * each one.
	 */
	List<HeartbeatClient> pushClients = new ArrayList<HeartbeatClient>();
	PreferenceStore settings;
	protected PendingIntent alarmIntent;
	private CallStateListener callListener;

	/**
	 * Set by requestDevice and read by DeviceResponseHandler when the device-list reply arrives;
	 * each new request overwrites it.
	 */
	String deviceId = null;
	private HttpRequestAsyncTask.ResponseCallback<HttpDeviceResponse> callback = new DeviceResponseHandler(this);
	private Set<String> pushSets;

	@Override
	public void onCreate() {
		super.onCreate();

		startTickAlarm();

		callListener = new CallStateListener();
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The call state is tracked so a visitor event can be skipped while the phone rings or is in a call.
		telephonyMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		settings = PreferenceStore.getInstance(getApplicationContext());
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps the CPU running with the screen off; here it is only created, not
		// acquired.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");
		IntentFilter filter = new IntentFilter("com.auvilink.resetclient");
		// A com.auvilink.resetclient broadcast reaches ResetClientReceiver, which holds this
		// service; onDestroy unregisters it.
		registerReceiver(resetReceiver, filter);
		restartPushClients();
		showForegroundNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart by the system delivers a null intent, which carries no command, so the
		// service only stays sticky.
		if (intent == null) {
			return START_STICKY;
		}
		// A missing CMD extra becomes an empty string, so the equals calls below cannot throw.
		String cmd = intent.getStringExtra("CMD");
		if (cmd == null) {
			cmd = "";
		}
		// TICK only takes the wake lock, while RESET also rebuilds every push client; the isHeld
		// check skips acquiring a lock that is already held.
		if (cmd.equals("TICK")) {
			if (wakeLock != null && !wakeLock.isHeld()) {

				wakeLock.acquire();

			}
		}
		if (cmd.equals("RESET")) {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			restartPushClients();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private BroadcastReceiver resetReceiver = new ResetClientReceiver(this);

	// 获取设备的新事件数量
	private int getEventNum(String deviceId) {
		// Reads the stored unread count for one device from the eventNum database; no row, or a
		// database error, gives 0.
		int num = 0;
		EventNumBean eventNumBean;

		DbUtils db = DbUtils.create(this, "eventNum");
		db.configAllowTransaction(true);
		db.configDebug(false);

		try {
			eventNumBean = db
					.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(EventNumBean.class).where("deviceId", "=", deviceId));
			if (eventNumBean == null) {
				num = 0;
			} else {
				num = eventNumBean.getEventNum();
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}

		return num;

	}

	// 更新设备的新事件数量
	private void saveEventNum(EventNumBean eventNumBean, String deviceId) {

		// Replaces the device's row: an existing row is deleted by deviceId before the new bean is
		// saved, so each device keeps one row. Any exception is dropped silently.
		DbUtils db = DbUtils.create(this, "eventNum");
		db.configAllowTransaction(true);
		db.configDebug(false);

		try {
			EventNumBean bean = db
					.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(EventNumBean.class).where("deviceId", "=", deviceId));
			if (bean == null) {
				db.save(eventNumBean);
			} else {
				db.delete(EventNumBean.class, WhereBuilder.b("deviceId", "==", deviceId));
				db.save(eventNumBean);

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Stores an event unless a row with the same eventTime string exists; since callers set
	 * eventTime to the current second, a second event in the same second is dropped. After saving,
	 * one row is deleted when the table holds more than 1000, so with one insert per call it
	 * settles at 1000.
	 */
	private void saveEvent(EventBean eventBean) {
		List<EventBean> dbEventList;
		try {
			DbUtils db = DbUtils.create(this, "event");
			db.configAllowTransaction(true);
			db.configDebug(false);

			EventBean bean = db
					.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(EventBean.class).where("eventTime", "=", eventBean.getEventTime()));
			if (bean == null) {
				db.save(eventBean);
			}
			// 超过1000条时删除一条旧记录
			dbEventList = db.findAll(EventBean.class);
			if (dbEventList != null && dbEventList.size() > 1000) {
				db.delete(dbEventList.get(0));
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the clients from the saved push servers. An empty set gives a single client on the
	 * single push-server setting; otherwise there is one client per non-empty address, all on port
	 * 9966 with a heartbeat interval of 50. When both the setting and the set are empty, nothing
	 * is stopped or rebuilt.
	 */
	protected void restartPushClients() {
		pushSets = settings.getPushSets();

		if (!TextUtils.isEmpty(settings.getPushServer()) || pushSets.size() != 0) {
			Log.d("xm3", "pushSets.size():" + pushSets.size());

			// Each stop is wrapped on its own, so one failing client does not keep the rest from
			// being stopped.
			for (int i = 0; i < pushClients.size(); i++) {
				HeartbeatClient client = pushClients.get(i);
				try {
					client.stop();
				} catch (Exception e) {
				}
			}

			pushClients.clear();
			if (pushSets.size() == 0) {
				try {
					// Every client sends the same client id, converted to bytes by AppUtil.
					String cid = DeviceUtils.getClientId(settings, getApplicationContext());

					HeartbeatClient client = new HeartbeatClient(AppUtil.toDeviceIdBytes(cid), 1,
							settings.getPushServer(), 9966);

					client.setHeartbeatInterval(50);
					client.start();
					pushClients.add(client);
					Log.d("xm3", "setHeartbeatInterval");
				} catch (Exception e) {
					// A failure shows a toast with the exception message and leaves the list
					// empty.
					Toast.makeText(getApplicationContext(), "操作失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				// 每个推送服务器地址各建一个客户端
				Iterator iterator = pushSets.iterator();
				while (iterator.hasNext()) {
					try {
						String cid = DeviceUtils.getClientId(settings, getApplicationContext());

						String pushIp = iterator.next().toString();
						if (!TextUtils.isEmpty(pushIp)) {
							HeartbeatClient client = new HeartbeatClient(AppUtil.toDeviceIdBytes(cid), 1, pushIp,
									9966);

							client.setHeartbeatInterval(50);
							client.start();

							pushClients.add(client);
						}
					} catch (Exception e) {
					}
				}

			}
		} else {
			Log.d("debug", "debug:" + settings.getPushServer());
		}
	}

	/**
	 * Checking isHeld first avoids the exception that release throws on a lock that is not held.
	 */
	protected void releaseWakeLock() {

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Fires TickAlarmReceiver at once and then every 300000 ms (5 × 60 × 1000), waking the device.
	 * FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a repeated call replaces the earlier
	 * alarm instead of adding a second one.
	 */
	protected void startTickAlarm() {
		AlarmManager amgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		amgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, alarmIntent);

	}

	/**
	 * Cancels the alarmIntent stored by startTickAlarm, so that method must have run first.
	 */
	protected void cancelTickAlarm() {
		AlarmManager amgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		amgr.cancel(alarmIntent);
	}

	@SuppressWarnings("deprecation")
	protected void showForegroundNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8+ posts a notification only in a channel: the service's own, and the events and shares
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("OnlineService", getString(R.string.app_name),
					NotificationManager.IMPORTANCE_MIN));
			nm.createNotificationChannel(new NotificationChannel("events", getString(R.string.check_event),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The builder's channel id selects the minimum-importance service channel created above;
		// NotificationCompat ignores it on older versions.
		notification = new NotificationCompat.Builder(this, "OnlineService").build();
		notification.icon = R.drawable.ic_launcher_fvd;

		Intent i = new Intent(this, LoginActivity.class);
		// Tapping the service notification opens LoginActivity; FLAG_ONE_SHOT lets that
		// PendingIntent be sent only once.
		notification.contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		// a foreground notification's id must not be 0
		startForeground(1, notification);

	}

	protected void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the foreground notification posted by showForegroundNotification.
		nm.cancel(1);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * UdpPushClient tied to this service: it checks connectivity through AppUtil, releases the
	 * service's wake lock when asked to sleep, and decodes push packets.
	 */
	public class HeartbeatClient extends UdpPushClient {

		public HeartbeatClient(byte[] deviceid, int dtype, String server, int port) throws Exception {
			super(deviceid, dtype, server, port);
		}

		@Override
		public boolean hasNetworkConnection() {
			return AppUtil.isNetworkAvailable(OnlineService.this);
		}

		@Override
		public void trySystemSleep() {
			releaseWakeLock();

		}

		@Override
		public void onPacketReceived(PushMessage message) {
			// Empty packets are dropped, and nothing is handled while the user is logged out.
			if (message == null || message.getData() == null || message.getData().length == 0) {
				return;
			}

			if (!settings.isLoggedIn()) {
				return;
			}

			if (message.getCmd() == 0x10 && message.getData().length >= 5) {
				// 只解析包头，不做处理
				PacketReader reader = new PacketReader(message.getData().length);
				reader.copyFrom(message.getData(), message.getData().length);
				reader.setPosition(5);
			}

			// Share notice: the packet needs 5 + 16 = 21 bytes, because the 5-byte header is
			// skipped and the next 16 bytes are read as the device id.
			if (message.getCmd() == 0x67 && message.getData().length >= 5 + 16) {
				// 有人分享设备
				String deviceId;

				PacketReader reader = new PacketReader(message.getData().length);
				reader.copyFrom(message.getData(), message.getData().length);
				reader.setPosition(5);
				byte[] deviceIdBytes = reader.readBytes(16);

				// The id is decoded with the platform's default charset and keeps all 16 bytes, so
				// any trailing zero bytes stay in the string.
				deviceId = new String(deviceIdBytes);
				DeviceEvent event = new DeviceEvent("com.auvilink.sharetoyou");
				Bundle bundle = new Bundle();
				bundle.putString("deviceId", deviceId);
				event.setExtras(bundle);
				// 发信息给前台activity
				de.greenrobot.event.EventBus.getDefault().post(event);

				// The command value doubles as the notification id, so a newer share notice
				// replaces the one already shown.
				showNotification(0x67, getResources().getString(R.string.share),
						getResources().getString(R.string.get_share));
				settings.setDeviceListChanged(true);

				Log.d("debug", "message.getCmd():" + message.getCmd());
			}

			if (message.getCmd() == 0x68 && message.getData().length >= 5 + 16) {
				// 取消分享设备
				String deviceId;

				PacketReader reader = new PacketReader(message.getData().length);
				reader.copyFrom(message.getData(), message.getData().length);
				reader.setPosition(5);
				byte[] deviceIdBytes = reader.readBytes(16);

				deviceId = new String(deviceIdBytes);

				DeviceEvent event = null;
				Bundle bundle = new Bundle();
				bundle.putString("deviceId", deviceId);
				// The posted event depends on whether a playback screen is open: a running
				// BellCallPlayActivity, VideoReplayActivity or VideoPlayActivity gets the play
				// variant, and anything else gets the device-list variant.
				if (ActivityLauncher.isActivityRunning(getApplicationContext(),
						BellCallPlayActivity.class.getName())
						|| ActivityLauncher
								.isActivityRunning(getApplicationContext(),
										VideoReplayActivity.class.getName())
						|| ActivityLauncher.isActivityRunning(getApplicationContext(),
								VideoPlayActivity.class.getName())) {
					// 如果正在视频，收到取消分享则提示设备已取消分享
					event = new DeviceEvent("com.auvilink.play.unshare");
				} else {
					event = new DeviceEvent("com.auvilink.devicelist.unshare");

				}
				event.setExtras(bundle);
				// 发信息给前台activity
				de.greenrobot.event.EventBus.getDefault().post(event);


				showNotification(0x68, getResources().getString(R.string.share),
						getResources().getString(R.string.cancel_share));
				settings.setDeviceListChanged(true);

				Log.d("debug", "message.getCmd():" + message.getCmd());
			}

			// Same 21-byte layout and same choice between play and list events as the unshare
			// branch, with the unbind event names.
			if (message.getCmd() == 0x69 && message.getData().length >= 5 + 16) {
				// 解绑设备
				String deviceId;

				PacketReader reader = new PacketReader(message.getData().length);
				reader.copyFrom(message.getData(), message.getData().length);
				reader.setPosition(5);
				byte[] deviceIdBytes = reader.readBytes(16);
				deviceId = new String(deviceIdBytes);

				DeviceEvent event = null;

				Bundle bundle = new Bundle();
				bundle.putString("deviceId", deviceId);
				if (ActivityLauncher.isActivityRunning(getApplicationContext(),
						BellCallPlayActivity.class.getName())
						|| ActivityLauncher.isActivityRunning(getApplicationContext(),
								VideoPlayActivity.class.getName())
						|| ActivityLauncher
								.isActivityRunning(getApplicationContext(),
										VideoReplayActivity.class.getName())) {

					// 如果正在视频，收到解绑提示设备已被解绑
					event = new DeviceEvent("com.auvilink.play.addyourdevice");
				} else {
					event = new DeviceEvent("com.auvilink.addyourdevice");
				}

				event.setExtras(bundle);
				de.greenrobot.event.EventBus.getDefault().post(event);
				showNotification(0x69, getResources().getString(R.string.unbind_device_tips),
						getResources().getString(R.string.unbind_device));

				settings.setDeviceListChanged(true);
				Log.d("debug", "message.getCmd():" + message.getCmd());
			}

			// Event packet: 5 header bytes, then event type, record mode and a remaining value (3
			// bytes), 5 skipped bytes, a 2-byte year, five 1-byte date fields and a 16-byte device
			// id. That is 36 bytes in all, which 5 + 8 + 2 + 5 + 16 also gives.
			if (message.getCmd() == 0x11 && message.getData().length >= 5 + 8 + 2 + 5 + 16) {
				// 有事件
				if (!settings.isLoggedIn()) {
					return;
				}
				String deviceId;

				PacketReader reader = new PacketReader(message.getData().length);
				reader.copyFrom(message.getData(), message.getData().length);
				reader.setPosition(5);
				byte eventType = reader.readByte();
				byte recMode = reader.readByte();
				byte leftTimes = reader.readByte();
				reader.readBytes(5);
				int year = reader.readShort();
				int month = reader.readByte();
				int day = reader.readByte();
				int hour = reader.readByte();
				int minute = reader.readByte();
				int second = reader.readByte();
				byte[] deviceIdBytes = reader.readBytes(16);

				// Fields are joined without zero padding, so month 3 appears as 3. The parsed
				// result is divided by 1000 so that it compares in seconds with now.
				String strTime = year + "-" + month + "-" + day + " " + hour + ":" + minute
						+ ":" + second;
				Long eventTime = TimeUtil.parseTime(strTime);
				eventTime = eventTime / 1000;
				Long now = System.currentTimeMillis() / 1000;
				// Raw offset of the default time zone in seconds, without daylight saving, for
				// example 28800 for UTC+8.
				long offset = TimeZone.getDefault().getRawOffset() / 1000;

				deviceId = new String(deviceIdBytes);

				EventBean eventBean = new EventBean();
				EventNumBean eventNumBean = new EventNumBean();
				eventNumBean.setDeviceId(deviceId);
				// The count is raised here, turning a stored 4 into 5, but it is saved only where
				// event notifications are enabled.
				eventNumBean.setEventNum(getEventNum(deviceId) + 1);
				Log.d("xm", "event num:" + getEventNum(deviceId));
				if (eventType == 1) {
					// 来电事件，提示有人来电，收到事件数据包后主动发起设备请求以判断是否来电
					eventBean.setDeviceId(deviceId);
					// The stored time is the phone's current second, not the device's. A visitor
					// event neither updates the unread count nor posts an event notification.
					eventBean.setEventTime(now + "");
					eventBean.setRecmode(recMode + "");
					eventBean.setEventTittle(getResources().getString(R.string.visitor));
					eventBean.setEventContent(getResources().getString(R.string.visitor_content));

					// 设备时间按本地时区换算后与当前时间相差三分钟内才处理
					if (Math.abs(now - offset - eventTime) < 3 * 60) {
						// With offset 28800 and now 1000000, the window check above passes only
						// when eventTime lies within 179 seconds of 971200. An open video or
						// bell-call screen, or a ringing or active call seen by CallStateListener,
						// turns the visitor into a toast; otherwise requestDevice starts the
						// lookup that lets DeviceResponseHandler open the call screen.
						if (ActivityLauncher.isActivityRunning(getApplicationContext(),
								VideoPlayActivity.class.getName())
								|| ActivityLauncher.isActivityRunning(getApplicationContext(),
										BellCallPlayActivity.class.getName())
								|| callListener.isInCall()) {
							// 正在播放视频、语音通话或电话通话不判断是否来电
							// This runs on the push client's thread, which has no Looper: the toast
							// is shown from the main thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.visitor_content1), 1000)
											.show();
								}
							});
						} else {
							requestDevice(deviceId);
						}
					}

				} else if (eventType == 2) {
					// 低电量事件
					eventBean.setDeviceId(deviceId);
					eventBean.setRecmode(recMode + "");
					eventBean.setEventTime(now + "");
					eventBean.setEventTittle(getResources().getString(R.string.text_battery));

					// leftTimes is a signed byte, so values above 127 read as negative; a positive
					// value is shown after the battery text, for example 15 gives that text
					// followed by 15%, and any other value uses the second message.
					if (leftTimes > 0) {
						eventBean.setEventContent((getResources().getString(
								R.string.battery_not_enough) + leftTimes) + "%");
						if (settings.isEventNotifyEnabled()) {
							saveEventNum(eventNumBean, deviceId);
							// Event notifications use one id per event type (18, 19 and 20), so a
							// newer event of the same type replaces the one shown, whichever
							// device sent it.
							notifyEventNumChange(
									18,
									getResources().getString(R.string.text_battery),
									getResources().getString(R.string.battery_not_enough)
											+ leftTimes + "%",
									getResources().getString(R.string.battery_info), deviceId);
						}
					} else {
						eventBean.setEventContent(getResources().getString(
								R.string.battery_not_enough1));
						if (settings.isEventNotifyEnabled()) {
							saveEventNum(eventNumBean, deviceId);
							notifyEventNumChange(
									18,
									getResources().getString(R.string.text_battery),
									getResources().getString(R.string.battery_not_enough1),
									getResources().getString(R.string.battery_info), deviceId);
						}
					}

				} else if (eventType == 3) {
					// 移动侦测事件
					eventBean.setDeviceId(deviceId);
					eventBean.setRecmode(recMode + "");
					eventBean.setEventTime(now + "");
					eventBean.setEventTittle(getResources().getString(R.string.tv_move_senser));
					eventBean.setEventContent(getResources().getString(
							R.string.movesenser_content));

					if (settings.isEventNotifyEnabled()) {
						saveEventNum(eventNumBean, deviceId);
						notifyEventNumChange(
								19,
								getResources().getString(R.string.tv_move_senser),
								getResources().getString(R.string.movesenser_content),
								getResources().getString(R.string.tv_move_senser), deviceId);
					}

				} else if (eventType == 4) {
					// 人体感应事件
					eventBean.setDeviceId(deviceId);
					eventBean.setRecmode(recMode + "");
					eventBean.setEventTime(now + "");
					eventBean.setEventTittle(getResources().getString(
							R.string.bodysensity_content));
					eventBean.setEventContent(getResources().getString(
							R.string.bodysensity_content));

					if (settings.isEventNotifyEnabled()) {
						saveEventNum(eventNumBean, deviceId);
						notifyEventNumChange(
								20,
								getResources().getString(R.string.tv_body_sensity),
								getResources().getString(R.string.bodysensity_content),
								getResources().getString(R.string.tv_body_sensity), deviceId);
					}
				}

				// The event is stored whether or not notifications are enabled and whether or not
				// the visitor window passed.
				saveEvent(eventBean);
				// once stored: an open event list of this device reloads
				Intent intent1 = new Intent("com.auvilink.get.event");
				intent1.putExtra("deviceId", deviceId);
				OnlineService.this.sendBroadcast(intent1);
			}

			if (message.getCmd() == 0x20 && message.getContentLength() >= 0
					&& message.getContentLength() <= message.getData().length - 5) {
				try {

					String smsg = new String(message.getData(), 5, message.getContentLength(), "UTF-8");
				} catch (Exception e) {
					AppUtil.toBinaryString(message.getData(), 5, message.getContentLength());
				}
			}

		}

	}

	/**
	 * Posts event_num_change on the event bus, then shows a notification that opens
	 * EventListActivity for the device. The request code is the notification id, so each
	 * notification keeps the deviceId it was posted with.
	 */
	public void notifyEventNumChange(int id, String title, String content, String ticker,
			String deviceId) {
		DeviceEvent event = new DeviceEvent("event_num_change");
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", deviceId);
		event.setExtras(bundle);
		// 发信息给前台activity
		de.greenrobot.event.EventBus.getDefault().post(event);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = new Intent(getApplicationContext(), EventListActivity.class);
		i.putExtra("deviceId", deviceId);
		PendingIntent pi = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Posted in the events channel with auto-cancel, so the notification goes away once
		// tapped.
		Notification notification = new NotificationCompat.Builder(this, "events")
				.setSmallIcon(R.drawable.ic_launcher_fvd)
				.setTicker(content)
				.setContentInfo(ticker)
				.setContentTitle(title).setContentText(content).setAutoCancel(true)
				.setContentIntent(pi).setDefaults(Notification.DEFAULT_ALL).setSound(Uri.parse("")).setVibrate(null)
				.build();

		nm.notify(id, notification);
	}

	/**
	 * Builds the same kind of notification as notifyEventNumChange but with no content intent; the
	 * id picks which earlier notification it replaces.
	 */
	public void showNotification(int id, String title, String content) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(this, "events")
				.setSmallIcon(R.drawable.ic_launcher_fvd).setTicker(content)
				.setContentTitle(title).setContentText(content).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).setSound(Uri.parse("")).setVibrate(null).build();

		nm.notify(id, notification);
	}

	/**
	 * Keeps the id for DeviceResponseHandler, then asks for the user's device list using the saved
	 * device type, user id and access token.
	 */
	private void requestDevice(String deviceId) {
		this.deviceId = deviceId;

		executeHttpRequest(settings.getDeviceType(), settings.getUserId(), settings.getAccessToken());
	}

	private void executeHttpRequest(String deviceType, String userId, String accessToken) {
		// Each call creates a new task, and all tasks share the one DeviceResponseHandler made
		// with this service.
		HttpRequestAsyncTask<HttpDeviceResponse> task = new HttpRequestAsyncTask<HttpDeviceResponse>(
				this);
		task.execute(RequestFactory.getInstance().deviceList(this, deviceType, userId, accessToken));
		task.setCallback(callback);
	}

	/**
	 * 拷贝一个设备CameraItem的状态到DeviceInfo，需要更新，参考CameraItem中的属性
	 */
	DeviceInfo toDeviceInfo(CameraItem camera) {
		DeviceInfo device = new DeviceInfo();
		device.clientType = camera.getConnectMode();
		device.devicePsw = camera.getPassword();
		device.deviceType = camera.getMode();
		device.isShare = camera.isLocalMode();
		device.shareBy = camera.getClientTag();
		device.status = camera.getConnectState();
		device.strCameraName = camera.getToken();
		device.strUUID = camera.getDeviceId();
		// live_broadcast and pushIp come from the version and serial that DeviceResponseHandler
		// set on the camera.
		device.live_broadcast = camera.getDeviceVersion();
		device.functions = camera.getFunctions();
		device.setPushIp(camera.getSerial());

		return device;
	}

	@Override
	public void onDestroy() {
		// Teardown undoes onCreate: the foreground notification and id 1 are removed, the wake
		// lock is released, the reset receiver is unregistered, call-state listening ends with
		// LISTEN_NONE, and each client is stopped with its exception ignored.
		super.onDestroy();
		stopForeground(true);
		sendBroadcast(new Intent("com.dbjtech.waiqin.destroy"));
		Log.d("mservice", "onDestroy");

		cancelNotification();
		releaseWakeLock();
		unregisterReceiver(resetReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		for (HeartbeatClient client : pushClients) {
			try {
				client.stop();
			} catch (Exception e) {
			}
		}
	}

}
