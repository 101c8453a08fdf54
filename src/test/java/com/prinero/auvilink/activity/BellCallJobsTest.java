/*
 * Drives the door-bell call screen and its live view against AppDriver.camera, one job per test,
 * reusing device, register, toast and the talk-back, tap, viewer and unshare helpers from
 * VideoJobsTest. Before each test every media source is given a 3000 ms length so the ring player
 * can start. Tests on the live view go through play(), which registers the door-bell and returns
 * only after the buffering overlay is gone. The last test checks that a door-bell registered with
 * type "1" comes online only after CameraManager.startCamera2.
 */
package com.prinero.auvilink.activity;

import static com.prinero.auvilink.activity.VideoJobsTest.device;
import static com.prinero.auvilink.activity.VideoJobsTest.register;
import static com.prinero.auvilink.activity.VideoJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.prefs.PreferenceStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import p2ptran.sdk.p2ptransdk;

/** The door-bell call and its live view against the camera stand-in, one test a job, and the wake-then-login rule. */
@RunWith(RobolectricTestRunner.class)
public class BellCallJobsTest {
    private final AppDriver app = new AppDriver();
    private static final String BELL = AppDriver.BELL;

    @BeforeClass
    public static void standIns() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @Before
    public void bellSound() {
        // MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay, so
        // the ring player can be prepared and started in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void close() {
        app.closeAll();
    }

    private BellCallActivity call() {
        // The door-bell is passed as deviceInfo with type "1", as a call for it would be.
        return app.start(BellCallActivity.class, new Intent().putExtra("deviceInfo", device(BELL, "1")));
    }

    private static boolean ringing(BellCallActivity a) {
        // The ring player is a private field, read by reflection; it is null until the screen
        // creates it.
        MediaPlayer p = ReflectionHelpers.getField(a, "ringPlayer");
        return p != null && p.isPlaying();
    }

    /** The door-bell's live view, opened as its tile opens it, playing. */
    private BellCallPlayActivity play() {
        register(BELL, "1");
        BellCallPlayActivity a = app.start(BellCallPlayActivity.class, new Intent().putExtra("deviceInfo", device(BELL, "1")));
        // The overlay hides once video arrives, so tests act only on a playing view.
        assertTrue(app.waitFor(() -> a.bufferingLayout.getVisibility() == View.GONE));
        return a;
    }

    private static View video(BellCallPlayActivity a) {
        // The first child of layOutVideo is the video view that taps go to.
        return ((ViewGroup) a.findViewById(R.id.layOutVideo)).getChildAt(0);
    }

    @Test
    public void callRingsAndVibratesAndDeclineCloses() {
        BellCallActivity a = call();
        Vibrator vibrator = a.getSystemService(Vibrator.class);
        assertTrue(app.waitFor(() -> ringing(a) && shadowOf(vibrator).isVibrating()));
        app.click(R.id.btn_cancel);
        assertTrue(a.isFinishing());
        // Declining finishes the call screen, and once the screens are closed the vibration has
        // stopped.
        app.closeAll();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void answerOpensTheDoorBellsVideo() {
        register(BELL, "1");
        call();
        app.click(R.id.btn_call);
        BellCallPlayActivity a = app.waitFor(BellCallPlayActivity.class);
        assertTrue(app.waitFor(() -> a.bufferingLayout.getVisibility() == View.GONE));
    }

    @Test
    public void unknownDoorBellIsLookedUpOnTheCloud() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // The logged-in account is created holding the door-bell, but the door-bell is not
        // registered locally, so the live view must get its details from AppDriver.cloud; the
        // camera then has device type "1".
        prefs.setUserId(AppDriver.account("13900000022", BELL));
        prefs.setPassword(AppDriver.PASSWORD);
        prefs.setLoggedIn(true);
        BellCallPlayActivity a = app.start(BellCallPlayActivity.class, new Intent().putExtra("deviceInfo", device(BELL, "1")));
        assertTrue(app.waitFor(() -> a.bufferingLayout.getVisibility() == View.GONE));
        assertEquals("1", CameraManager.findCamera(BELL).getDeviceType());
    }

