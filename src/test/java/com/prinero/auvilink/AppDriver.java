package com.prinero.auvilink;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
import java.util.Collections;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSON;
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
		cloud("send_code", "user_name", name, "code", "1234");
		String id = JSON.parseObject(cloud("register", "user_name", name, "password", PASSWORD)).getString("user_id");
		for (String d : devices)
			cloud("add_device", "user_id", id, "user_pass", PASSWORD, "device_id", d, "device_name", d.equals(BELL) ? "Bell" : "Cam",
					"device_type", d.equals(BELL) ? "1" : "0");
		return id;
	}

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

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
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

	/** Opens the screens the top screen started, and drops the ones that finished. */
	public void follow() {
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
			}
			while (stack.size() > 1 && current().isFinishing()) {
				stack.pop().pause().stop().destroy();
				stack.peek().resume();
				more = true;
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
		float w = v.getWidth(), y = v.getHeight() / 2f;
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

	/** The text of a view on the top screen. */
	public String text(int id) {
		return ((TextView) current().findViewById(id)).getText().toString();
	}
}
