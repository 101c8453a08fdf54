package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mynetwork.HttpRequestAsyncTask;
import com.prinero.auvilink.mynetwork.RequestFactory;
import com.prinero.auvilink.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import standin.cloud.CloudServer;

/** The start (welcome, then login or the device list) and registering and logging in against the cloud stand-in. */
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
        assertEquals(LoginActivity.class.getName(), afterWelcome());
    }

    @Test
    public void startLoggedInWithAutoLoginOpensDeviceList() {
        prefs.setLoggedIn(true);
        prefs.setRemember(true);
        assertEquals(DeviceListActivity.class.getName(), afterWelcome());
        prefs.setRemember(false);
        assertEquals(LoginActivity.class.getName(), afterWelcome());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLogInOpensDeviceList() throws Exception {
        CloudServer cloud = new CloudServer();
        System.setProperty(RequestFactory.SERVER_PROPERTY, "http://127.0.0.1:" + cloud.start(0) + "/");
        try {
            // The running task the login reply looks at (the host has none): the login screen on top.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(context, LoginActivity.class);
            shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_register).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
            String name = "13800000009";
            type(register, R.id.register_username, name);
            register.findViewById(R.id.re_send).performClick();
            waitFor(() -> cloud.codeFor(name) != null && prefs.getCodePhoneNum().equals(name));
            type(register, R.id.register_code, cloud.codeFor(name));
            type(register, R.id.register_password, "abc12345");
            type(register, R.id.register_repassword, "abc12345");
            ((CheckBox) register.findViewById(R.id.arguement_checkbox)).setChecked(true);
            register.findViewById(R.id.btn_commit).performClick();
            // Registered, logged in by itself: the device list opens and both account screens close.
            waitFor(register::isFinishing);
            assertEquals(DeviceListActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
            assertTrue(login.isFinishing());

            // The account gets a camera (as adding one does), then logs in again.
            final int[] added = {-1};
            HttpRequestAsyncTask<BaseResponse> add = new HttpRequestAsyncTask<>(context);
            add.execute(RequestFactory.getInstance().addDevice(context, "try_add_device", "phone", "AUVI000000000001",
                    "Door", "admin", "0", prefs.getUserId(), prefs.getToken()));
            add.setCallback(new HttpRequestAsyncTask.ResponseCallback<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse result, String url) {
                    added[0] = result.errcode;
                }
            });
            waitFor(() -> added[0] == 0);
            prefs.setLoggedIn(false);
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // A wrong password keeps the login screen and shows the server's refusal.
            type(login, R.id.login_password, "wrong1234");
            login.findViewById(R.id.btn_login).performClick();
            String refused = context.getString(R.string.errorinfo_70);
            waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!login.isFinishing());
            type(login, R.id.login_password, "abc12345");
            login.findViewById(R.id.btn_login).performClick();
            waitFor(login::isFinishing);
            Intent opened = shadowOf(login).getNextStartedActivity();
            assertEquals(DeviceListActivity.class.getName(), opened.getComponent().getClassName());
            assertTrue(prefs.isLoggedIn());
            assertEquals(name, prefs.getUserName());
            // The device list shows the account's camera.
            DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, opened).setup().get();
            waitFor(() -> IntStream.range(0, list.adapter.getCount()).anyMatch(i -> "Door".equals(list.adapter.getDevice(i).strCameraName)));
        } finally {
            cloud.stop();
            System.clearProperty(RequestFactory.SERVER_PROPERTY);
        }
    }
}
