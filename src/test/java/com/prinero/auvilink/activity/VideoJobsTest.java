/*
 * Exercises live view (VideoPlayActivity) and replay (VideoReplayActivity) against the camera
 * server, one test per user job. Tests register a device with CameraManager directly instead of
 * going through the device list, except the first test, which goes from a logged-in tile. State is
 * checked from outside: the picture's brightness is read back out of the OpenGLDrawer bitmap,
 * audio players through reflection, and talk-back bytes, pan/tilt and settings through
 * AppDriver.camera. A second P2P client logged into the same camera raises the viewer count. The
 * replay tests also pin down the timeline rule: 360 px per hour, i.e. 10 s per pixel, with the
 * remainder dropped.
 */
package com.prinero.auvilink.activity;

import static com.prinero.auvilink.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.bean.DeviceInfo;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.DrawerManager;
import com.prinero.auvilink.network.OpenGLDrawer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import p2ptran.sdk.p2ptransdk;

/** Live view and replay against the camera stand-in, one test a job, and the timeline's rule. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * A new driver for each test instance; close() shuts its activities after each test.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void standIns() throws Exception {
        // The camera server is started once for the class and kept running across all tests.
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        app.closeAll();
    }

    /**
     * Builds the DeviceInfo extra that VideoPlayActivity reads, with only the uid, type and a
     * display name set.
     */
    static DeviceInfo device(String uid, String type) {
        DeviceInfo d = new DeviceInfo();
        d.setStrUUID(uid);
        d.setDeviceType(type);
        d.setStrCameraName("Cam");
        return d;
    }

    /** Registers the device as the device list does (a camera connects at once). */
    static void register(String uid, String type) {
        // The address is given as "host-port", pointing the P2P layer at the local camera server's
        // port.
        CameraManager.p2pServer = "127.0.0.1-" + AppDriver.camera.getPort();
        CameraManager.addCamera(uid, "Cam", "admin", type, false, "");
    }

    /** The camera's live view, reached as a tile tap reaches it, showing frames. */
    private VideoPlayActivity live() {
        // Type "0" is used for the plain camera throughout; replay uses "1" for the door bell.
        register(AppDriver.CAMERA, "0");
        // Binds drawer channel 0 to the camera, so drawers[0] and audioPlayers[0] are the ones the
        // tests inspect.
        DrawerManager.getInstance().setChannelId(0, AppDriver.CAMERA);
        VideoPlayActivity a = app.start(VideoPlayActivity.class, new Intent().putExtra("deviceInfo", device(AppDriver.CAMERA, "0")));
        // The buffering layout is hidden once frames arrive, so the helper returns only when the
        // picture is playing.
        assertTrue(app.waitFor(() -> a.bufferingLayout.getVisibility() == View.GONE));
        return a;
    }

    /** Mean luminance of the picture the drawer shows. */
    static int luma(OpenGLDrawer drawer) {
        // The drawer's private bitmap is read through reflection, because the picture is not
        // otherwise reachable from the test.
        Bitmap f = ReflectionHelpers.getField(drawer, "frame");
        int sum = 0, n = 0;
        // Samples every eighth pixel in both directions, and n counts the samples.
        for (int y = 0; y < f.getHeight(); y += 8)
            for (int x = 0; x < f.getWidth(); x += 8, n++) {
                int c = f.getPixel(x, y);
                // Shift binds tighter than &, so each part is (c >> shift) & 0xff. The weights are
                // the 0.299/0.587/0.114 luma mix in thousandths, divided per pixel. White gives
                // 1000*255/1000 = 255, and pure red gives 299*255/1000 = 76.
                sum += (299 * (c >> 16 & 0xff) + 587 * (c >> 8 & 0xff) + 114 * (c & 0xff)) / 1000;
            }
        return sum / n;
    }

    /** A tap, then a pause longer than a double tap's. */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 50, 50);
        touch(v, MotionEvent.ACTION_UP, 50, 50);
        // Idling 400 ms lets the double-tap timeout lapse, so the tap is handled as a single tap
        // and the next one cannot pair with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A second phone logs in to uid, so the viewer count changes; its client (log it out after). */
    static int secondViewer(String uid) {
        // Encrypt writes into a 64-byte buffer, and only its first 32 bytes are passed to login as
        // the password.
        byte[] pass = new byte[64];
        p2ptransdk.Encrypt("admin", pass);
        // The returned handle is what P2PClientLogout takes; the caller must log out so the viewer
        // count drops again.
        int client = p2ptransdk.P2PCreateClient(p2ptransdk.P2PCreateReader(), 100, 100, 6000, 6000);
        p2ptransdk.P2PClientLogin(client, "127.0.0.1-" + AppDriver.camera.getPort(), uid, "admin", new String(pass, 0, 32));
        return client;
    }

    static String toast() {
        // Turns a missing toast into "", so equality checks fail cleanly and the CharSequence is
        // compared as a String.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    static void unshare(String uid) {
        // Posts the unshare event on the default EventBus with the device id in its extras, as
        // screens showing that device receive it.
        DeviceEvent event = new DeviceEvent("com.auvilink.play.unshare");
        Bundle b = new Bundle();
        b.putString("deviceId", uid);
        event.setExtras(b);
        EventBus.getDefault().post(event);
    }

    @Test
    public void tileOpensLiveViewAndLeavingSavesTheThumbnail() throws Exception {
        // Uses its own account holding only the camera, so the list has exactly one tile.
        AppDriver.account("13900000021", AppDriver.CAMERA);
        DeviceListActivity list = app.logIn("13900000021");
        // Status 1 on the device means the tile is online; the tap below needs that before it
        // opens live view.
        assertTrue(app.waitFor(() -> list.adapter.getCount() == 1 && list.adapter.getDevice(0).status == 1));
        ((android.widget.AbsListView) list.findViewById(R.id.list_device)).getChildAt(0).findViewById(R.id.ll_device_state).performClick();
        VideoPlayActivity a = app.waitFor(VideoPlayActivity.class);
        assertTrue(app.waitFor(() -> a.bufferingLayout.getVisibility() == View.GONE));
        // the camera reports its viewers as the stream starts (the list logged in long before)
        assertTrue(app.waitFor(() -> app.text(R.id.online_nums).equals(a.getString(R.string.viewer) + "1/4")));
        // Leaving live view stores the last frame as the tile's thumbnail and as a file named by
        // the uid under YeeLens/LastBmp.
        app.click(R.id.img_back);
        assertTrue(app.waitFor(() -> list.adapter.getDevice(0).getLastBmp() != null));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "YeeLens/LastBmp/" + AppDriver.CAMERA).length() > 0);
    }

    @Test
    public void tapShowsAndHidesTheControls() {
        VideoPlayActivity a = live();
        // The first child of layOutVideo is the video view that takes the touches.
        View video = ((android.view.ViewGroup) a.findViewById(R.id.layOutVideo)).getChildAt(0);
        tap(video);
        // The first single tap hides the controls and the second shows them again; tap's pause
        // keeps the two from being seen as a double tap.
        assertTrue(app.waitFor(() -> a.liveControlLayout.getVisibility() == View.GONE));
        tap(video);
        assertTrue(app.waitFor(() -> a.liveControlLayout.getVisibility() == View.VISIBLE));
    }

    @Test
    public void swipeMovesTheCamera() {
        VideoPlayActivity a = live();
        View video = ((android.view.ViewGroup) a.findViewById(R.id.layOutVideo)).getChildAt(0);
        int pan = AppDriver.camera.panTilt(AppDriver.CAMERA)[0];
        touch(video, MotionEvent.ACTION_DOWN, 50, 50);
        // A 100 px drag to the right with 5 px of vertical drift.
        touch(video, MotionEvent.ACTION_MOVE, 150, 55);
        touch(video, MotionEvent.ACTION_UP, 150, 55);
        // The drag must raise the camera's pan by exactly 4, measured against the value read
        // before the drag.
        assertTrue(app.waitFor(() -> AppDriver.camera.panTilt(AppDriver.CAMERA)[0] == pan + 4));
    }

    @Test
    public void listeningTurnsOffAndOn() {
        VideoPlayActivity a = live();
        // The player is captured before the clicks, so the same object is checked each time.
        Object player = DrawerManager.getInstance().audioPlayers[0];
        app.click(R.id.img_voice);
        assertEquals(a.getString(R.string.close_voice), toast());
        // The private "playing" flag of the player shows whether sound is actually stopped, not
        // just the toast.
        assertFalse(ReflectionHelpers.<Boolean>getField(player, "playing"));
        app.click(R.id.img_voice);
        assertEquals(a.getString(R.string.open_voice), toast());
        assertTrue(ReflectionHelpers.<Boolean>getField(player, "playing"));
    }

    @Test
    public void coveredAndUncoveredPlaysTheSoundOnce() {
        live();
        Object first = DrawerManager.getInstance().audioPlayers[0];
        // After covering and uncovering, the old player must be stopped and the player now in slot
        // 0 must be playing, so the sound plays from one player only.
        app.coverAndUncover();
        assertFalse(ReflectionHelpers.<Boolean>getField(first, "playing"));
        assertTrue(ReflectionHelpers.<Boolean>getField(DrawerManager.getInstance().audioPlayers[0], "playing"));
    }

    @Test
    public void talkBackSendsTheMicrophone() {
        live();
        talksBack(app, AppDriver.CAMERA);
    }

    /** The microphone button: talk-back opens and the device takes its sound; a second tap closes it. */
    static void talksBack(AppDriver app, String uid) {
        // Static so that other tests can check talk-back on another device. The byte count is
        // taken before the tap, so only sound sent after it counts.
        long before = AppDriver.camera.talkBytes(uid);
        app.click(R.id.img_mac);
        assertEquals(app.current().getString(R.string.open_mac), toast());
        // More than 1000 new bytes at the device shows microphone audio is being streamed, not
        // just the button toggled.
        assertTrue(app.waitFor(() -> AppDriver.camera.talkBytes(uid) > before + 1000));
        app.click(R.id.img_mac);
        assertEquals(app.current().getString(R.string.close_mac), toast());
    }

    @Test
    public void snapshotIsSavedWithItsToast() {
        VideoPlayActivity a = live();
        app.click(R.id.img_screen_shot);
        assertTrue(app.waitFor(() -> a.getString(R.string.screen_shot_saved).equals(toast())));
        // The saved snapshot lands under YeeLens/Photo on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "YeeLens/Photo").list().length > 0);
    }

    @Test
    public void bitrateIsSetAndReadBack() {
        VideoPlayActivity a = live();
        // The label first reads "obtain" until the device reports its bitrate.
        assertTrue(app.waitFor(() -> !app.text(R.id.text_check_bitrate).equals(a.getString(R.string.obtain))));
        // Picks whichever button changes the label. If it reads bpi3, tapping bitrate_high must
        // show bpi1; if it reads bpi1, tapping bitrate_low must show bpi3. So the wait cannot pass
        // on the old text.
        boolean high = !app.text(R.id.text_check_bitrate).equals(a.getString(R.string.btn_video_bpi1));
        app.click(R.id.text_check_bitrate);
        assertEquals(View.VISIBLE, a.bitrateGroup.getVisibility());
        app.click(high ? R.id.bitrate_high : R.id.bitrate_low);
        String label = a.getString(high ? R.string.btn_video_bpi1 : R.string.btn_video_bpi3);
        assertTrue(app.waitFor(() -> app.text(R.id.text_check_bitrate).equals(label)));
    }

    @Test
    public void brightnessAndVolume() {
        VideoPlayActivity a = live();
        // Drawer 0 is the one bound to the camera in live().
        OpenGLDrawer drawer = DrawerManager.getInstance().drawers[0];
        ((SeekBar) a.findViewById(R.id.seekbar_left)).setProgress(0);
        // Brightness at progress 0 must darken the sampled picture below mean luma 80.
        assertTrue(app.waitFor(() -> luma(drawer) < 80));
        ListView lights = (ListView) a.findViewById(R.id.light_list);
        // The first entry of the light list must brighten it above 160.
        lights.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> luma(drawer) > 160));
        AudioManager audio = a.getSystemService(AudioManager.class);
        ((SeekBar) a.findViewById(R.id.seekbar_right)).setProgress(3);
        // The right seek bar sets the music stream volume directly: progress 3 gives volume 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((ListView) a.findViewById(R.id.voice_list)).performItemClick(null, 4, 4);
        // Position 4 of the voice list sets the music volume to 10.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dataRateAndViewersAreShown() {
        VideoPlayActivity a = live();
        int viewer = secondViewer(AppDriver.CAMERA);
        // The rate must be a positive whole number with no leading zero, followed by "KB/s".
        assertTrue(app.waitFor(() -> app.text(R.id.tv_flow_rate).matches("[1-9]\\d*KB/s")));
        // The viewer label counts the app plus the second client, out of four.
        assertTrue(app.waitFor(() -> app.text(R.id.online_nums).equals(a.getString(R.string.viewer) + "2/4")));
        p2ptransdk.P2PClientLogout(viewer);
    }

    @Test
    public void unsharingTheDeviceClosesTheScreen() {
        VideoPlayActivity a = live();
        // An id that is not the shown device must leave the screen open.
        unshare("AUVI000000000099");
        // This wait ends at once; it gives the posted event a turn to be handled before
        // isFinishing is checked.
        app.waitFor(() -> true);
        assertFalse(a.isFinishing());
        unshare(AppDriver.CAMERA);
        assertTrue(app.waitFor(a::isFinishing));
    }

    @Test
    public void timeZoneIsSyncedOnceItPlays() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is switched before live() so that the app sends it once playback starts;
        // finally restores the phone's zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        try {
            live();
            // The camera's settings string ends with a space and the zone id it was given.
            assertTrue(app.waitFor(() -> AppDriver.camera.settings(AppDriver.CAMERA).endsWith(" Asia/Kathmandu")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- replay ----

    private VideoReplayActivity replay(String uid, String type) {
        // Replay needs the device registered just as live view does, and takes the id and type as
        // plain string extras.
        register(uid, type);
        VideoReplayActivity a = app.start(VideoReplayActivity.class,
                new Intent().putExtra("deviceId", uid).putExtra("deviceType", type));
        return a;
    }

    private void pickDate(Calendar day) {
        app.click(R.id.replay_date);
        // The date row shows a DatePickerDialog, taken as the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This wait ends at once; it gives the search started by the new date a turn.
        app.waitFor(() -> true);
    }

    @Test
    public void replaySearchesTheDayAndPlaysItsFirstRecording() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        // the stand-in's SD card holds 08:00, 12:30 and 18:15 of today and yesterday
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360 && app.text(R.id.replay_time).contains(" 08:00:0")));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(yesterday);
        // a.day holds the day of the month last picked.
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), a.day);
        // The time text shows "-DD 08:00:0" with the day zero-padded, e.g. "-07 08:00:0" on the
        // 7th.
        assertTrue(app.waitFor(() -> app.text(R.id.replay_time).contains(String.format("-%02d 08:00:0", a.day))));
    }

    @Test
    public void timelineMapsTimeToPosition() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360));
        // Only the time part is used by the rule: 12*360 + 30*6 + 25/10 = 4320 + 180 + 2 = 4502,
        // the 5 s past 12:30:20 being dropped.
        a.strTime = "2020-02-03 12:30:25";
        // Message 7 makes the replay handler move the timeline to strTime.
        a.replayHandler.sendEmptyMessage(7);
        app.waitFor(() -> true);
        assertEquals(4502, a.scrollX); // 1 px = 10 s, the rest dropped
        // The scroll view itself must be moved as well, not just the field.
        assertEquals(4502, a.timeScrollView.getScrollX());
    }

    @Test
    public void replayPlaysFromThePointPicked() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360));
        // 4503 - 12*360 = 183 px, i.e. 30 minutes (180 px) and 3 px of 10 s each, which is
        // 12:30:30.
        a.timeScrollView.scrollTo(4503, 0); // 12:30:30, within the 12:30 recording
        touch(a.timeScrollView, MotionEvent.ACTION_DOWN, 10, 10);
        String shown = app.text(R.id.replay_time);
        // Waits until a play tick updates the time text, so playback is running before the finger
        // lifts.
        app.waitFor(() -> !app.text(R.id.replay_time).equals(shown)); // a play tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the next comes before the point is read
        touch(a.timeScrollView, MotionEvent.ACTION_UP, 10, 10);
        // Lifting the finger seeks to the point under the timeline, so the shown time moves into
        // 12:30:3x.
        assertTrue(app.waitFor(() -> app.text(R.id.replay_time).contains(" 12:30:3")));
    }

    @Test
    public void replaySoundLevelAndBrightness() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360));
        ((ListView) a.findViewById(R.id.replay_voice_list)).performItemClick(null, 5, 5);
        assertEquals(9, a.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(app.waitFor(() -> a.loadingView.getVisibility() == View.GONE)); // the recording shows
        OpenGLDrawer drawer = DrawerManager.getInstance().drawers[0];
        ((SeekBar) a.findViewById(R.id.seekbar_left)).setProgress(12);
        // Progress 12 on the replay's left seek bar must brighten the sampled picture above mean
        // luma 160.
        assertTrue(app.waitFor(() -> luma(drawer) > 160));
    }

    @Test
    public void noRecordingAndNoSdCardAreToasted() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360));
        Calendar day = Calendar.getInstance();
        // A date with no recordings on the SD card; Calendar months are zero-based, so 0 is
        // January.
        day.set(2001, 0, 1);
        pickDate(day);
        assertTrue(app.waitFor(() -> a.getString(R.string.none_replay_data).equals(toast())));
        // Without an SD card the search answers with none_sd_card instead of none_replay_data.
        AppDriver.camera.setSdCard(AppDriver.CAMERA, false);
        try {
            pickDate(Calendar.getInstance());
            assertTrue(app.waitFor(() -> a.getString(R.string.none_sd_card).equals(toast())));
        } finally {
            // Puts the card back for the other tests even when the assertion fails.
            AppDriver.camera.setSdCard(AppDriver.CAMERA, true);
        }
        // Message 12 would be a repeated search; neither failure may leave one pending.
        assertFalse(a.replayHandler.hasMessages(12)); // no search again and again
    }

    @Test
    public void replayShowsViewersAndClosesWhenUnshared() {
        VideoReplayActivity a = replay(AppDriver.CAMERA, "0");
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360));
        int viewer = secondViewer(AppDriver.CAMERA);
        // The replay screen has its own viewer label, which counts the second client as well.
        assertTrue(app.waitFor(() -> app.text(R.id.replay_viewer).equals(a.getString(R.string.viewer) + "2/4")));
        p2ptransdk.P2PClientLogout(viewer);
        unshare(AppDriver.CAMERA);
        assertTrue(app.waitFor(a::isFinishing));
    }

    @Test
    public void sleepingDoorBellIsWokenAndSearched() {
        // Type "1" is the door bell, which must be woken before its SD card can be searched.
        VideoReplayActivity a = replay(AppDriver.BELL, "1");
        // The door bell's card gives the same first recording, 08:00, as the camera's.
        assertTrue(app.waitFor(() -> a.scrollX == 8 * 360 && app.text(R.id.replay_time).contains(" 08:00:0")));
    }
}
