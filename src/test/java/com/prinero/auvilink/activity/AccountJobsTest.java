/*
 * Drives the account screens end to end under Robolectric: first-start guide, registration with a
 * code fetched from AppDriver.cloud, login with and without remembering, the update offer,
 * password reset and change, an expired login, logout, settings, the about pages, the photo viewer
 * and the result screen. The servers behind AppDriver.cloud and AppDriver.push start once for the
 * class and stop after it. Each test's screens are closed afterwards so the next test starts with
 * no current activity. Tests that need a logged-in user call registered(), which names each
 * account from a static counter.
 */
package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.ddpush.CommandCodes;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.prefs.PreferenceStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The account jobs driven through the screens against the cloud and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Count of register() calls; it is incremented before use, so the first generated name is
	 * 13900000001.
	 */
	private static int accounts;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shared preference store the screens write to; tests read login state, user name, password
	 * and the number a code was sent to from it, to see what the screens stored.
	 */
	private final PreferenceStore prefs = PreferenceStore.getInstance(context);
	/**
	 * Starts activities, clicks, types and waits; its screens are closed after every test.
	 */
	private final AppDriver app = new AppDriver();

	/**
	 * Runs once for the class, so the accounts made in one test remain on AppDriver.cloud for the
	 * tests after it.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception {
		AppDriver.startStandIns();
	}

	/**
	 * Closing every screen after each test stops on() and app.current() from finding an activity
	 * left by an earlier test.
	 */
	@After
	public void closeApp() {
		app.closeAll();
	}

	@AfterClass
	public static void stopStandIns() {
		AppDriver.stopStandIns();
	}

	/**
	 * Waits until the current activity is an instance of cls and returns it cast; on timeout the
	 * failure message names the activity that was current instead.
	 */
	private <T extends Activity> T on(Class<T> cls) {
		assertTrue("on " + app.current(), app.waitFor(() -> cls.isInstance(app.current())));
		return cls.cast(app.current());
	}

	/**
	 * Only the latest toast is kept, and it stays latest until another one shows, so asynchronous
	 * results are checked by waiting for the expected text rather than reading once.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers a new account (password abc12345) from the login screen: ends on the device list. */
	private String register() {
		// For example, the second call in a run gives 13900000000 + 2, the name "13900000002".
		String name = String.valueOf(13900000000L + ++accounts);
		app.click(R.id.login_register);
		app.type(R.id.register_username, name);
		app.click(R.id.re_send);
		// The app stores the number it requested a code for once the request is done; waiting for
		// that makes sure AppDriver.cloud has a code for the name before codeFor is asked.
		assertTrue(app.waitFor(() -> name.equals(prefs.getCodePhoneNum())));
		app.type(R.id.register_code, AppDriver.cloud.codeFor(name));
		app.type(R.id.register_password, "abc12345");
		app.type(R.id.register_repassword, "abc12345");
		app.click(R.id.arguement_checkbox);
		app.click(R.id.btn_commit);
		// A successful registration also logs in, so the flow ends on the device list without a
		// login step.
		on(DeviceListActivity.class);
		return name;
	}

	/**
	 * Starts from a new login screen, so it works whatever screen the test was on; it returns
	 * logged in on the device list.
	 */
	private String registered() {
		app.start(LoginActivity.class, null);
		return register();
	}

	@Test
	public void firstStartGuideThenRegisterWithCode() {
		// On a first start the welcome screen leads to the guide; the second swipe goes past the
		// last page to the login screen.
		app.start(WelcomeActivity.class, null);
		on(GuideActivity.class);
		app.swipe(R.id.guide_pager);
		app.swipe(R.id.guide_pager); // past the last page
		LoginActivity login = on(LoginActivity.class);
		app.click(R.id.login_register);
		RegisterActivity register = on(RegisterActivity.class);
		// Committing with no user name is refused with the edit_username toast.
		app.click(R.id.btn_commit);
		assertEquals(context.getString(R.string.edit_username), toast());
		String name = "13800000009";
		app.type(R.id.register_username, name);
		app.click(R.id.re_send);
		// Requesting a code disables the button at once and shows a countdown: after one second of
		// looper time its label is the sending text followed by "(60s)".
		Button resend = register.findViewById(R.id.re_send);
		assertFalse(resend.isEnabled());
		// Advances the main looper's clock, so the countdown's posted tick runs without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(context.getString(R.string.sending) + "(60s)", resend.getText().toString());
		assertTrue(app.waitFor(() -> name.equals(prefs.getCodePhoneNum())));
		String code = AppDriver.cloud.codeFor(name);
		// Always types a code that differs from the one sent: 654321 if the sent code is 123456,
		// otherwise 123456.
		app.type(R.id.register_code, code.equals("123456") ? "654321" : "123456");
		app.type(R.id.register_password, "abc12345");
		app.type(R.id.register_repassword, "abc12345");
		app.click(R.id.arguement_checkbox);
		app.click(R.id.btn_commit);
		// the cloud checks the code it sent
		assertTrue(app.waitFor(() -> context.getString(R.string.errorinfo_50).equals(toast())));
		// Sixty more seconds end the countdown: the button is enabled again and relabelled
		// re_gain.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
		assertEquals(context.getString(R.string.re_gain), resend.getText().toString());
		app.type(R.id.register_code, code);
		app.click(R.id.btn_commit);
		// registered and logged in by itself: the device list, both account screens closed
		on(DeviceListActivity.class);
		// Both the register screen and the login screen below it are finishing.
		assertTrue(register.isFinishing() && login.isFinishing());
		assertTrue(prefs.isLoggedIn());
		assertEquals(name, prefs.getUserName());
		// the guide is shown once: the next start opens the device list
		app.start(WelcomeActivity.class, null);
		app.waitFor(() -> !(app.current() instanceof WelcomeActivity));
		assertTrue(app.current() instanceof DeviceListActivity);
	}

	@Test
	public void logInRememberedOrNot() {
		prefs.setNeedLogin(false); // the guide was seen
		registered();
		LoginActivity login = app.start(LoginActivity.class, null);
		// An empty password is refused at once with the edit_userpsw toast; the assert does not
		// wait.
		app.type(R.id.login_password, "");
		app.click(R.id.btn_login);
		assertEquals(context.getString(R.string.edit_userpsw), toast());
		app.type(R.id.login_password, "wrong1234");
		app.click(R.id.btn_login);
		// A wrong password reaches AppDriver.cloud, whose errorinfo_70 answer shows later, hence
		// the wait.
		assertTrue(app.waitFor(() -> context.getString(R.string.errorinfo_70).equals(toast())));
		assertEquals("", login.updateUrl); // the installed version is current: no update offered
		// The click turns remembering off; so the next start from the welcome screen opens login
		// with an empty password field, and the second click below turns it back on so the next
		// start skips login.
		app.click(R.id.login_remember); // not remembered
		app.type(R.id.login_password, "abc12345");
		app.click(R.id.btn_login);
		on(DeviceListActivity.class);
		assertTrue(login.isFinishing());
		app.start(WelcomeActivity.class, null);
		on(LoginActivity.class);
		assertEquals("", app.text(R.id.login_password));
		app.click(R.id.login_remember);
		app.type(R.id.login_password, "abc12345");
		app.click(R.id.btn_login);
		on(DeviceListActivity.class);
		app.start(WelcomeActivity.class, null);
		app.waitFor(() -> !(app.current() instanceof WelcomeActivity));
		assertTrue(app.current() instanceof DeviceListActivity);
	}

	@Test
	public void newerVersionOffersItsDownload() {
		// A newer version on AppDriver.cloud makes the login screen offer an update dialog; its
		// positive button opens the version URL with ACTION_VIEW.
		AppDriver.cloud.version = "2";
		try {
			app.start(LoginActivity.class, null);
			assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the dialog click's work queued on the main looper before the started intent is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(app.current()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(AppDriver.cloud.versionUrl, download.getDataString());
		} finally {
			// Restored in finally: the other tests expect version "1", with no dialog and an empty
			// updateUrl.
			AppDriver.cloud.version = "1";
		}
	}

	@Test
	public void forgottenPasswordResetByCode() {
		String name = registered();
		app.start(LoginActivity.class, null);
		app.click(R.id.login_forget_password);
		RecoverPasswordActivity recover = on(RecoverPasswordActivity.class);
		app.type(R.id.register_username, name);
		app.click(R.id.re_send);
		// Waits until AppDriver.cloud has sent a code for the name before typing it.
		assertTrue(app.waitFor(() -> AppDriver.cloud.codeFor(name) != null));
		app.type(R.id.register_code, AppDriver.cloud.codeFor(name));
		app.type(R.id.register_password, "new12345");
		app.type(R.id.register_repassword, "new12345");
		app.click(R.id.btn_commit);
		// The recover screen closes with the modify_success toast; the login below it then accepts
		// the new password.
		assertTrue(app.waitFor(recover::isFinishing));
		assertEquals(context.getString(R.string.modify_success), toast());
		LoginActivity login = on(LoginActivity.class);
		app.type(R.id.login_password, "new12345");
		app.click(R.id.btn_login);
		assertTrue(app.waitFor(login::isFinishing));
		on(DeviceListActivity.class);
	}

	@Test
	public void findPasswordScreenAsItsCodeHasIt() {
		// Started directly with no account: a user name alone is refused with edit_userpsw, and
		// once both passwords are typed the screen goes on to the device list with the login_self
		// toast.
		app.start(FindPasswordActivity.class, null);
		app.type(R.id.register_username, "13800000001");
		app.click(R.id.btn_commit);
		assertEquals(context.getString(R.string.edit_userpsw), toast());
		app.type(R.id.register_password, "abc12345");
		app.type(R.id.register_repassword, "abc12345");
		app.click(R.id.btn_commit);
		on(DeviceListActivity.class);
		assertEquals(context.getString(R.string.login_self), toast());
	}

	@Test
	public void changePasswordFromAccountScreen() {
		String name = registered();
		// The header's right button opens the account screen, which shows the user name as the
		// nickname.
		app.click(R.id.common_header_right);
		on(UserInfoActivity.class);
		assertEquals(name, app.text(R.id.nickname));
		app.click(R.id.ll_modify_psw);
		ModifyPasswordActivity modify = on(ModifyPasswordActivity.class);
		app.type(R.id.modify_old_password, "abc12345");
		app.type(R.id.modify_new_password, "new12345");
		app.type(R.id.modify_repassword, "new12345");
		app.click(R.id.btn_commit);
		assertTrue(app.waitFor(modify::isFinishing));
		assertEquals(context.getString(R.string.modify_success), toast());
		// The new password is also stored in the preference store.
		assertEquals("new12345", prefs.getPassword());
	}

	@Test
	public void loginExpiredClosesScreensAndOpensLogin() throws Exception {
		String name = registered();
		// the same account logs in on another phone: this phone's token is no longer valid
		AppDriver.cloud("login", "user_name", name, "password", "abc12345");
		// Kept before moving on, so that the device list can be checked as finishing after the
		// expired login.
		DeviceListActivity list = (DeviceListActivity) app.current();
		app.click(R.id.common_header_right);
		app.click(R.id.ll_modify_psw);
		Activity modify = on(ModifyPasswordActivity.class);
		app.type(R.id.modify_old_password, "abc12345");
		app.type(R.id.modify_new_password, "new12345");
		app.type(R.id.modify_repassword, "new12345");
		app.click(R.id.btn_commit);
		assertTrue(app.waitFor(modify::isFinishing));
		assertEquals(context.getString(R.string.errorinfo_110), toast());
		on(LoginActivity.class);
		assertTrue(list.isFinishing());
		assertFalse(prefs.isLoggedIn());
	}

	@Test
	public void logOutNoticesPushServerAndReturnsToLogin() throws Exception {
		registered();
		String user = prefs.getUserId();
		// this phone registered for the user's pushes (102), as the device list does
		byte[] frame = ByteBuffer.allocate(50).put((byte) CommandCodes.headerMagic).put((byte) 2).put((byte) 102)
				.put("0000000000000000".getBytes()).putShort((short) 29).put((byte) 1).put((byte) 0)
				.put("phone-0000000001".getBytes()).put(("00000000000" + user).substring(user.length()).getBytes())
				.array();
		// The user id is left-padded to 11 characters: "00000000000" + user, then
		// substring(user.length()) keeps the last 11, so user 42 becomes 00000000042. The short 29
		// equals the bytes written after it (1 + 1 + 16 + 11), and 3 + 16 + 2 + 29 fills the
		// 50-byte buffer exactly.
		try (Socket s = new Socket("127.0.0.1", 9999)) {
			s.getOutputStream().write(frame);
		}
		// Waits until AppDriver.push lists a phone for the user; logging out must then clear that
		// list, which shows the app told the push server.
		assertTrue(app.waitFor(() -> !AppDriver.push.phonesOf(user).isEmpty()));
		Activity list = app.current();
		app.click(R.id.common_header_right);
		app.click(R.id.exit_login);
		on(LoginActivity.class);
		assertTrue(app.waitFor(() -> AppDriver.push.phonesOf(user).isEmpty()));
		assertTrue(list.isFinishing());
		assertFalse(prefs.isLoggedIn());
	}

	@Test
	public void notificationBellAndVibrationSettingsKept() throws Exception {
		registered();
		app.click(R.id.common_header_right);
		app.click(R.id.ll_setting);
		on(UserSettingActivity.class);
		// Each toggle is clicked once; reopening the settings below shows all three unchecked.
		app.click(R.id.set_notification);
		app.click(R.id.set_bell);
		app.click(R.id.set_shock);
		// Going back and reopening settings gives a new screen, so the toggles are read from
		// stored settings, not from the old views.
		app.back();
		app.click(R.id.ll_setting);
		for (int id : new int[] { R.id.set_notification, R.id.set_bell, R.id.set_shock })
			assertFalse(((ToggleButton) app.current().findViewById(id)).isChecked());
		assertFalse(prefs.isEventNotifyEnabled()); // as OnlineService reads it (PushJobsTest: no notification)
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Threads alive before the bell call starts; any thread that is new afterwards is joined
		// for up to two seconds before the vibrator is checked.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		app.start(BellCallActivity.class, new Intent(context, BellCallActivity.class));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(2000); // the ringing thread has read the settings
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void aboutGuideAndAgreementByLanguage() {
		// As a visitor the account screen shows the visitor nickname and hides the settings entry.
		app.start(LoginActivity.class, null);
		app.click(R.id.login_visitor);
		on(DeviceListActivity.class);
		app.click(R.id.common_header_right);
		on(UserInfoActivity.class);
		assertEquals(context.getString(R.string.visitor), app.text(R.id.nickname));
		assertEquals(View.GONE, app.current().findViewById(R.id.ll_setting).getVisibility());
		app.click(R.id.ll_user_about);
		// The about screen shows the version text followed by " V1.0".
		assertEquals(context.getString(R.string.version) + " V1.0", app.text(R.id.tv_version));
		app.click(R.id.ll_use_guide);
		WebView faq = on(UseGuideActivity.class).findViewById(R.id.use_guide_web);
		// With the default English resources the guide loads faq_en.html; after switching
		// qualifiers to zh the agreement page loads the asset named below.
		assertEquals("file:///android_asset/faq_en.html", shadowOf(faq).getLastLoadedUrl());
		app.back();
		RuntimeEnvironment.setQualifiers("zh");
		app.click(R.id.user_agreement);
		WebView agreement = on(AgreementActivity.class).findViewById(R.id.user_arguement);
		assertEquals("file:///android_asset/JSXCAM_arguement.html", shadowOf(agreement).getLastLoadedUrl());
	}

	@Test
	public void photoListAndViewer() throws Exception {
		// Two 64×48 JPEGs written to YeeLens/Photo on external storage, which is why the photo
		// grid is expected to hold two items.
		File dir = new File(Environment.getExternalStorageDirectory(), "YeeLens/Photo");
		dir.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" })
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		app.start(UserInfoActivity.class, null);
		app.click(R.id.ll_device_photo);
		GridView grid = on(PhotoActivity.class).findViewById(R.id.photo_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking the first item opens the viewer at "1/2"; photo_next moves to "2/2".
		grid.performItemClick(null, 0, 0);
		on(PhotoViewActivity.class);
		assertTrue(app.waitFor(() -> "1/2".equals(app.text(R.id.tittle))));
		app.click(R.id.photo_next);
		assertEquals("2/2", app.text(R.id.tittle));
	}

	@Test
	public void showResultShowsItsText() {
		// Whatever text comes in the "result" extra is shown in test_result.
		app.start(ShowResultActivity.class, new Intent(context, ShowResultActivity.class).putExtra("result", "AUVI000000000001"));
		assertEquals("AUVI000000000001", app.text(R.id.test_result));
	}
}
