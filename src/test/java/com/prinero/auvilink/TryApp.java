package com.prinero.auvilink;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prinero.auvilink.activity.WelcomeActivity;
import com.prinero.auvilink.jsx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app for a person to try it (not part of the test suite): the launcher screen in Robolectric
 * on a phone as it normally is (AppDriver.phone) against the stand-ins, then the steps of the system
 * property "steps" (";" between them; the README lists them). After the start and each step it prints
 * the screen on top with its texts, the dialog showing and the notifications, and draws the screen
 * to target/screens/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryApp {

	@Test
	public void run() throws Exception {
		// -Dstandins=running: the stand-ins the README's server command started, at the app's own settings
		boolean own = System.getProperty("standins") == null;
		if (own)
			AppDriver.startStandIns();
		try {
			File[] old = new File("target/screens").listFiles();
			for (File f : old == null ? new File[0] : old)
				f.delete();
			AppDriver app = new AppDriver();
			app.phone();
			app.start(WelcomeActivity.class, null);
			app.waitFor(() -> false);
			int n = 0;
			show(app, n++);
			for (String step : System.getProperty("steps", "").split(";")) {
				String[] w = step.trim().split("\\s+", 3);
				if (w[0].isEmpty())
					continue;
				System.out.println("> " + step.trim());
				try {
					step(app, w, own);
				} catch (Exception | AssertionError e) { // a step that cannot be done here: said, and the next one taken
					System.out.println("cannot: " + e);
				}
				app.waitFor(() -> false, w[0].equals("wait") ? Long.parseLong(w[1]) * 1000 : 1000);
				show(app, n++);
			}
		} finally {
			if (own)
				AppDriver.stopStandIns();
		}
	}

	private static void step(AppDriver app, String[] w, boolean own) throws Exception {
		int number = w.length > 2 && w[2].matches("\\d{1,9}") ? Integer.parseInt(w[2]) : 1;
		switch (w[0]) {
		case "type":
			((TextView) app.find(id(w[1]), 1)).setText(w[2]);
			break;
		case "code":
			app.type(id(w[1]), AppDriver.cloud.codeFor(w[2]));
			break;
		case "tap":
			app.tap(id(w[1]), number);
			break;
		case "item":
			app.item(id(w[1]), number);
			break;
		case "swipe":
			if (w.length > 2)
				app.swipe(id(w[1]), number);
			else
				app.swipe(id(w[1]));
			break;
		case "rowend":
			app.tapRowEnd(id(w[1]), number);
			break;
		case "date":
			String[] ymd = w[1].split("-");
			((DatePickerDialog) app.dialog()).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			break;
		case "pick":
			app.pick(w[1]);
			break;
		case "notification":
			app.notification(Integer.parseInt(w[1]));
			break;
		case "open":
			Intent extras = new Intent();
			for (String e : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
				String[] kv = e.split("=", 2);
				if (kv[1].matches("-?\\d+"))
					extras.putExtra(kv[0], Integer.parseInt(kv[1]));
				else if (kv[1].contains(","))
					extras.putExtra(kv[0], kv[1].split(","));
				else
					extras.putExtra(kv[0], kv[1]);
			}
			app.start(Class.forName("com.prinero.auvilink.activity." + w[1]).asSubclass(Activity.class), extras);
			break;
		case "hear": // the camera near the phone hears the sound the sound add screen plays: its config id
			String heard = ReflectionHelpers.getField(app.current(), "configId");
			if (own)
				AppDriver.camera.join(w[1], heard);
			else
				System.out.println("(the stand-ins run apart: type on their console: join " + w[1] + " " + heard + ")");
			break;
		case "wifi": // the phone joins another network in the system's settings
			AppDriver.wifi(w[1], (w[1] + (w.length > 2 ? " " + w[2] : "")).split("\\s+"));
			break;
		case "back":
			app.backKey();
			break;
		case "restart":
			app.restart(WelcomeActivity.class);
			break;
		case "wait":
			break;
		case "version":
			if (own)
				AppDriver.cloud.version = w[1];
			else
				System.out.println("(the stand-ins run apart: type it on their console)");
			break;
		default:
			if (!own)
				System.out.println("(the stand-ins run apart: type it on their console)");
			else if (!AppDriver.camera.command(String.join(" ", w)))
				throw new IllegalArgumentException("no such step: " + w[0]);
		}
	}

	/** A view id by its name in the layouts, or an Android one (button1 = a dialog's positive button). */
	private static int id(String name) throws Exception {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			return android.R.id.class.getField(name).getInt(null);
		}
	}

	private static Toast lastToast;

	private static void show(AppDriver app, int n) throws Exception {
		Activity screen = app.current();
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		root.draw(canvas); // lays out a list's rows too: its texts are read after
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + screen.getClass().getSimpleName() + texts);
		Dialog dialog = app.dialog();
		if (dialog != null) {
			texts.setLength(0);
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("dialog:" + texts);
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		lastToast = ShadowToast.getLatestToast();
		List<Notification> shade = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
		for (int i = 0; i < shade.size(); i++)
			System.out.println("notification " + (i + 1) + ": " + shade.get(i).extras.getCharSequence(Notification.EXTRA_TITLE, "(no text)")
					+ " | " + shade.get(i).extras.getCharSequence(Notification.EXTRA_TEXT, ""));
		if (dialog != null) { // the dialog drawn over the screen, in its middle
			View d = dialog.getWindow().getDecorView();
			if (d.getWidth() == 0) {
				d.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
				d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			}
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File file = new File(String.format("target/screens/%02d-%s.png", n, screen.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
