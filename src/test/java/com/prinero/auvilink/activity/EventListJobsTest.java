package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.bean.EventBean;
import com.prinero.auvilink.bean.EventNumBean;
import com.prinero.auvilink.jsx.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The event list of a device (EventListActivity) and the image pager, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventListJobsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final AppDriver app = new AppDriver();

    @BeforeClass
    public static void standIns() throws Exception {
        AppDriver.startStandIns();
        // Created once for the class, so each test's login through SettingsJobsTest reuses the
        // same account and devices.
        AppDriver.account(SettingsJobsTest.USER, AppDriver.CAMERA, AppDriver.BELL);
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        app.closeAll();
    }

    /** Stores an event as the push service does; its title is its name. */
    private void store(String uid, String title, long time) throws Exception {
        // Title and content are both set to the name, because shown() and stored() compare by
        // title alone.
        EventBean e = new EventBean();
        e.setDeviceId(uid);
        // Time is stored as a string; the tests order events by passing seconds that grow with
        // each one.
        e.setEventTime(String.valueOf(time));
        e.setRecmode("0");
        e.setEventTittle(title);
        e.setEventContent(title);
        DbUtils.create(context, "event").save(e);
    }

    private List<String> stored(String uid) throws Exception {
        List<String> titles = new ArrayList<>();
        // Returns titles in the order the query gives them; the assertions expect that to be the
        // order of storing, e.g. "[e1, e3]".
        List<EventBean> events = DbUtils.create(context, "event").findAll(Selector.from(EventBean.class).where("deviceId", "==", uid));
        for (EventBean e : events)
            titles.add(e.getEventTittle());
        return titles;
    }

    /** The titles the list shows, top first. */
    private String shown() {
        ListView list = (ListView) app.current().findViewById(R.id.list_check_event);
        StringBuilder titles = new StringBuilder();
        // A list with no adapter yet reads as "", which the waits treat as not loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            titles.append(((EventBean) list.getAdapter().getItem(i)).getEventTittle()).append(' ');
        return titles.toString().trim();
    }

    /** Taps row i of the list (in edit mode: checks or unchecks it). */
    private void tapRow(int i) {
        ((ListView) app.current().findViewById(R.id.list_check_event)).getChildAt(i).performClick();
        app.waitFor(() -> true);
    }

    @Test
    public void eventIconShowsTheDevicesEventsAndDeletesTheChecked() throws Exception {
        // The bell's b1 falls between camera events in time but must never appear in the camera's
        // list, which shows newest first: "e3 e2 e1".
        long t = 1700000000;
        store(AppDriver.CAMERA, "e1", t);
        store(AppDriver.CAMERA, "e2", t + 60);
        store(AppDriver.BELL, "b1", t + 90);
        store(AppDriver.CAMERA, "e3", t + 120);
        EventNumBean unread = new EventNumBean();
        unread.setDeviceId(AppDriver.CAMERA);
        unread.setEventNum(3);
        // Three unread events are recorded for the camera; opening the list must clear every
        // eventNum row.
        DbUtils.create(context, "eventNum").save(unread);

        SettingsJobsTest.tapOnTile(SettingsJobsTest.login(app), AppDriver.CAMERA, R.id.img_event);
        app.waitFor(EventListActivity.class);
        assertTrue(app.waitFor(() -> shown().equals("e3 e2 e1")));
        assertEquals(0, DbUtils.create(context, "eventNum").findAll(EventNumBean.class).size());

        // an event arriving while the list is open (the push service stores it, then tells)
        store(AppDriver.CAMERA, "e4", t + 180);
        // The event is stored first and then announced, the same order the push service uses, so
        // the list can reload it on the broadcast.
        context.sendBroadcast(new Intent("com.auvilink.get.event").putExtra("deviceId", AppDriver.CAMERA));
        assertTrue(app.waitFor(() -> shown().equals("e4 e3 e2 e1")));

        // Edit mode turns the header's right button into cancel and shows the delete bar.
        app.click(R.id.common_header_right);
        assertEquals(context.getString(R.string.string_cancel), app.text(R.id.common_header_right));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.ll_delete).getVisibility());
        // With "e4 e3 e2 e1" shown, rows 0 and 2 are e4 and e2, which leaves "e3 e1" after the
        // delete.
        tapRow(0);
        tapRow(2);
        app.click(R.id.tv_delete);
        assertEquals("e3 e1", shown());
        assertEquals("[e1, e3]", stored(AppDriver.CAMERA).toString());
        assertEquals("[b1]", stored(AppDriver.BELL).toString());
        // After a delete the list leaves edit mode: the header label returns and the bar hides.
        assertEquals(context.getString(R.string.compile), app.text(R.id.common_header_right));
        assertEquals(View.GONE, app.current().findViewById(R.id.ll_delete).getVisibility());

        // The left header button returns to the device list.
        app.click(R.id.common_header_left);
        app.waitFor(DeviceListActivity.class);
    }

    @Test
    public void selectAllThenUncheckOneDeletesTheOthers() throws Exception {
        for (int i = 1; i <= 3; i++)
            store(AppDriver.CAMERA, "e" + i, 1700000000 + 60 * i);
        SettingsJobsTest.tapOnTile(SettingsJobsTest.login(app), AppDriver.CAMERA, R.id.more);
        app.click(R.id.event_check_event);
        app.waitFor(EventListActivity.class);
        assertTrue(app.waitFor(() -> shown().equals("e3 e2 e1")));

        app.click(R.id.common_header_right);
        // Checks e3, then "select all" checks every row; unchecking row 0 removes e3 from the
        // selection, so the delete leaves only e3.
        tapRow(0);
        app.click(R.id.tv_checked);
        assertEquals(context.getString(R.string.dis_check_all), app.text(R.id.tv_checked));
        tapRow(0);
        app.click(R.id.tv_delete);
        assertEquals("e3", shown());

        // after a delete, "select all" selects all again
        app.click(R.id.common_header_right);
        app.click(R.id.tv_checked);
        assertEquals(context.getString(R.string.dis_check_all), app.text(R.id.tv_checked));
        app.click(R.id.tv_delete);
        assertEquals("", shown());
    }

    @Test
    public void imagePagerShowsEachPictureWithItsIndicator() throws Exception {
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(context.getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls[i] = "file://" + f.getAbsolutePath();
        }
        app.start(ImagePagerActivity.class, new Intent(context, ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls));
        // The indicator reads page/total, so the first of two pictures shows "1/2".
        assertEquals("1/2", app.text(R.id.indicator));
        // the picture, not the placeholder, shown (rounded as the pager's display options say)
        ImageView picture = (ImageView) app.current().findViewById(R.id.image_detail);
        // A rounded drawable appears only when the loaded bitmap is displayed, not the
        // placeholder.
        assertTrue(app.waitFor(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
        assertEquals(View.GONE, app.current().findViewById(R.id.image_loading).getVisibility());
        // One swipe moves to the second picture, and the indicator follows.
        app.swipe(R.id.pager);
        assertEquals("2/2", app.text(R.id.indicator));
    }
}
