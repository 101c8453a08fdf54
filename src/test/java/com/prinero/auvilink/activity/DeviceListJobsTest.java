package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;

import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.ddpush.service.OnlineService;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DBCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The device list's jobs against the cloud, camera and push stand-ins, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
	/**
	 * UNKNOWN is given to an account like the others, but the tests expect it to stay at status 0
	 * with the unconnected icon.
	 */
	static final String CAMERA = AppDriver.CAMERA, BELL = AppDriver.BELL, UNKNOWN = "AUVI000000000009";
	private static int accounts;
	final Context context = RuntimeEnvironment.getApplication();
	final AppDriver app = new AppDriver();
	/**
	 * Built by login() only for the first service start requested within a test, and destroyed in
	 * closeApp.
	 */
	private ServiceController<OnlineService> service;

	@BeforeClass
	public static void startStandIns() throws Exception {
		AppDriver.startStandIns();
	}

	@AfterClass
	public static void stopStandIns() {
		AppDriver.stopStandIns();
	}

	@After
	public void closeApp() {
		app.closeAll();
		if (service != null)
			service.destroy();
	}

	/** A new account owning the given devices: {name, user id}. */
	String[] account(String... devices) throws IOException {
		// The name is "1390000" plus the count padded to four digits, so the third account is
		// "13900000003".
		String name = String.format("1390000%04d", ++accounts);
		return new String[] {name, AppDriver.account(name, devices)};
	}

	/** A cloud request of the account; errcode 0 asserted. */
	JSONObject cloud(String action, String[] account, String... fields) throws IOException {
		// Appends the account's credentials after the caller's key/value pairs. For example,
		// cloud("device_password", owner, "device_id", CAMERA, "device_pass", "wrong") sends those
		// six strings, then "user_id", id, "user_pass", password: ten in all.
		String[] all = Arrays.copyOf(fields, fields.length + 4);
		System.arraycopy(new String[] {"user_id", account[1], "user_pass", AppDriver.PASSWORD}, 0, all, fields.length, 4);
		JSONObject reply = JSON.parseObject(AppDriver.cloud(action, all));
		// Every helper request fails the test here on a nonzero errcode, so a test that uses
		// cloud() to set something up cannot go on after a silent failure.
		assertEquals(0, reply.getIntValue("errcode"));
		return reply;
	}

	int devices(String[] account) throws IOException {
		// Counts what the cloud lists for the account, independent of what the app's screen shows.
		return cloud("device_list", account).getJSONArray("device_list").size();
	}

	/** Logs in on the login screen; the device list it opens, loaded (the push service it starts runs). */
	DeviceListActivity login(String[] account, int devices) {
		DeviceListActivity list = app.logIn(account[0]);
		// Reading the next started service consumes it from the shadow's queue, so a second login
		// in the same test finds null or a later request.
		Intent started = shadowOf((Application) context).getNextStartedService();
		// When a test logs in twice (friend, then owner), only the first login builds the service;
		// the second login uses the same running one.
		if (started != null && service == null)
			service = Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);
		// Waits for the expected count and, when it is nonzero, for the first device's tile to be
		// laid out, so that tile() finds views straight after login returns.
		assertTrue(app.waitFor(() -> list.adapter.getCount() == devices && (devices == 0 || tile(list.adapter.getUuid(0)) != null)));
		return list;
	}

	View tile(String uid) {
		GridView grid = (GridView) app.current().findViewById(R.id.list_device);
		int i = ((DeviceListActivity) app.current()).indexOfDevice(uid);
		// The grid holds children only for visible rows, so the adapter index is offset by the
		// first visible position; a device missing from the list gives null.
		return i < 0 ? null : grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	String tileText(String uid, int id) {
		View t = tile(uid);
		// A missing tile and a hidden field both read as "", so assertEquals("", …) accepts either
		// a hidden field or an empty one.
		return t == null || t.findViewById(id).getVisibility() != View.VISIBLE ? ""
				: ((TextView) t.findViewById(id)).getText().toString();
	}

	int status(String uid) {
		DeviceInfo d = ((DeviceListActivity) app.current()).findDevice(uid);
		// -1 marks a device that is not in the list, which keeps it apart from a real status such
		// as 0 or 1.
		return d == null ? -1 : d.status;
	}

	/** The state icon on the device's tile. */
	int icon(String uid) {
		View t = tile(uid);
		// Compares the resource the background drawable was created from, so a test can check for
		// a specific selector; 0 when the tile is missing.
		return t == null ? 0 : shadowOf(t.findViewById(R.id.img_device_state).getBackground()).getCreatedFromResId();
	}

	/** Taps the view; the screen the app asks for (not opened). */
	Intent tapOpens(View v) {
		v.performClick();
		// Runs the work the click posted to the main looper before the test reads which activity
		// was requested.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the tap opens no screen, for example when it shows a toast or a dialog
		// instead.
		return shadowOf(app.current()).getNextStartedActivity();
	}

	/** Opens the device's "more" panel (closing one left open) and taps one of its items. */
	Intent more(String uid, int item) {
		// A panel left open by an earlier more() call is closed first through the blur layer,
		// before the next tile's button is tapped.
		if (((DeviceListActivity) app.current()).blurLayout.getVisibility() == View.VISIBLE)
			app.click(R.id.ll_blur);
		tile(uid).findViewById(R.id.more).performClick();
		return tapOpens(app.current().findViewById(item));
	}

	void confirm() {
		// Presses the positive button of the most recent alert dialog; callers use it right after
		// a tap that asks for confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	boolean toastIs(int text) {
		return context.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** A snapshot of the device (7 px wide) saved the way the bell screen saves one. */
	void snapshot(String uid) throws Exception {
		// The file is named by the device id in the cache directory, and its path is recorded in
		// the "lastimg" database.
		File file = new File(context.getCacheDir(), uid);
		// The 7-pixel width is the marker that showsSnapshot looks for, telling this image apart
		// from any default picture.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
		HttpDeviceImageBean saved = new HttpDeviceImageBean();
		saved.setDeviceId(uid);
		saved.setImageUrl(file.getPath());
		DbUtils.create(context, "lastimg").save(saved);
	}

	boolean showsSnapshot(View tile) {
		Drawable d = tile == null ? null : ((ImageView) tile.findViewById(R.id.img_default)).getDrawable();
		// A width of exactly 7 proves that the tile displays the saved snapshot rather than a
		// placeholder bitmap.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
	}

	@Test
	public void listShowsTheCamerasStateAndEventsAndRegistersThemForPush() throws Exception {
		// Saved before login so the list finds the snapshot when it first loads.
		snapshot(CAMERA);
		DeviceListActivity list = login(account(CAMERA, BELL), 2);
		assertEquals("Cam", tileText(CAMERA, R.id.title));
		assertTrue(app.waitFor(() -> showsSnapshot(tile(CAMERA))));
		// the camera comes online and reports its viewers; the door-bell shows none
		assertTrue(app.waitFor(() -> status(CAMERA) == 1 && tileText(CAMERA, R.id.online_nums).endsWith("1/4")));
		assertEquals("", tileText(BELL, R.id.online_nums));
		// registered with the push server (100), the camera's motion arrives as an unread event
		int[] n = {0};
		assertTrue(app.waitFor(() -> {
			if (n[0]++ % 20 == 0)
				AppDriver.camera.event(CAMERA, 3);
			return !tileText(CAMERA, R.id.event_tips_num).isEmpty();
		}));
		assertEquals(2, list.getDevicelistNum());
		// a pull-down reloads; a new push server set (and only that) resets the push clients
		int resets = resets();
		list.onRefresh();
		assertTrue(app.waitFor(() -> !list.refreshLayout.isRefreshing()));
		assertEquals(resets, resets());
		// Points to the same machine under a different host string, so the next refresh reports a
		// push server that differs from the current one.
		AppDriver.cloud.pushHost = "localhost";
		// The number of "100 " registration notices before the change; registering with the new
		// host must push it higher.
		long follows = AppDriver.push.notices.stream().filter(s -> s.startsWith("100 ")).count();
		try {
			list.onRefresh();
			assertTrue(app.waitFor(() -> resets() == resets + 1));
			// and the phone registers with it (100), as after login
			assertTrue(app.waitFor(() -> AppDriver.push.notices.stream().filter(s -> s.startsWith("100 ")).count() > follows));
		} finally {
			// Restored even on failure, so later tests refresh against the usual host.
			AppDriver.cloud.pushHost = "127.0.0.1";
		}
	}

	private int resets() {
		// Counts every resetclient broadcast sent since the test began, taken from the shadow
		// application's record.
		return (int) shadowOf((Application) context).getBroadcastIntents().stream()
				.filter(i -> "com.auvilink.resetclient".equals(i.getAction())).count();
	}

	@Test
	public void tappingATileOpensWhatItsStateAllows() throws Exception {
		String[] owner = account(CAMERA, BELL, UNKNOWN);
		// The cloud now holds a wrong password for the camera, so the camera's login fails and its
		// tile shows the password error icon.
		cloud("device_password", owner, "device_id", CAMERA, "device_pass", "wrong");
		DeviceListActivity list = login(owner, 3);
		assertTrue(app.waitFor(() -> icon(CAMERA) == R.drawable.selector_errorpsw2 && icon(BELL) == R.drawable.selector_icon_bell2
				&& status(UNKNOWN) == 0 && icon(UNKNOWN) == R.drawable.selector_unconnect2));
		assertEquals(BellCallPlayActivity.class.getName(), tapOpens(tile(BELL).findViewById(R.id.ll_device_state)).getComponent().getClassName());
		// An offline device's tile opens nothing and only shows the offline toast.
		assertNull(tapOpens(tile(UNKNOWN).findViewById(R.id.ll_device_state)));
		assertTrue(toastIs(R.string.Offline));
		// wrong password: the panel takes a new one and the camera logs in with it
		assertNull(tapOpens(tile(CAMERA).findViewById(R.id.ll_device_state)));
		// The new password goes in both fields; child_btn1 submits the panel.
		app.type(R.id.edit_new_psw, "admin");
		app.type(R.id.edit_renew_psw, "admin");
		app.click(R.id.child_btn1);
		assertTrue(app.waitFor(() -> icon(CAMERA) == R.drawable.selector_play2));
		Intent play = tapOpens(tile(CAMERA).findViewById(R.id.ll_device_state));
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		// The play screen gets the whole DeviceInfo as a serializable extra, not just its id.
		assertEquals(CAMERA, ((DeviceInfo) play.getSerializableExtra("deviceInfo")).strUUID);
	}

	@Test
	public void morePanelOpensEachActionAndTheHeaderItsScreens() throws Exception {
		DeviceListActivity list = login(account(CAMERA), 1);
		assertTrue(app.waitFor(() -> status(CAMERA) == 1));
		assertEquals(CAMERA, more(CAMERA, R.id.event_share).getStringExtra("deviceUid"));
		assertEquals(CAMERA, more(CAMERA, R.id.event_check_event).getStringExtra("deviceId"));
		Intent replay = more(CAMERA, R.id.event_history);
		assertEquals(VideoReplayActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("0", replay.getStringExtra("deviceType"));
		assertEquals(EventSettingActivity.class.getName(), more(CAMERA, R.id.event_setting).getComponent().getClassName());
		// Reconnect opens no screen; the next line waits for the panel to close and the camera to
		// come back online.
		assertNull(more(CAMERA, R.id.event_reconnect));
		assertTrue(app.waitFor(() -> list.blurLayout.getVisibility() == View.GONE && status(CAMERA) == 1));
		assertEquals(DeviceLiveListActivity.class.getName(), tapOpens(list.findViewById(R.id.common_header_left)).getComponent().getClassName());
		assertEquals(UserInfoActivity.class.getName(), tapOpens(list.findViewById(R.id.common_header_right)).getComponent().getClassName());
		// back closes an open panel, then sends a logged-in user's list to the background
		tile(CAMERA).findViewById(R.id.more).performClick();
		app.backKey();
		assertEquals(View.GONE, list.blurLayout.getVisibility());
		app.backKey();
		// With no panel open, back keeps the activity alive and only moves its task to the back.
		// This differs from the visitor case, where two presses finish it.
		assertTrue(shadowOf(list).isTaskMovedToBack() && !list.isFinishing());
	}

	@Test
	public void deletingOwnDeviceRevokesItsSharesAndDeletesIt() throws Exception {
		// The friend starts with no devices of its own.
		String[] owner = account(CAMERA), friend = account();
		cloud("share_device", owner, "device_id", CAMERA, "target", friend[0]);
		// Expects one device, because the share made before this login already lists the camera
		// for the friend.
		login(friend, 1); // the friend's phone (this one) registers with the push server
		DeviceListActivity list = login(owner, 1);
		// Delete asks for confirmation and opens no screen.
		assertNull(more(CAMERA, R.id.event_delete));
		confirm();
		// the friend's phone is told (104: "share cancelled"), the cloud forgets the device
		assertTrue(app.waitFor(() -> list.adapter.getCount() == 0 && toastIs(R.string.cancel_share)));
		assertEquals(0, devices(friend));
		// The phone's CameraManager drops the camera as well as the cloud.
		assertNull(CameraManager.findCamera(CAMERA));
	}

	@Test
	public void deletingASharedDeviceLeavesTheOwnersAndTellsThePushServer() throws Exception {
		String[] owner = account(CAMERA), friend = account();
		cloud("share_device", owner, "device_id", CAMERA, "target", friend[0]);
		DeviceListActivity list = login(friend, 1);
		// A shared device's tile title includes the owner's account name.
		assertTrue(tileText(CAMERA, R.id.title).contains(owner[0]));
		// Waits until the push server records the friend as following the camera, so that losing
		// the follow after the delete is meaningful.
		assertTrue(app.waitFor(() -> AppDriver.push.follows(friend[1], CAMERA)));
		more(CAMERA, R.id.event_delete);
		confirm();
		assertTrue(app.waitFor(() -> list.adapter.getCount() == 0 && !AppDriver.push.follows(friend[1], CAMERA)));
		// Only the friend's copy goes; the owner keeps the device.
		assertEquals(1, devices(owner));
	}

	@Test
	public void visitorListsAndDeletesDevicesKeptOnThePhone() {
		// Devices stored on the phone before visitor login; the last argument differs between the
		// bell ("1") and the camera ("0").
		DBCenter.getInstance().addDevice("Door", BELL, "admin", "admin", null, "1");
		DBCenter.getInstance().addDevice("Yard", CAMERA, "admin", "admin", null, "0");
		app.start(LoginActivity.class, null);
		app.click(R.id.login_visitor);
		DeviceListActivity list = app.waitFor(DeviceListActivity.class);
		assertTrue(app.waitFor(() -> list.adapter.getCount() == 2 && tile(CAMERA) != null));
		// A visitor cannot share; the panel stays open, so the next line closes it through the
		// blur layer.
		assertNull(more(CAMERA, R.id.event_share));
		assertTrue(toastIs(R.string.visitor_cannot_share));
		app.click(R.id.ll_blur);
		more(CAMERA, R.id.event_delete);
		confirm();
		assertTrue(app.waitFor(() -> list.adapter.getCount() == 1 && CameraManager.findCamera(CAMERA) == null));
		// the phone's store no longer holds it
		CameraManager.deleteCamera(BELL);
		DBCenter.getInstance().loadDevices();
		assertEquals(1, CameraManager.getCameraCount());
		// twice back to leave
		app.backKey();
		// The first back only warns with a toast; the second finishes the list.
		assertTrue(toastIs(R.string.enter_again_logout));
		assertFalse(list.isFinishing());
		app.backKey();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aNewerAppVersionIsOffered() throws IOException {
		AppDriver.cloud.version = "1000";
		try {
			app.start(DeviceListActivity.class, null);
			assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			// taking it downloads the package and hands it to the installer
			confirm();
			// Waits until the app has killed its own process after handing the package on.
			assertTrue(app.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
			// the package the cloud serves (an .apk is a zip), not an answer in JSON
			byte[] apk = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "update.apk").toPath());
			assertEquals("PK", new String(apk, 0, 2, StandardCharsets.US_ASCII));
		} finally {
			// Restored so other tests that open the list see no update offer.
			AppDriver.cloud.version = "1";
		}
	}

	@Test
	public void aFailedUpdateDownloadClosesItsDialog() {
		String url = AppDriver.cloud.versionUrl;
		AppDriver.cloud.version = "1000";
		AppDriver.cloud.versionUrl = "http://127.0.0.1:1/auvilink.apk"; // nothing answers there
		try {
			app.start(DeviceListActivity.class, null);
			assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			confirm();
			assertTrue(app.waitFor(() -> toastIs(R.string.net_error)));
			// The download's dialog must be closed, not left open after the error toast.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			AppDriver.cloud.version = "1";
			AppDriver.cloud.versionUrl = url;
		}
	}

	@Test
	public void sharingByNumberAndUnsharingBySwipe() throws Exception {
		String[] owner = account(CAMERA), friend = account();
		// Zero devices: the friend owns none and nothing is shared yet; this login registers the
		// phone under the friend.
		login(friend, 0); // the friend's phone (this one) registers with the push server
		login(owner, 1);
		// The share screen starts from the intent that the more panel requested.
		ShareActivity share = app.start(ShareActivity.class, more(CAMERA, R.id.event_share));
		// an account the cloud does not know is refused
		app.type(R.id.share_name, "13999999999");
		app.type(R.id.share_remark, "pal");
		app.click(R.id.child_btn1);
		assertTrue(app.waitFor(() -> toastIs(R.string.errorinfo_61)));
		// the friend's number from the phone book
		app.click(R.id.img_address_book);
		// Picks the friend's number through the phone book, which fills the name field.
		app.pick(friend[0]);
		assertEquals(friend[0], app.text(R.id.share_name));
		app.click(R.id.child_btn1);
		// the friend's phone gets the device (103), the cloud lists it for the friend, the screen lists the friend
		assertTrue(app.waitFor(() -> toastIs(R.string.get_share) && share.sharedListView.getCount() == 1));
		assertEquals(1, devices(friend));
		// a swipe opens the row's delete button; tapping it unshares (104 to the friend's phone)
		app.swipe(R.id.shared_list, 1);
		app.tapRowEnd(R.id.shared_list, 1);
		assertTrue(app.waitFor(() -> toastIs(R.string.cancel_share) && share.sharedListView.getCount() == 0));
		// The push server no longer records the friend as following the camera.
		assertTrue(app.waitFor(() -> !AppDriver.push.follows(friend[1], CAMERA)));
	}

	@Test
	public void liveBroadcastStartsIsWatchedAndStops() throws Exception {
		snapshot(CAMERA);
		DeviceListActivity list = login(account(CAMERA), 1);
		// Removing a broadcast that is not live opens nothing and only shows a toast.
		assertNull(more(CAMERA, R.id.event_remove_live));
		assertTrue(toastIs(R.string.device_not_living));
		AddLiveActivity add = app.start(AddLiveActivity.class, more(CAMERA, R.id.event_add_live));
		// Committing without ticking the agreement is refused first.
		app.click(R.id.commit);
		assertTrue(toastIs(R.string.read_live_arguement));
		app.click(R.id.arguement_checkbox);
		// A name made only of spaces counts as empty and is refused.
		app.type(R.id.live_name_edit, "  ");
		app.click(R.id.commit);
		assertTrue(toastIs(R.string.toast_add_live_name));
		app.type(R.id.live_name_edit, "Garden");
		app.click(R.id.commit);
		assertTrue(app.waitFor(() -> toastIs(R.string.add_live_success) && app.current() == list));
		// the list reloads on return: the broadcast can be stopped at once
		assertTrue(app.waitFor(() -> list.findDevice(CAMERA) != null && list.findDevice(CAMERA).live_broadcast == 1));
		// the live list shows it with its cached picture; a tap plays it
		DeviceLiveListActivity live = app.start(DeviceLiveListActivity.class, tapOpens(list.findViewById(R.id.common_header_left)));
		GridView grid = (GridView) live.findViewById(R.id.grid_live_list);
		// The live list shows the cached 7-pixel snapshot saved at the start of the test.
		assertTrue(app.waitFor(() -> grid.getChildCount() == 1 && showsSnapshot(grid.getChildAt(0))));
		assertEquals("Garden", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		VideoPlayActivity player = app.waitFor(VideoPlayActivity.class);
		// A hidden buffering layout means playback has started.
		assertTrue(app.waitFor(() -> player.bufferingLayout.getVisibility() == View.GONE));
		// Two backs: first from the player, then from the live list, back to the device list.
		app.back();
		app.back();
		// stopping it
		more(CAMERA, R.id.event_remove_live);
		confirm();
		assertTrue(app.waitFor(() -> toastIs(R.string.toast_remove_success)
				&& list.findDevice(CAMERA) != null && list.findDevice(CAMERA).live_broadcast == 0));
	}

	@Test
	public void watchingAnotherAccountsBroadcastLeavesMyListAsItWas() throws Exception {
		// A separate account owning the camera starts the broadcast directly through the cloud;
		// the logged-in account owns only the bell.
		cloud("start_live", account(CAMERA), "device_id", CAMERA, "title", "Yardcam");
		DeviceListActivity list = login(account(BELL), 1);
		DeviceLiveListActivity live = app.start(DeviceLiveListActivity.class, tapOpens(list.findViewById(R.id.common_header_left)));
		GridView grid = (GridView) live.findViewById(R.id.grid_live_list);
		assertTrue(app.waitFor(() -> grid.getChildCount() == 1));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		app.waitFor(VideoPlayActivity.class);
		app.back();
		app.back();
		// back on the list and after a pull-down: only the account's door-bell
		assertTrue(app.waitFor(() -> list.adapter.getCount() == 1));
		// Refreshing is set first, as a pull-down does, so the wait below for it to clear tests
		// the reload that onRefresh starts.
		list.refreshLayout.setRefreshing(true);
		list.onRefresh();
		assertTrue(app.waitFor(() -> !list.refreshLayout.isRefreshing()));
		assertEquals(1, list.adapter.getCount());
		// Watching another account's broadcast must not add its camera to this list.
		assertNull(list.findDevice(CAMERA));
	}
}
