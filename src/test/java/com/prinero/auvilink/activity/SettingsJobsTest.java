/*
 * Drives the camera settings screen through the real UI under Robolectric. Once per class the
 * camera, cloud and push servers are started and one account is created holding both the camera
 * and the door bell. Each test logs in through the login screen, taps the device tile's "more"
 * panel to reach EventSettingActivity, and asserts on the texts, toasts and server-side state that
 * result. The helpers build on one another: open uses login and tapOnTile, and then waits until
 * every read-back field has left its placeholder. set and changePassword tap a row and a
 * child-view button, then wait for the toast or for the device to be re-added. The servers outlive
 * a single test, so state a test changes on them, such as the SD card, is put back in finally
 * blocks.
 */
package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

/** Camera settings (EventSettingActivity from a tile's "more" panel) against the camera and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Login name of the one account that every test in the class logs in with; it is created once
     * in standIns.
     */
    static final String USER = "13900000011";
    /**
     * Account id returned when the account is made; renamePasswordAndWifi needs it to query the
     * cloud directly.
     */
    static String userId;
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, and close()
     * shuts its activities down afterwards.
     */
    final AppDriver app = new AppDriver();

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test. The servers are started first, and the account
        // with both devices bound is then made on them.
        AppDriver.startStandIns();
        userId = AppDriver.account(USER, AppDriver.CAMERA, AppDriver.BELL);
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        // Closes every activity this test opened, so the next test's login starts from a fresh
        // screen stack.
        app.closeAll();
    }

    /** Logs in through the login screen and waits for the account's two tiles. */
    static DeviceListActivity login(AppDriver app) {
        DeviceListActivity list = app.logIn(USER);
        // The account holds two devices, so two laid-out tiles means the list has loaded;
        // tapOnTile relies on those child views existing.
        assertTrue(app.waitFor(() -> ((AbsListView) list.findViewById(R.id.list_device)).getChildCount() == 2));
        return list;
    }

    /** Taps a view on the tile of a device. */
    static void tapOnTile(DeviceListActivity list, String uid, int id) {
        // Walks the adapter positions and clicks the child view at the same index. This only lines
        // up while every tile is laid out, as with two tiles. An unknown uid clicks nothing.
        AbsListView grid = (AbsListView) list.findViewById(R.id.list_device);
        for (int i = 0; i < list.adapter.getCount(); i++)
            if (list.adapter.getDevice(i).strUUID.equals(uid))
                grid.getChildAt(i).findViewById(id).performClick();
    }

    /** Logs in, opens the device's "more" panel and its settings; waits for the values read from the device. */
    private EventSettingActivity open(String uid) {
        // The tile's "more" button opens the panel that holds the event_setting entry.
        tapOnTile(login(app), uid, R.id.more);
        app.click(R.id.event_setting);
        EventSettingActivity s = app.waitFor(EventSettingActivity.class);
        String obtain = s.getString(R.string.obtain);
        // The door bell hides the motion row and the camera hides the body-sensitivity row, so
        // only the row the device shows is waited on.
        int shown = uid.equals(AppDriver.BELL) ? R.id.tv_body_sensity : R.id.tv_move_senser;
        // The wait ends once none of the five fields still reads the "obtain" text, meaning the
        // device has answered every read.
        assertTrue(app.waitFor(() -> Arrays.stream(new int[] {R.id.tv_time_zone, R.id.tv_video_dpi, R.id.tv_recode_mode,
                shown, R.id.tv_device_wifi}).noneMatch(id -> app.text(id).equals(obtain))));
        return s;
    }

    /** Taps the row, then the button of the child view it opens; waits for the toast. */
    private void set(int row, int button, int toast) {
        // Clearing the toasts first means the toast awaited below can only come from this set.
        ShadowToast.reset();
        app.click(row);
        app.click(button);
        String text = app.current().getString(toast);
        // The expected text is passed as the assertion message, so a timeout shows which toast
        // never came.
        assertTrue(text, app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private void waitForText(int id, int string) {
        String text = app.current().getString(string);
        assertTrue(text, app.waitFor(() -> app.text(id).equals(text)));
    }

    /** The free space the device information child view shows once the device has answered. */
    private String freeSpace() {
        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand the text out.
        String[] free = {""};
        // Each poll opens the info view, reads the fifth line and closes it again, until the text
        // is non-empty. The result of the wait is ignored, so a timeout returns an empty string.
        app.waitFor(() -> {
            app.click(R.id.ll_device_info);
            free[0] = app.text(R.id.info_text5);
            app.click(R.id.cancel);
            return !free[0].isEmpty();
        });
        return free[0];
    }

    /** Changes the device password on its panel: the camera, then the cloud take it, then the device is re-added with it. */
    private void changePassword(String uid, String old, String psw) {
        // Keeps the manager's current entry; the wait below compares by identity and ends when the
        // entry is replaced by the re-added device.
        CameraItem before = CameraManager.findCameraById(uid);
        app.click(R.id.ll_device_psw);
        app.type(R.id.edit_old_psw, old);
        app.type(R.id.edit_new_psw, psw);
        app.type(R.id.edit_renew_psw, psw);
        ShadowToast.reset();
        app.click(R.id.child_btn1);
        assertTrue(app.waitFor(() -> CameraManager.findCameraById(uid) != before));
        // Read straight after the entry changes, without waiting, so the success toast must
        // already be shown by then.
        assertEquals(app.current().getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraValuesAreReadAndEachSetIsAnswered() {
        open(AppDriver.CAMERA);
        // The plain camera has no body sensor, so that row stays hidden.
        assertEquals(View.GONE, app.current().findViewById(R.id.ll_body_sensity).getVisibility());
        set(R.id.ll_video_dpi, R.id.child_btn3, R.string.set_success);
        // Expects the bpi3 label after the third button of the resolution child view.
        waitForText(R.id.tv_video_dpi, R.string.btn_video_bpi3);
        set(R.id.ll_video_model, R.id.child_btn3, R.string.set_success);
        waitForText(R.id.tv_recode_mode, R.string.btn_video_model3);
        set(R.id.ll_move_senser, R.id.child_btn1, R.string.set_success);
        waitForText(R.id.tv_move_senser, R.string.btn_highest);
        set(R.id.ll_device_time, R.id.child_btn1, R.string.set_success);
        // The app takes the phone's default zone for the time-zone set, so it is switched to
        // Asia/Shanghai only for that call and restored in finally even if the set fails.
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            set(R.id.ll_device_time_zone, R.id.child_btn1, R.string.set_success);
        } finally {
            TimeZone.setDefault(phone);
        }
        // The shown zone ends with the zone id and carries its offset, which for Asia/Shanghai
        // contains "08".
        assertTrue(app.waitFor(() -> app.text(R.id.tv_time_zone).endsWith("Asia/Shanghai")));
        assertTrue(app.text(R.id.tv_time_zone).contains("08"));

        // formatting empties the recordings: the free space is read again
        String before = freeSpace();
        set(R.id.ll_format_sdcard, R.id.child_btn1, R.string.set_success);
        // freeSpace is polled until the device reports the figure it gives after formatting.
        assertTrue(app.waitFor(() -> freeSpace().equals("7600 MB")));
        // Proves the value actually changed, rather than having been 7600 MB from the start.
        assertTrue(!before.equals("7600 MB"));

        // a set the camera refuses (no SD card to format) is shown as failed
        AppDriver.camera.setSdCard(AppDriver.CAMERA, false);
        try {
            set(R.id.ll_format_sdcard, R.id.child_btn1, R.string.set_field);
        } finally {
            // Puts the card back even if the assertion fails, since the server is shared with the
            // later tests.
            AppDriver.camera.setSdCard(AppDriver.CAMERA, true);
        }
    }

    @Test
    public void doorBellIsWokenReadAndStillAnswersAfterComingBack() {
        // The door bell's settings are read only after it has been woken, which open waits for
        // through the read-back fields.
        open(AppDriver.BELL);
        // The door bell has no motion row; its sensitivity is set through ll_body_sensity instead.
        assertEquals(View.GONE, app.current().findViewById(R.id.ll_move_senser).getVisibility());
        set(R.id.ll_body_sensity, R.id.child_btn5, R.string.set_success);
        // The fifth button of the body-sensitivity view is labelled with the btn_video_model3
        // string.
        waitForText(R.id.tv_body_sensity, R.string.btn_video_model3);
        app.click(R.id.ll_device_info);
        // The sixth line of the device information view reads 100% for the door bell.
        assertEquals("100%", app.text(R.id.info_text6));
        app.click(R.id.cancel);

        app.leaveAndReturn(); // the door-bell is let go while the screen is hidden
        set(R.id.ll_body_sensity, R.id.child_btn2, R.string.set_success);
        // Answered after the return trip, which shows the door bell is reached again once the
        // screen comes back.
        waitForText(R.id.tv_body_sensity, R.string.btn_high);

        changePassword(AppDriver.BELL, "admin", "bell2"); // the door-bell is re-added, and woken
        set(R.id.ll_body_sensity, R.id.child_btn1, R.string.set_success);
    }

    @Test
    public void renamePasswordAndWifi() throws Exception {
        open(AppDriver.CAMERA);
        // The camera reports its Wi-Fi network as "Home" before anything is changed.
        assertEquals("Home", app.text(R.id.tv_device_wifi));
        app.click(R.id.ll_device_name);
        app.type(R.id.edit_device_name, "Porch");
        app.click(R.id.child_btn1);
        // The name row updates only after the device and cloud have answered, so this is polled.
        assertTrue(app.waitFor(() -> app.text(R.id.tv_device_name).equals("Porch")));

        app.click(R.id.ll_device_psw);
        app.click(R.id.cancel);
        // Cancelling the password view must also hide the blur overlay it brought up.
        assertEquals(View.GONE, app.current().findViewById(R.id.ll_blur).getVisibility());
        changePassword(AppDriver.CAMERA, "admin", "admin1");
        changePassword(AppDriver.CAMERA, "admin1", "admin2"); // the one just set is the old one now
        // Reads the device record straight from the cloud with the account's credentials, to check
        // that both the name and the last password reached it.
        String device = AppDriver.cloud("device_info", "user_id", userId, "user_pass", AppDriver.PASSWORD, "device_id", AppDriver.CAMERA);
        assertEquals("admin2", JSON.parseObject(device).getJSONObject("device_info").getString("device_pass"));
        assertEquals("Porch", JSON.parseObject(device).getJSONObject("device_info").getString("device_name"));
        // After being re-added with the new password, the camera must connect again; the connect
        // state becomes 1.
        assertTrue(app.waitFor(() -> CameraManager.findCameraById(AppDriver.CAMERA).getConnectState() == 1));

        // Wi-Fi: the phone's scan, a network picked, a password of at least 8 characters
        WifiManager wifi = (WifiManager) app.current().getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi manager returns these two networks as the phone's scan, in this order.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("Garden", "00:11:22:33:44:66", "", -70, 2437)));
        app.click(R.id.ll_wifi_setting);
        ListView networks = (ListView) app.current().findViewById(R.id.wifi_list);
        // Position 1 picks "Garden", the second scan result.
        networks.performItemClick(null, 1, 1);
        // Seven characters is one short, so the commit is refused with the wifi_psw_biger_8 toast
        // and nothing is sent.
        app.type(R.id.wifi_password, "garden1");
        app.click(R.id.wifi_btn_commit);
        assertEquals(app.current().getString(R.string.wifi_psw_biger_8), ShadowToast.getTextOfLatestToast());
        // Eight characters is the least the screen accepts.
        app.type(R.id.wifi_password, "garden12");
        app.click(R.id.wifi_btn_commit);
        assertEquals(app.current().getString(R.string.wifi_setting), ShadowToast.getTextOfLatestToast());
        // The camera's stored settings begin with the SSID, then the password, each followed by a
        // space.
        assertTrue(app.waitFor(() -> AppDriver.camera.settings(AppDriver.CAMERA).startsWith("Garden garden12 ")));

        app.back(); // the list keeps the new name
        DeviceListActivity list = app.waitFor(DeviceListActivity.class);
        // findDevice can return null until the list has reloaded, so it is checked before the
        // name.
        assertTrue(app.waitFor(() -> list.findDevice(AppDriver.CAMERA) != null && "Porch".equals(list.findDevice(AppDriver.CAMERA).strCameraName)));
    }

    @Test
    public void firmwareCheckUpgradeAndProgress() {
        EventSettingActivity s = open(AppDriver.CAMERA);
        app.click(R.id.ll_device_upgrade);
        // The upgrade check shows a dialog once the device has answered, so both its presence and
        // isShowing are waited on.
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The confirm button sits in the dialog's own view, not in the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.firmware_upgrade_confirm).performClick();
        String upgrading = s.getString(R.string.device_upgrading);
        assertTrue(app.waitFor(() -> upgrading.equals(ShadowToast.getTextOfLatestToast())));
        // After the upgrade-in-progress toast, completion shows a fixed literal text rather than a
        // string resource.
        assertTrue(app.waitFor(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast())));
        // A second check on the now-current firmware must report that no upgrade is available.
        app.click(R.id.ll_device_upgrade);
        String none = s.getString(R.string.none_upgrade);
        assertTrue(app.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast())));
    }
}
