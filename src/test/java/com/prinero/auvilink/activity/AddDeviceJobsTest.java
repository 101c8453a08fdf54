package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DBCenter;
import com.prinero.auvilink.network.DrawerManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import standin.push.PushServer;

/** Every way to add a camera, through the screens, against the camera, cloud and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddDeviceJobsTest {
	/**
	 * Incremented after use in phone(): the first number is "1380000" + 2000, that is 13800002000,
	 * then 13800002001.
	 */
	private static int accounts;
	/** The push server the cloud names as the devices' own (device_pushserver_ip). */
	private static PushServer devicePush;

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void up() throws Exception {
		AppDriver.startStandIns();
		devicePush = new PushServer("127.0.0.2", 9966, 9999);
		devicePush.start();
		AppDriver.cloud.devicePushHost = "127.0.0.2";
	}

	@After
	public void closeScreens() {
		app.closeAll();
	}

	@AfterClass
	public static void down() {
		// The class's own push server stops before the shared servers.
		devicePush.stop();
		AppDriver.stopStandIns();
	}

	private static String phone() {
		return "1380000" + (2000 + accounts++);
	}

	/** Another account takes the device (unless one holds it already); the holder's user id. */
	private static String boundElsewhere(String uid) throws IOException {
		String other = AppDriver.account(phone());
		Matcher m = Pattern.compile("\"user_id\":\"?(\\d+)").matcher(AppDriver.cloud("try_add_device", "user_id", other,
				"user_pass", AppDriver.PASSWORD, "device_id", uid, "device_name", "Old", "device_type", "0"));
		return m.find() ? m.group(1) : other;
	}

	/** A new account logs in on the login screen: its device list. */
	private void logIn() throws IOException {
		String name = phone();
		AppDriver.account(name);
		app.logIn(name);
	}

	private void toast(int text) {
		assertEquals(context.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the app's clock run a second at a time until the condition holds (the flows' timers). */
	private boolean until(BooleanSupplier condition) {
		return app.waitFor(() -> {
			idle(1);
			return condition.getAsBoolean();
		});
	}

	/**
	 * Holds only while the latest alert is showing with that message; String.valueOf turns a null
	 * message into "null", which never matches.
	 */
	private BooleanSupplier dialog(int message) {
		return () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && context.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
		};
	}

	/**
	 * Confirms the latest alert, then waits once so the app acts on the click before the test goes
	 * on.
	 */
	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> true);
	}

	/** 105 to the former owner's push server, 107 to the device's own. */
	private void noticesSent(String owner, String uid) {
		assertTrue(app.waitFor(() -> AppDriver.push.notices.contains("105 " + owner)));
		assertTrue(app.waitFor(() -> devicePush.notices.contains("107 " + uid)));
	}

	/** AddSuccessActivity's button closes every add screen: the device list shows the camera. */
	private void listedAfterSuccess(String name) {
		app.waitFor(AddSuccessActivity.class);
		app.click(R.id.btn_commit);
		DeviceListActivity list = (DeviceListActivity) app.current();
		assertTrue(app.waitFor(() -> IntStream.range(0, list.adapter.getCount())
				.anyMatch(i -> name.equals(list.adapter.getDevice(i).strCameraName))));
	}

	/** A logged-in user's add: the camera/door-bell choice, then sound or guided. */
	private void loggedInAdds(int type, int way) throws IOException {
		logIn();
		app.click(R.id.add_device);
		app.click(type);
		app.waitFor(AddCheckTypeActivity.class);
		app.click(way);
	}

	/** A visitor: the device list without an account, its add screen, the camera/door-bell choice. */
	private void visitorAdds(int way) {
		app.start(LoginActivity.class, null);
		app.click(R.id.login_visitor);
		app.waitFor(DeviceListActivity.class);
		app.click(R.id.add_device);
		app.waitFor(AddDeviceActivity.class);
		app.click(way);
		app.click(R.id.add_camera);
	}

	@Test
	public void configAddTakesTheCameraThatAnsweredSmartConfig() throws Exception {
		// The device is taken by another account first, so the add is a take-over that must notify
		// the former owner.
		String owner = boundElsewhere(AppDriver.BELL);
		logIn();
		AppDriver.wifi("Home");
		app.start(AddConfigActivity.class, new Intent(context, AddConfigActivity.class).putExtra("mLastSsid", "Home"));
		app.type(R.id.edit_device_wifipsw, "secret2");
		AppDriver.camera.smartConfig(AppDriver.BELL);
		app.click(R.id.btn_commit);
		assertTrue(app.waitFor(dialog(R.string.tips_add_device_confirm)));
		// The camera received the Wi-Fi name and password typed on the screen and the phone's time
		// zone, before the user confirmed.
		assertEquals("Home secret2 UTC", AppDriver.camera.settings(AppDriver.BELL));
		ok();
		assertTrue(app.waitFor(() -> AppDriver.push.notices.contains("105 " + owner)));
		listedAfterSuccess("My Camera");
	}

	@Test
	public void configAddHearsTheCameraAfterTheSoundScreenAndAnEarlierTry() throws Exception {
		AppDriver.wifi("Home");
		loggedInAdds(R.id.add_camera, R.id.ll_add_voice);
		app.click(R.id.btn_commit);
		app.waitFor(AddByVoiceActivity2.class);
		// Leaving the sound screen must restore the phone's audio: normal mode and speaker off.
		app.back();
		// the sound screen gave the phone's audio back
		AudioManager audio = context.getSystemService(AudioManager.class);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		Intent config = new Intent(context, AddConfigActivity.class).putExtra("mLastSsid", "Home");
		app.start(AddConfigActivity.class, config);
		// A config screen left before any camera answered must not stop the later try from
		// reaching the confirm dialog.
		app.back();
		boundElsewhere(AppDriver.CAMERA);
		app.start(AddConfigActivity.class, config);
		app.type(R.id.edit_device_wifipsw, "cfg2");
		AppDriver.camera.smartConfig(AppDriver.CAMERA);
		app.click(R.id.btn_commit);
		assertTrue(app.waitFor(dialog(R.string.tips_add_device_confirm)));
	}

	@Test
	public void guidedAddSetsUpTheCameraOnItsAccessPoint() throws Exception {
		// The default time zone is JVM-wide, so it is restored in finally for the other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			AppDriver.wifi("Home", "Home", "AUVI_CAM");
			loggedInAdds(R.id.add_bell, R.id.ll_add_guide);
			// step 1 sees the camera's access point and goes on by itself; the phone joins it
			app.waitFor(AddGuideActivity2.class);
			AppDriver.wifi("AUVI_CAM");
			assertTrue(app.waitFor(() -> app.current().findViewById(R.id.ll_guide_device).getVisibility() == View.VISIBLE));
			// The uid the guided screen found is then bound to another account, so finishing this
			// add takes it over.
			String uid = app.text(R.id.tv_guide_uid);
			String owner = boundElsewhere(uid);
			app.click(R.id.ll_guide_device);
			app.waitFor(AddGuideActivity3.class);
			app.type(R.id.edit_device_wifiname, "Home");
			app.type(R.id.edit_device_wifipsw, "guided1");
			app.click(R.id.btn_commit);
			// logged in with "admin": the time zone, 8 s later the home Wi-Fi
			assertTrue(until(() -> AppDriver.camera.settings(uid).equals("Home guided1 Asia/Tokyo")));
			assertTrue(until(dialog(R.string.tips_add_device_confirm)));
			ok();
			noticesSent(owner, uid);
			listedAfterSuccess("Door Bell");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The receiver registered by the last guided step must be gone once the screen is left.
	 */
	@Test
	public void guidedLastStepLeftKeepsNoReceiver() {
		app.start(LoginActivity.class, null);
		app.start(AddGuideActivity3.class, new Intent(context, AddGuideActivity3.class)
				.putExtra("deviceUid", AppDriver.CAMERA).putExtra("mLastSsid", "Home"));
		app.back();
		assertTrue(shadowOf((Application) context).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof AddGuideActivity3StateReceiver));
	}

	@Test
	public void guideWifiListJoinsTheCameraAccessPoint() {
		AppDriver.wifi("Home", "Home", "AUVI_CAM", "auvi");
		AddGuideWifiActivity guide = app.start(AddGuideWifiActivity.class, null);
		ListView list = guide.findViewById(R.id.wifi_list);
		// Only one of the scanned networks is offered.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The guided step receives the network the phone was on before, "Home", as mLastSsid.
		assertEquals("Home", app.waitFor(AddGuideActivity2.class).getIntent().getStringExtra("mLastSsid"));
		// WifiConfiguration stores SSID and passphrase in double quotes, hence the quoted forms
		// compared.
		assertTrue(context.getSystemService(WifiManager.class).getConfiguredNetworks().stream()
				.anyMatch(c -> c.SSID.equals("\"AUVI_CAM\"") && c.preSharedKey.equals("\"12345678\"")));
	}

	@Test
	public void nearbyListHandsTheCameraToTheAddScreen() {
		visitorAdds(R.id.add_location);
		AddNearbyActivity nearby = app.waitFor(AddNearbyActivity.class);
		// four scans; each camera listed once
		idle(4);
		assertTrue(app.waitFor(() -> nearby.devices.size() == 2));
		// Finds which row holds AppDriver.CAMERA, because the scan order is not fixed.
		int i = nearby.devices.get(0).getDeviceUid().equals(AppDriver.CAMERA) ? 0 : 1;
		ListView list = nearby.findViewById(R.id.nearby_device_list);
		list.performItemClick(null, i, i);
		app.waitFor(AddDeviceNormalActivity.class);
		assertEquals(AppDriver.CAMERA, app.text(R.id.edit_device_uid));
	}

	@Test
	public void soundAddCountdownRunsOutToTheGuidedWay() throws Exception {
		AppDriver.wifi("Home");
		loggedInAdds(R.id.add_bell, R.id.ll_add_voice);
		app.click(R.id.btn_commit);
		AddByVoiceActivity2 voice = app.waitFor(AddByVoiceActivity2.class);
		assertEquals("Door Bell", app.text(R.id.edit_device_name));
		app.type(R.id.edit_device_wifipsw, "secret");
		app.click(R.id.btn_commit);
		// Sending the sound starts a 45-second wait: the button shows the waiting text with
		// "(45s)" and is disabled.
		assertEquals(context.getString(R.string.waiting) + "(45s)", app.text(R.id.btn_commit));
		assertFalse(voice.commitButton.isEnabled());
		// the back key while it waits asks first and the screen stays; Cancel counts on
		app.backKey();
		// The back key during the wait asks with tips_adding_device; Cancel leaves the screen open
		// and the wait running.
		assertTrue(dialog(R.string.tips_adding_device).getAsBoolean());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(voice.isFinishing());
		// the Wi-Fi name sent is logged, not its password
		assertTrue(app.waitFor(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.startsWith("Home"))));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg != null && l.msg.contains("secret")));
		// Running out the 45 seconds with no camera answering brings the button back and offers
		// the guided way.
		idle(45);
		// no camera answered: the button again, and the guided way offered
		assertEquals(context.getString(R.string.btn_hear_chime), app.text(R.id.btn_commit));
		assertTrue(voice.commitButton.isEnabled());
		assertTrue(dialog(R.string.tips_check_add_type).getAsBoolean());
		ok();
		app.waitFor(AddGuideWifiActivity2.class);
		app.click(R.id.btn_commit);
		// The guided Wi-Fi step refuses to go on with tip_connect_wifi until the phone is on the
		// door-bell's network.
		toast(R.string.tip_connect_wifi);
		AppDriver.wifi("AUVI_BELL");
		app.click(R.id.btn_commit);
		assertEquals("Home", app.waitFor(AddGuideActivity2.class).getIntent().getStringExtra("mLastSsid"));
	}

	@Test
	public void soundAddTakesOverACameraBoundToAnotherAccount() throws Exception {
		String owner = boundElsewhere(AppDriver.CAMERA);
		AppDriver.wifi("Home");
		loggedInAdds(R.id.add_camera, R.id.ll_add_voice);
		app.click(R.id.btn_commit);
		AddByVoiceActivity2 voice = app.waitFor(AddByVoiceActivity2.class);
		app.click(R.id.btn_commit);
		toast(R.string.enter_wifi_psw);
		app.type(R.id.edit_device_wifipsw, "secret");
		// A Wi-Fi name other than the phone's current one ("Office" while on "Home") is refused
		// with a toast; "Home" then goes through.
		app.type(R.id.edit_device_wifiname, "Office");
		app.click(R.id.btn_commit);
		assertEquals("当前手机wifi与输入wifi必须一致", ShadowToast.getTextOfLatestToast());
		app.type(R.id.edit_device_wifiname, "Home");
		app.click(R.id.btn_commit);
		// the user leaves the app while the sound plays and comes back; then the camera answers
		app.leaveAndReturn();
		// The camera answers with the configId the sound screen used, after the app has been left
		// and returned to.
		AppDriver.camera.join(AppDriver.CAMERA, voice.configId);
		assertTrue(app.waitFor(dialog(R.string.tips_add_device_confirm)));
		ok();
		noticesSent(owner, AppDriver.CAMERA);
		listedAfterSuccess("My Camera");
	}

	@Test
	public void visitorAddsByHandStoredLocally() throws Exception {
		// The manual form checks in order: no uid, a rejected uid, no password, no name, then a
		// wrong password refused only after the camera answers, and finally "admin" accepted.
		visitorAdds(R.id.add_nomal);
		app.waitFor(AddDeviceNormalActivity.class);
		app.click(R.id.btn_commit);
		toast(R.string.hind_enter_uid);
		app.type(R.id.edit_device_uid, "AUVI00000001");
		app.click(R.id.btn_commit);
		toast(R.string.device_uid_limit);
		app.type(R.id.edit_device_uid, AppDriver.CAMERA);
		app.click(R.id.btn_commit);
		toast(R.string.enter_device_psw);
		app.type(R.id.edit_device_psw, "wrong");
		app.click(R.id.btn_commit);
		toast(R.string.hint_enter_device_name);
		// a wrong camera password is refused once the camera has answered
		app.type(R.id.edit_device_name, "Hall");
		app.click(R.id.btn_commit);
		assertTrue(app.waitFor(() -> context.getString(R.string.psw_error).equals(ShadowToast.getTextOfLatestToast())));
		app.type(R.id.edit_device_psw, "admin");
		app.click(R.id.btn_commit);
		listedAfterSuccess("Hall");
		// A visitor's device is stored in the local "localdevice" database with the admin role and
		// the typed password.
		DBCenter.LocalDevice stored = DbUtils.create(context, "localdevice").findAll(DBCenter.LocalDevice.class).get(0);
		assertEquals(AppDriver.CAMERA + " Hall admin admin", stored.uid + " " + stored.name + " " + stored.role + " " + stored.password);
	}

	@Test
	public void wifiTestScreenOpensTheVideoOfItsAccessPointCamera() {
		AppDriver.wifi("Home", "Home", "AUVI00000001", "AUVI88888888", "AUVI1");
		TestWifiActivity test = app.start(TestWifiActivity.class, null);
		ListView list = test.findViewById(R.id.listView);
		// Of the four scanned names only two are offered.
		assertEquals(2, list.getAdapter().getCount());
		// i is the row for AUVI88888888 whichever order scanResults has; the other row is tried
		// first and refused with a toast.
		int i = test.scanResults.get(0).SSID.equals("AUVI88888888") ? 0 : 1;
		list.performItemClick(null, 1 - i, 1 - i);
		assertEquals("请选择正确的设备对应wifi", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, i, i);
		assertTrue(CameraManager.findCamera("88888888") != null);
		// The video screen opens three seconds after the camera is found, on channel 0 with id
		// 88888888.
		idle(3);
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		assertEquals("88888888", DrawerManager.getInstance().getChannelId(0));
	}
}
