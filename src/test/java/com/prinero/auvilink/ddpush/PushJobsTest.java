/*
 * Tests OnlineService, the push client, together with the receivers around it, against the push,
 * camera and cloud servers. logIn goes through the login screen, takes the service start the
 * device list requested, and runs it with a ServiceController. It then waits until the push server
 * can reach the phone. Receivers are fired by sending broadcasts or firing PendingIntents; their
 * service starts are handed to the same controller by command(). Results are read from the xUtils
 * "event" and "eventNum" databases, from shadow notifications and toasts, and from an EventBus
 * subscriber that keeps the last DeviceEvent of each type. Two accounts are used: one holding the
 * camera and the door bell, and a second that owns the device it shares.
 */
package com.prinero.auvilink.ddpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.activity.BellCallActivity;
import com.prinero.auvilink.activity.DeviceListActivity;
import com.prinero.auvilink.activity.EventListActivity;
import com.prinero.auvilink.activity.LoginActivity;
import com.prinero.auvilink.activity.VideoPlayActivity;
import com.prinero.auvilink.activity.WelcomeActivity;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.boardcast.BroadcastListener;
import com.prinero.auvilink.common.util.ActivityLauncher;
import com.prinero.auvilink.common.util.AppUtil;
import com.prinero.auvilink.ddpush.receiver.NotificationReceiver;
import com.prinero.auvilink.ddpush.service.OnlineService;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.utils.DeviceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;
import standin.push.PushServer;

