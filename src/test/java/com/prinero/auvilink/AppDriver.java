package com.prinero.auvilink;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinero.auvilink.activity.DeviceListActivity;
import com.prinero.auvilink.activity.LoginActivity;
import com.prinero.auvilink.jsx.R;

import de.greenrobot.event.EventBus;
import standin.camera.CameraServer;
import standin.cloud.CloudServer;
import standin.push.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens as a user does (taps, typing, the back key), following each screen the app
 * opens, against the stand-in servers started in-process; the app reaches them through its settings.
 */
public class AppDriver {
	public static final String CAMERA = "AUVI000000000001", BELL = "AUVI000000000002", PASSWORD = "abc12345";
	public static CloudServer cloud;
	public static CameraServer camera;
	public static PushServer push;

	private static FileLock ports;

	/** Starts the stand-ins (call from @BeforeClass; stop them in @AfterClass). */
	public static void startStandIns() throws Exception {
		// the push ports are fixed: test runs in other processes on this machine wait their turn
		ports = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "auvilink-standins.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		push = new PushServer("127.0.0.1", 9966, 9999);
		push.start();
		camera = new CameraServer(0, 0, "127.0.0.1", 9999);
		camera.addCamera(CAMERA, "admin", "0");
		camera.addCamera(BELL, "admin", "1");
		camera.start();
		cloud = new CloudServer();
		cloud.p2pPort = camera.getPort();
		System.setProperty("auvilink.cloud", "http://127.0.0.1:" + cloud.start(0) + "/");
		System.setProperty("p2p.search.port", String.valueOf(camera.getSearchPort()));
		System.setProperty("standin.smartconfig.port", String.valueOf(camera.getSearchPort()));
	}

	public static void stopStandIns() {
		cloud.stop();
		camera.stop();
		push.stop();
		try {
			ports.channel().close();
		} catch (IOException e) {
		}
	}

