/*
 * Runs the camera engine against a CameraServer on loopback that holds one camera, and points
 * CameraManager.p2pServer and the p2p.search.port property at it. A receiver records every
 * broadcast on the state, response-message and nearby-device actions. The tests drive
 * CameraManager, p2ptransdk and DrawerManager, then wait in await for conditions on the recorded
 * intents or on shared singletons such as MyTimeZone. await idles the main looper on each round so
 * that broadcasts get delivered.
 */
package com.prinero.auvilink.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.prinero.auvilink.bean.MyTimeZone;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p2ptran.sdk.p2ptransdk;
import standin.camera.CameraServer;

/**
 * The engine as AppConst starts it, against the camera stand-in: login states, a setting round
 * trip, live frames to the drawer, LAN search; the engine's messages are read as the broadcasts
 * the screens listen for.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {

	private static final String CAMERA = "AUVI000000000001";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A CopyOnWriteArrayList lets the conditions iterate while the receiver appends, without a
	 * ConcurrentModificationException.
	 */
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();
	private CameraServer server;

	@Before
	public void start() throws Exception {
		server = new CameraServer(0, 0, "127.0.0.1", 1);
		// The server knows the camera with password "secret". Adding it with any other password is
		// the failing case.
		server.addCamera(CAMERA, "secret", "0");
		server.start();
		System.setProperty("p2p.search.port", "" + server.getSearchPort());
		// The server address goes in as "ip-port", using the port the started server reports.
		CameraManager.p2pServer = "127.0.0.1-" + server.getPort();
		IntentFilter filter = new IntentFilter("com.auvilink.updateState");
		filter.addAction("com.auvilink.responsemsg");
		filter.addAction("com.auvilink.nearby.device");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("p2p.search.port");
	}

	@Test
	public void cameraGoesOnlineAndWrongPasswordIsReported() throws Exception {
		CameraManager.addCamera(CAMERA, "door", "secret", "0", false, "");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return state(CAMERA) == 1;
			}
		});
		// The camera is removed and the recorded intents cleared, so state() reads only the
		// broadcasts from the second attempt with the wrong password.
		CameraManager.deleteCamera(CAMERA);
		broadcasts.clear();

		CameraManager.addCamera(CAMERA, "door", "wrong", "0", false, "");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return state(CAMERA) == 2;
			}
		});
		// Checks the camera record CameraManager keeps, not just the broadcast.
		assertEquals(2, CameraManager.findCamera(CAMERA).getStatus());
	}

	@Test
	public void timeZoneSetThenQueriedComesBackChanged() throws Exception {
		connect();
		// The payload is the offset 330, the zone name written into a 256-wide field, then 10 zero
		// bytes. The first set.position bytes are sent.
		PacketWriter set = new PacketWriter(300);
		set.writeInt(330);
		set.writeString("Asia/Kolkata", 256);
		set.writeBytes(new byte[10]);
		// The write is taken as accepted once a response-message broadcast arrives with msgType
		// 1001 and msgResponse 0.
		CameraManager.sendCameraCommand(CAMERA, 2018, 100, set.data, set.position);
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : broadcasts)
					if (i.getIntExtra("msgType", 0) == 1001 && i.getIntExtra("msgResponse", -1) == 0)
						return true;
				return false;
			}
		});
		// Command 2016 with a 4-byte zero payload is sent. The answer is read from the MyTimeZone
		// singleton, not from a broadcast.
		CameraManager.sendCameraCommand(CAMERA, 2016, 100, new byte[4], 4);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Asia/Kolkata".equals(MyTimeZone.getInstance().getResult().szTimeZoneString);
			}
		});
		// The offset must come back as 330 too, not only the zone name.
		assertEquals(330, MyTimeZone.getInstance().getResult().nGMTDiff);
	}

	@Test
	public void liveFramesReachTheDrawer() throws Exception {
		connect();
		DrawerManager.getInstance().start(app);
		// Uses the first drawer, which exists only after start(app).
		final OpenGLDrawer drawer = DrawerManager.getInstance().drawers[0];
		CameraManager.startVideoStream(CAMERA, 0, 0, 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return drawer.frameReceived;
			}
		});
		// Stops the stream, the audio player and the drawer, so their work does not outlive the
		// test.
		CameraManager.stopVideoStream(CAMERA, 0, 0); // stops the live stream
		DrawerManager.getInstance().audioPlayers[0].stop();
		drawer.release();
	}

	@Test
	public void lanSearchFindsTheCamera() throws Exception {
		// A match needs both the camera's uid and the loopback address in the same nearby-device
		// broadcast.
		p2ptransdk.P2PClientScan();
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : broadcasts)
					if (CAMERA.equals(i.getStringExtra("nearbyUid")) && "127.0.0.1".equals(i.getStringExtra("nearbyIp")))
						return true;
				return false;
			}
		});
	}

	/**
	 * Adds the camera with its right password and blocks until clientState 1 is broadcast for it.
	 */
	private void connect() throws Exception {
		CameraManager.addCamera(CAMERA, "door", "secret", "0", false, "");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return state(CAMERA) == 1;
			}
		});
	}

	/** The last clientState broadcast for id, or -1. */
	private int state(String id) {
		// If no state broadcast exists for id, the result stays -1. Otherwise each match
		// overwrites it, so the latest one wins.
		int state = -1;
		for (Intent i : broadcasts)
			if ("com.auvilink.updateState".equals(i.getAction()) && id.equals(i.getStringExtra("clientStrId")))
				state = i.getIntExtra("clientState", -1);
		return state;
	}

	/**
	 * Tries at most 500 rounds of 20 ms, about 10 s, idling the main looper before each check. The
	 * last assertTrue checks once more and fails with "timed out".
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}
}
