package com.prinero.auvilink;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app for a person to try it (not part of the test suite): the launcher screen in Robolectric
 * against the stand-ins, then the steps of the system property "steps" (";" between them):
 * "type ID TEXT", "tap ID", "swipe ID", "code ID ACCOUNT" (types the verification code the cloud sent to ACCOUNT),
 * "wait SECONDS", "back". After the start and each step it prints the screen on top with its texts and
 * draws it to target/screens/NN-Screen.png.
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
			AppDriver app = new AppDriver();
			app.start(WelcomeActivity.class, null);
			app.waitFor(() -> false);
			int n = 0;
			show(app.current(), n++);
			for (String step : System.getProperty("steps", "").split(";")) {
				String[] w = step.trim().split("\\s+", 3);
				if (w[0].isEmpty())
					continue;
				int id = w.length > 1 && !w[0].equals("wait") ? R.id.class.getField(w[1]).getInt(null) : 0;
				if (w[0].equals("type"))
					app.type(id, w[2]);
				else if (w[0].equals("tap"))
					app.click(id);
				else if (w[0].equals("swipe"))
					app.swipe(id);
				else if (w[0].equals("code"))
					app.type(id, AppDriver.cloud.codeFor(w[2]));
				else if (w[0].equals("back"))
					app.back();
				long end = System.currentTimeMillis() + (w[0].equals("wait") ? Long.parseLong(w[1]) * 1000 : 1000);
				app.waitFor(() -> System.currentTimeMillis() > end);
				System.out.println("> " + step.trim());
				show(app.current(), n++);
			}
		} finally {
			if (own)
				AppDriver.stopStandIns();
		}
	}

	private static Toast lastToast;

	private static void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + screen.getClass().getSimpleName() + texts);
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		lastToast = ShadowToast.getLatestToast();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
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
			texts.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