    @Test
    public void screenshotBeforeTheVideoDoesNothing() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId(AppDriver.account("13900000023")); // an account the door-bell is not on
        prefs.setPassword(AppDriver.PASSWORD);
        prefs.setLoggedIn(true);
        BellCallPlayActivity a = app.start(BellCallPlayActivity.class, new Intent().putExtra("deviceInfo", device(BELL, "1")));
        // No video has arrived, so the screenshot must leave the screen open.
        app.click(R.id.img_screen_shot);
        assertFalse(a.isFinishing());
    }

    @Test
    public void speakerAndEarpieceSwitch() {
        BellCallPlayActivity a = play();
        AudioManager audio = a.getSystemService(AudioManager.class);
        // The live view starts on the speaker; img_voice switches to the earpiece with the
        // close_voice toast and back again.
        assertTrue(audio.isSpeakerphoneOn());
        app.click(R.id.img_voice);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(a.getString(R.string.close_voice), toast());
        app.click(R.id.img_voice);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void talkBackSendsTheMicrophone() {
        play();
        VideoJobsTest.talksBack(app, BELL);
    }

    @Test
    public void snapshotIsSavedWithItsToast() {
        BellCallPlayActivity a = play();
        app.click(R.id.img_screen_shot);
        assertTrue(app.waitFor(() -> a.getString(R.string.image_saved_success).equals(toast())));
    }

    @Test
    public void rotatedTapsShowAndHideTheControlsWithoutMovingTheCamera() {
        BellCallPlayActivity a = play();
        // Taps in landscape only hide and show the controls; the pan-tilt read before them must be
        // unchanged after.
        int[] panTilt = AppDriver.camera.panTilt(BELL);
        app.click(R.id.img_change_oriention);
        assertTrue(a.isLandscape);
        assertEquals(View.VISIBLE, a.liveControlLayout.getVisibility());
        VideoJobsTest.tap(video(a));
        assertTrue(app.waitFor(() -> a.liveControlLayout.getVisibility() == View.GONE));
        VideoJobsTest.tap(video(a));
        assertTrue(app.waitFor(() -> a.liveControlLayout.getVisibility() == View.VISIBLE));
        assertArrayEquals(panTilt, AppDriver.camera.panTilt(BELL));
        app.click(R.id.img_change_oriention0);
        assertFalse(a.isLandscape);
    }

    @Test
    public void bitrateAndVolume() {
        BellCallPlayActivity a = play();
        // Waits until the bitrate has been read, then picks the option other than the one shown:
        // if the label is not btn_video_bpi1 it picks bitrate_high and expects btn_video_bpi1,
        // otherwise bitrate_low and btn_video_bpi3.
        assertTrue(app.waitFor(() -> !app.text(R.id.text_check_bitrate).equals(a.getString(R.string.obtain))));
        boolean high = !app.text(R.id.text_check_bitrate).equals(a.getString(R.string.btn_video_bpi1));
        app.click(R.id.text_check_bitrate);
        app.click(high ? R.id.bitrate_high : R.id.bitrate_low);
        String label = a.getString(high ? R.string.btn_video_bpi1 : R.string.btn_video_bpi3);
        assertTrue(app.waitFor(() -> app.text(R.id.text_check_bitrate).equals(label)));
        // the volume bar is on the landscape controls: a drag to its bottom
        app.click(R.id.img_change_oriention);
        View bar = a.findViewById(R.id.seekbar_right);
        assertTrue(app.waitFor(() -> bar.getHeight() > 0));
        // A drag from y=5 to the bar's full height reaches the bottom, which sets the music volume
        // to 0.
        AppDriver.touch(bar, MotionEvent.ACTION_DOWN, 5, 5);
        AppDriver.touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight());
        assertEquals(0, a.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dataRateAndViewersAreShown() {
        BellCallPlayActivity a = play();
        // A second client watching the door-bell makes the viewer count read "2"; it is logged out
        // at the end.
        int viewer = VideoJobsTest.secondViewer(BELL);
        assertTrue(app.waitFor(() -> app.text(R.id.tv_flow_rate).matches("[1-9]\\d*KB/s")));
        String two = String.format(a.getString(R.string.share_device_online_user_nums), "2");
        assertTrue(app.waitFor(() -> app.text(R.id.online_nums).equals(two)));
        p2ptransdk.P2PClientLogout(viewer);
    }

    @Test
    public void unsharingThisDoorBellClosesTheScreen() {
        BellCallPlayActivity a = play();
        // Unsharing another device leaves the screen open; unsharing this door-bell closes it.
        VideoJobsTest.unshare(AppDriver.CAMERA);
        app.waitFor(() -> true);
        assertFalse(a.isFinishing());
        VideoJobsTest.unshare(BELL);
        assertTrue(app.waitFor(a::isFinishing));
    }

    @Test
    public void timeZoneIsSyncedAndLeavingSavesTheLastFrame() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Caracas"));
        try {
            play();
            // The door-bell is sent the phone's time zone, so its settings end with the zone set
            // above.
            assertTrue(app.waitFor(() -> AppDriver.camera.settings(BELL).endsWith(" America/Caracas")));
        } finally {
            TimeZone.setDefault(zone);
        }
        app.closeAll();
        // Closing the live view writes the last frame to YeeLens/LastBmp under the door-bell's id.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "YeeLens/LastBmp/" + BELL).length() > 0);
    }

    @Test
    public void doorBellIsWokenThenLoggedIn() {
        // Collects the ids whose updateState broadcast carries clientState 1, that is, every
        // device reported online.
        Set<String> online = new CopyOnWriteArraySet<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("clientState", 0) == 1)
                    online.add(intent.getStringExtra("clientStrId"));
            }
        }, new IntentFilter("com.auvilink.updateState"));
        register(BELL, "1"); // registered asleep: not connected
        register(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> online.contains(AppDriver.CAMERA)));
        assertFalse(online.contains(BELL));
        // Only this call wakes the door-bell; after it the door-bell is reported online.
        CameraManager.startCamera2(BELL, "1");
        assertTrue(app.waitFor(() -> online.contains(BELL)));
    }
}
