package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prinero.auvilink.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: welcome, then login or the device list (registering and logging in: AccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(context);

    /** The screen the welcome screen opens once its second has passed. */
    private String afterWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startLoggedOutOpensLogin() {
        prefs.setNeedLogin(false); // the first-run guide was seen (AccountJobsTest)
        assertEquals(LoginActivity.class.getName(), afterWelcome());
    }

    @Test
    public void startLoggedInWithAutoLoginOpensDeviceList() {
        prefs.setLoggedIn(true);
        prefs.setRemember(true);
        prefs.setNeedLogin(false);
        assertEquals(DeviceListActivity.class.getName(), afterWelcome());
        prefs.setRemember(false);
        assertEquals(LoginActivity.class.getName(), afterWelcome());
    }
}