	/** A form request to the cloud stand-in, as the app sends one; its JSON answer. */
	public static String cloud(String action, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("auvilink.cloud") + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A new account on the cloud (PASSWORD) owning the devices (BELL as a door-bell "Bell", others "Cam"); its user id. */
	public static String account(String name, String... devices) throws IOException {
		cloud("send_code", "user_name", name);
		String id = JSON.parseObject(cloud("register", "user_name", name, "password", PASSWORD, "code", cloud.codeFor(name)))
				.getString("user_id");
		for (String d : devices)
			cloud("add_device", "user_id", id, "user_pass", PASSWORD, "device_id", d, "device_name", d.equals(BELL) ? "Bell" : "Cam",
					"device_type", d.equals(BELL) ? "1" : "0");
		return id;
	}

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
	private boolean phone;
	/** What the app last asked another app for, and the screen that asked. */
	public Intent asked;
	private Activity asker;

	/** Opens a screen as the system does. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.push(c);
		follow();
		return c.get();
	}

	public Activity current() {
		return stack.peek().get();
	}

	/** Lets the app run (main looper and its own threads) until the condition holds or 10 s pass. */
	public boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	/** Lets the app run until the condition holds or the given milliseconds pass. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// a phone's clock runs with the real one
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(phone ? Math.max(0, System.currentTimeMillis() - SystemClock.uptimeMillis()) : 50));
			follow();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Waits until the given screen is on top. */
	public <T extends Activity> T waitFor(Class<T> cls) {
		waitFor(() -> cls.isInstance(current()));
		return cls.cast(current());
	}

	/**
	 * Opens the screens the app started, and drops the ones that finished; on a phone (see phone()),
	 * hands each service start to the service, creating it the first time.
	 */
	public void follow() {
		for (Intent i; phone && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				if (!services.containsKey(cls))
					services.put(cls, Robolectric.buildService(cls, i).create());
				services.get(cls).withIntent(i).startCommand(0, services.size());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		if (stack.isEmpty())
			return; // no screen yet: waitFor only lets the app run
		for (boolean more = true; more;) {
			more = false;
			Intent next = shadowOf(current()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				more = true;
			} else if (next != null) { // for another app: a picture or a contact it asks for, a page or file it opens
				System.out.println("asks another app: " + next);
				asked = next;
				asker = current();
			}
			while (stack.size() > 1 && current().isFinishing()) {
				stack.pop().pause().stop().destroy();
				stack.peek().resume();
				more = true;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
				if (c != stack.peek() && c.get().isFinishing()) { // a screen under the top one that finished
					stack.remove(c);
					c.pause().stop().destroy();
				}
		}
		// the running task, as the system reports it to the app: this screen on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = current().getComponentName();
		task.baseActivity = stack.peekLast().get().getComponentName();
		shadowOf(current().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	public void click(int id) {
		View v = current().findViewById(id);
		if (v == null)
			throw new AssertionError("nothing to tap: " + current().getResources().getResourceName(id));
		v.performClick();
		waitFor(() -> true);
	}

	/** Drags a finger across a view from right to left (the next page of a pager, or past its last). */
	public void swipe(int id) {
		View v = current().findViewById(id);
		drag(v, v.getHeight() / 2f);
	}

	private void drag(View v, float y) {
		float w = v.getWidth();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		waitFor(() -> true);
	}

	/**
	 * Closes every open screen, top first (call from @After: their streams and threads stop), and
	 * gives the next test a new EventBus: an event the app's threads post as a test ends waits for
	 * a main looper the host then clears, and the old bus would deliver nothing to the main thread again.
	 */
	public void closeAll() {
		// answers still on their way over loopback arrive while their screens are open
		long settled = System.currentTimeMillis() + 200;
		waitFor(() -> System.currentTimeMillis() > settled);
		while (!stack.isEmpty())
			stack.pop().pause().stop().destroy();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** The user leaves the app (home key) and comes back to the top screen. */
	public void leaveAndReturn() {
		stack.peek().pause().stop().restart().resume();
		waitFor(() -> true);
	}

	/** Something covers the top screen for a moment (another app's dialog) and goes: paused, resumed. */
	public void coverAndUncover() {
		stack.peek().pause().resume();
		waitFor(() -> true);
	}

	/** Logs in on the login screen (PASSWORD); the device list it opens. */
	public DeviceListActivity logIn(String name) {
		start(LoginActivity.class, null);
		type(R.id.login_username, name);
		type(R.id.login_password, PASSWORD);
		click(R.id.btn_login);
		return waitFor(DeviceListActivity.class);
	}

	/** One touch event on a view, at x, y in it. */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public void type(int id, String text) {
		((TextView) current().findViewById(id)).setText(text);
	}

	public void back() {
		current().onBackPressed();
		waitFor(() -> true);
	}

	/** The back key, as the system sends it to the dialog showing or else the top screen. */
	public void backKey() {
		Window w = dialog() != null ? dialog().getWindow() : current().getWindow();
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	/** The dialog showing on the top screen, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		Context c = d == null ? null : d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		return d != null && d.isShowing() && (!(c instanceof Activity) || c == current()) ? d : null;
	}

	/** The nth (from 1) view shown with the id: in the dialog showing, else on the top screen; or null. */
	public View find(int id, int n) {
		List<View> found = new ArrayList<>();
		if (dialog() != null)
			find(dialog().getWindow().getDecorView(), id, found);
		if (found.isEmpty())
			find(current().getWindow().getDecorView(), id, found);
		return n <= found.size() ? found.get(n - 1) : null;
	}

	private static void find(View v, int id, List<View> found) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() == id)
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), id, found);
	}

	/** Taps the nth (from 1) view shown with the id. */
	public void tap(int id, int n) {
		View v = find(id, n);
		if (v == null)
			throw new AssertionError("nothing to tap: " + current().getResources().getResourceName(id) + " " + n);
		v.performClick();
		waitFor(() -> true);
	}

	/** Row n (from 1), as shown, of the list or grid with the id. */
	private View row(int id, int n) {
		AdapterView<?> list = (AdapterView<?>) find(id, 1);
		return list.getChildAt(n - 1 - list.getFirstVisiblePosition());
	}

	/** Taps row n (from 1) of a list or grid. */
	public void item(int id, int n) {
		AdapterView<?> list = (AdapterView<?>) find(id, 1);
		list.performItemClick(row(id, n), n - 1, list.getItemIdAtPosition(n - 1));
		waitFor(() -> true);
	}

	/** Drags a finger from right to left across row n (from 1) of a list (opening its swipe menu). */
	public void swipe(int id, int n) {
		View row = row(id, n);
		drag(find(id, 1), row.getTop() + row.getHeight() / 2f);
	}

	/** Taps the right end of row n (from 1) of a list, where its swipe menu's button shows. */
	public void tapRowEnd(int id, int n) {
		View list = find(id, 1), row = row(id, n);
		float x = list.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		waitFor(() -> true);
	}

	/**
	 * Makes the host a phone as it normally is: its clock at the real time and running with it
	 * (alarms going off), on the Wi-Fi network "Home" with two more in its scan, sounds that play,
	 * and each service the app starts running (see follow()).
	 */
	public void phone() {
		phone = true;
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		wifi("Home", "Home", "Office", "Cafe");
	}

	/** The phone on Wi-Fi ssid, its scan showing the networks seen. */
	public static void wifi(String ssid, String... seen) {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		WifiManager wifi = context.getSystemService(WifiManager.class);
		shadowOf(wifi).setConnectionInfo(info);
		List<ScanResult> results = new ArrayList<>();
		for (String s : seen) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			r.frequency = 2412;
			results.add(r);
		}
		shadowOf(wifi).setScanResults(results);
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
		NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(on);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
	}

	/**
	 * Answers what the app last asked another app for: from the address book, a contact with the
	 * number text; from the gallery, a picture of a QR label holding text (native graphics).
	 */
	public void pick(String text) throws IOException {
		Intent data = new Intent();
		if (Intent.ACTION_PICK.equals(asked.getAction())) {
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
			Contacts.number = text;
			data.setData(Uri.parse("content://com.android.contacts/contacts/1"));
		} else
			data.setData(Uri.fromFile(qrPicture(text)));
		shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, data);
		asked = null;
		waitFor(() -> true);
	}

	/** A picture file of a QR label holding the text (needs native graphics). */
	public static File qrPicture(String text) throws IOException {
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		Bitmap label = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				label.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			label.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	/** The phone book the share screen picks a number from: one contact. */
	public static class Contacts extends ContentProvider {
		public static String number;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
			c.addRow(new Object[] {1, "Friend", number});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the nth (from 1) notification in the shade (its intent sent). */
	public void notification(int n) throws PendingIntent.CanceledException {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()
				.get(n - 1).contentIntent.send();
		waitFor(() -> true);
	}

	/** Closes every screen and stops the services, then starts the launcher screen again; stored data stays. */
	public void restart(Class<? extends Activity> launcher) {
		closeAll();
		for (ServiceController<? extends Service> s : services.values())
			s.destroy();
		services.clear();
		start(launcher, null);
	}

	/** The text of a view on the top screen. */
	public String text(int id) {
		return ((TextView) current().findViewById(id)).getText().toString();
	}
}