/** Issue 12: OnlineService and its receivers against the push, camera and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * The first account logs in and receives events; the second owns SHARED and shares or unshares
	 * it with the first.
	 */
	private static final String NAME = "13700000001", FRIEND = "13700000002";
	/**
	 * SHARED is 16 characters, the device-id length the notice packet reserves.
	 */
	private static final String CAMERA = AppDriver.CAMERA, BELL = AppDriver.BELL, SHARED = "AUVI000000000003";
	private static String userId, friendId;

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final PreferenceStore prefs = PreferenceStore.getInstance(ctx);
	private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
	private final AppDriver app = new AppDriver();
	/**
	 * The subscriber instance; it is registered in logIn or in the broadcast test and unregistered
	 * after each test.
	 */
	private final Events seen = new Events();
	/**
	 * Stays null in tests that never log in; stopService checks it before destroying.
	 */
	private ServiceController<OnlineService> service;

	/** Records the last DeviceEvent of each type posted on the EventBus. */
	public static class Events {
		/**
		 * onEvent may run on whatever thread posts, while the test reads on the main thread, so a
		 * concurrent map is used.
		 */
		final Map<String, Bundle> last = new ConcurrentHashMap<>();

		public void onEvent(DeviceEvent e) {
			// A null extras is stored as an empty Bundle, because ConcurrentHashMap rejects null
			// values.
			last.put(e.getType(), e.getExtras() == null ? new Bundle() : e.getExtras());
		}

		String deviceId(String type) {
			// Null when that type has not been posted yet.
			return last.containsKey(type) ? last.get(type).getString("deviceId") : null;
		}
	}

	@BeforeClass
	public static void startStandIns() throws Exception {
		AppDriver.startStandIns();
		userId = AppDriver.account(NAME, CAMERA, BELL);
		friendId = AppDriver.account(FRIEND, SHARED);
	}

	@AfterClass
	public static void stopStandIns() {
		AppDriver.stopStandIns();
	}

	@After
	public void stopService() {
		// Unregistering keeps this test's subscriber from receiving events in later tests.
		EventBus.getDefault().unregister(seen);
		app.closeAll();
		// Destroying the service stops its clients, alarm and foreground state before the next
		// test.
		if (service != null)
			service.destroy();
	}

	/** A notice to the push stand-in about a device and this account, as the sharing screens send it (103, 104, 105). */
	private static void notice(int cmd, String device) throws Exception {
		// The notice goes over TCP to the push server on port 9999.
		try (Socket s = new Socket("127.0.0.1", 9999)) {
			// 37 bytes are 3 header bytes, the user id padded to 16 with leading zeros (e.g. "42"
			// becomes "0000000000000042"), a short 16 and the 16-byte device id. A longer device
			// id would overflow the buffer.
			s.getOutputStream().write(ByteBuffer.allocate(37).put((byte) 1).put((byte) 2).put((byte) cmd)
					.put(String.format("%16s", userId).replace(' ', '0').getBytes()).putShort((short) 16).put(device.getBytes()).array());
		}
	}

	/** Logs in through the login screen; the device list starts the push service, whose client then registers. */
	private DeviceListActivity logIn() {
		// Drains started-service intents until the one for OnlineService, since the list may start
		// others first.
		DeviceListActivity list = app.logIn(NAME);
		Intent started;
		do
			started = shadowOf((Application) ctx).getNextStartedService();
		while (!started.getComponent().getClassName().equals(OnlineService.class.getName()));
		// Robolectric only records startService calls, so the service is built with that intent
		// and given its first start command, with start id 1.
		service = Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);
		byte[] phone = AppUtil.toDeviceIdBytes(DeviceUtils.getClientId(prefs, ctx));
		// The push server can reach the phone for the camera only once the service's client has
		// registered with this phone's id.
		assertTrue(app.waitFor(() -> AppDriver.push.reaches(phone, CAMERA)));
		// Registered only after login, so the seen events come from this test's pushes.
		EventBus.getDefault().register(seen);
		return list;
	}

	/** The command a receiver started the service with, handed to the service. */
	private String command() {
		// Idling the main looper runs pending receivers, which start the service again with a
		// command.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf((Application) ctx).getNextStartedService();
		// Delivers that intent to the same running service with start id 2, and returns the
		// command it carried.
		service.withIntent(i).startCommand(0, 2);
		return i.getStringExtra("CMD");
	}

	private List<EventBean> events(String device) {
		try {
			// Events are stored in the "event" database, one row per stored event, and are
			// filtered by device.
			return DbUtils.create(ctx, "event").findAll(Selector.from(EventBean.class).where("deviceId", "=", device));
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	private int eventNum(String device) {
		try {
			EventNumBean n = DbUtils.create(ctx, "eventNum").findFirst(Selector.from(EventNumBean.class).where("deviceId", "=", device));
			// No row for the device counts as zero.
			return n == null ? 0 : n.getEventNum();
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	/** Events are told apart by the phone's second of arrival: the next one comes a second later. */
	private void nextSecond() {
		long s = System.currentTimeMillis() / 1000;
		// Waits for the wall-clock second to change, so the next event cannot be taken as a
		// duplicate of the last.
		app.waitFor(() -> System.currentTimeMillis() / 1000 > s);
	}

	@Test
	public void serviceWakesOnItsAlarmAndRebuildsItsClients() throws Exception {
		logIn();
		// the service runs in the foreground, its notification (in a channel) opening the login screen
		Notification own = shadowOf(service.get()).getLastForegroundNotification();
		// The foreground notification's content intent must open the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(own.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(nm.getNotificationChannel(own.getChannelId()));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A repeating wake-up alarm every 5 minutes, i.e. 300000 ms.
		assertEquals(5 * 60 * 1000, alarm.interval);
		// The latest wake lock is the one the service takes for its work.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// the alarm goes off: TickAlarmReceiver gives the service TICK, which holds the CPU awake
		alarm.operation.send();
		assertEquals("TICK", command());
		assertEquals(1, shadowOf(lock).getTimesHeld()); // (a heartbeat round may already have let it go)
		// "com.auvilink.resetclient": a new client sends its heartbeat, then lets the phone sleep
		ctx.sendBroadcast(new Intent("com.auvilink.resetclient"));
		// The new client's heartbeat round ends by releasing the wake lock.
		assertTrue(app.waitFor(() -> !lock.isHeld()));
		// a network change: ConnectivityAlarmReceiver gives the service RESET (awake, clients rebuilt)
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("RESET", command());
		// The network change takes the lock a second time.
		assertEquals(2, shadowOf(lock).getTimesHeld());
		assertTrue(app.waitFor(() -> !lock.isHeld()));
	}

	@Test
	public void cameraEventsAreStoredCountedAndNotified() throws Exception {
		DeviceListActivity list = logIn();
		AppDriver.camera.event(CAMERA, 3); // motion
		assertTrue(app.waitFor(() -> shadowOf(nm).getNotification(19) != null));
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(19).getChannelId())); // Android 8+ shows it
		// The stored event's title is the motion-sensor text.
		assertEquals(ctx.getString(R.string.tv_move_senser), events(CAMERA).get(0).getEventTittle());
		assertEquals(1, eventNum(CAMERA));
		// The count also reaches the list's tile, not just the database.
		assertEquals(1, list.findDevice(CAMERA).getEventNums());
		// The door bell's event comes a second later, so it is kept apart from the camera's.
		nextSecond();
		AppDriver.camera.event(BELL, 2); // low battery
		assertTrue(app.waitFor(() -> shadowOf(nm).getNotification(18) != null));
		assertEquals(1, events(BELL).size());
		// with notifications off an event is stored but neither shown nor counted
		prefs.setNotificationEnabled(false);
		nextSecond();
		AppDriver.camera.event(CAMERA, 4); // body sensor
		// The event is still stored; only the notification and the count are skipped.
		assertTrue(app.waitFor(() -> events(CAMERA).size() == 2));
		assertNull(shadowOf(nm).getNotification(20));
		// The count stays at 1 from the first event.
		assertEquals(1, eventNum(CAMERA));
		// the older notification still opens its own device's event list
		shadowOf(nm).getNotification(19).contentIntent.send();
		assertEquals(CAMERA, app.waitFor(EventListActivity.class).getIntent().getStringExtra("deviceId"));
	}

	@Test
	public void duplicateEventIsStoredOnce() throws Exception {
		logIn();
		// Waits for the first 200 ms of a second, so both sends arrive within the same second of
		// the phone's clock.
		app.waitFor(() -> System.currentTimeMillis() % 1000 < 200);
		long now = System.currentTimeMillis() / 1000;
		PushServer.cameraEvent("127.0.0.1", 9999, CAMERA, 3, now);
		PushServer.cameraEvent("127.0.0.1", 9999, CAMERA, 3, now);
		assertTrue(app.waitFor(() -> eventNum(CAMERA) == 2));
		// Both copies are counted, but the second is not stored again.
		assertEquals(1, events(CAMERA).size());
	}

	@Test
	public void doorBellPressWithinThreeMinutesOpensTheCall() throws Exception {
		logIn();
		ShadowTelephonyManager phoneState = shadowOf(ctx.getSystemService(TelephonyManager.class));
		// A ringing phone makes a door-bell press show a toast only.
		phoneState.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// while the phone rings a press is only told: not for a press whose own time is 200 s old
		int toasts = ShadowToast.shownToastCount();
		// Stamped 200 s in the past, which is beyond three minutes: it is stored but raises no
		// toast.
		PushServer.cameraEvent("127.0.0.1", 9999, BELL, 1, System.currentTimeMillis() / 1000 - 200);
		assertTrue(app.waitFor(() -> events(BELL).size() == 1));
		AppDriver.camera.event(BELL, 1);
		assertTrue(app.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		// Exactly one new toast proves the old press added none.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(ctx.getString(R.string.visitor_content1), ShadowToast.getTextOfLatestToast());
		phoneState.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Back to idle, and a second later, so this press is not taken as the one before.
		nextSecond();
		AppDriver.camera.event(BELL, 1);
		// A fresh press with the phone idle opens the call screen for the door bell.
		BellCallActivity call = app.waitFor(BellCallActivity.class);
		assertEquals(BELL, ((DeviceInfo) call.getIntent().getSerializableExtra("deviceInfo")).getStrUUID());
		assertEquals(BELL, events(BELL).get(0).getDeviceId());
	}

	@Test
	public void sharePushesRefreshTheListAndClosePlayback() throws Exception {
		DeviceListActivity list = logIn();
		// The friend shares SHARED with this account on the cloud before the notice tells the
		// phone.
		AppDriver.cloud("share_device", "user_id", friendId, "user_pass", AppDriver.PASSWORD, "device_id", SHARED, "target", NAME);
		// Command 103 is the share notice; the list reloads and gains the device.
		notice(103, SHARED);
		assertTrue(app.waitFor(() -> list.findDevice(SHARED) != null));
		assertEquals(ctx.getString(R.string.get_share), ShadowToast.getTextOfLatestToast());
		assertEquals(SHARED, seen.deviceId("com.auvilink.sharetoyou"));
		// 0x67 is 103, the notice's command; 0x68 and 0x69 likewise match 104 and 105 below.
		assertNotNull(shadowOf(nm).getNotification(0x67));
		// the camera being watched is bound by another account: its playback screen closes
		app.start(VideoPlayActivity.class, new Intent(ctx, VideoPlayActivity.class).putExtra("deviceInfo", list.findDevice(CAMERA)));
		notice(105, CAMERA);
		// Closing playback returns to the device list as the current screen.
		assertTrue(app.waitFor(() -> app.current() == list));
		assertEquals(CAMERA, seen.deviceId("com.auvilink.play.addyourdevice"));
		assertNotNull(shadowOf(nm).getNotification(0x69));
		AppDriver.cloud("unshare_device", "user_id", friendId, "user_pass", AppDriver.PASSWORD, "device_id", SHARED, "sharee_id", userId);
		// After the cloud unshare, the 104 notice removes the device from the list.
		notice(104, SHARED);
		assertTrue(app.waitFor(() -> list.findDevice(SHARED) == null));
		assertEquals(ctx.getString(R.string.cancel_share), ShadowToast.getTextOfLatestToast());
		assertEquals(SHARED, seen.deviceId("com.auvilink.devicelist.unshare"));
		assertNotNull(shadowOf(nm).getNotification(0x68));
	}

	@Test
	public void eventListOpensWithTheAppRunningOrNot() {
		// An explicit broadcast to NotificationReceiver, as a notification's intent sends it.
		ctx.sendBroadcast(new Intent(ctx, NotificationReceiver.class).putExtra("deviceId", CAMERA));
		shadowOf(Looper.getMainLooper()).idle();
		Intent events = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
		assertEquals(CAMERA, events.getStringExtra("deviceId"));
		// Two activities start, in order: the event list for the device, then the welcome screen.
		assertEquals(WelcomeActivity.class.getName(), shadowOf((Application) ctx).getNextStartedActivity().getComponent().getClassName());
		// the app's process is not running: the app is started with the device
		shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
		ActivityLauncher.openEventList(ctx, BELL);
		Intent launch = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		// The welcome screen carries the device id so the app can go on to that device.
		assertEquals(BELL, launch.getStringExtra("deviceId"));
	}

	@Test
	public void cameraAnnouncementIsPostedAsWifiBoardcast() throws Exception {
		// This test does not log in, so the subscriber is registered here.
		EventBus.getDefault().register(seen);
		BroadcastListener listener = new BroadcastListener();
		listener.start();
		try (DatagramSocket camera = new DatagramSocket()) {
			// 31 bytes, little-endian: 5 zero bytes, the 16-byte id, a zero byte, port 6001 as a
			// short, a zero byte and the 6-byte config id.
			byte[] a = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN).put(new byte[5]).put(CAMERA.getBytes())
					.put((byte) 0).putShort((short) 6001).put((byte) 0).put("a1b2c3".getBytes()).array();
			// Sent over loopback to port 6001, where the listener reads.
			camera.send(new DatagramPacket(a, a.length, InetAddress.getLoopbackAddress(), 6001));
			assertTrue(app.waitFor(() -> seen.last.containsKey("wifi.boardcast")));
		} finally {
			// Stops the listener in finally, so its thread ends even if the wait fails.
			listener.requestStop(true);
		}
		Bundle b = seen.last.get("wifi.boardcast");
		assertEquals(CAMERA, b.getString("deviceId"));
		// The port comes back as a short in the event's extras.
		assertEquals(6001, b.getShort("port"));
		assertEquals("a1b2c3", b.getString("configid"));
	}
}
