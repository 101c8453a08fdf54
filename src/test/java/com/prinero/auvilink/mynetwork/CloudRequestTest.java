/*
 * Sends real requests built by RequestFactory through HttpRequestAsyncTask to a CloudServer on
 * loopback, and checks the beans the parsers return. Setup starts the server and puts its URL in
 * SERVER_PROPERTY. Teardown stops the server and clears the property, so no test sees an earlier
 * test's port. The call helper turns the asynchronous task into a plain return value by polling
 * the main looper. Each test builds on register, which runs the SMS code step before the account
 * is created.
 */
package com.prinero.auvilink.mynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.bean.RegisterResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** RequestFactory's requests sent by HttpRequestAsyncTask to the cloud stand-in, read by the parsers. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RequestFactory factory = RequestFactory.getInstance();
    private final CloudServer cloud = new CloudServer();

    @Before
    public void start() throws Exception {
        // The server is started with 0, and the URL is built from the port that start returns.
        System.setProperty(RequestFactory.SERVER_PROPERTY, "http://127.0.0.1:" + cloud.start(0) + "/");
    }

    @After
    public void stop() {
        cloud.stop();
        System.clearProperty(RequestFactory.SERVER_PROPERTY);
    }

    /** Executes as the screens do (callback set after execute) and runs the main looper until the reply. */
    @SuppressWarnings("unchecked")
    private <T> T call(HttpRequest request) throws InterruptedException {
        // Slot 0 holds the result and slot 1 holds a done flag. The flag is needed because null is
        // a real result, as the unreachable-server test shows.
        final Object[] reply = {null, false};
        HttpRequestAsyncTask<T> task = new HttpRequestAsyncTask<T>(context);
        task.execute(request);
        // The callback is set after execute, as the screens do. This still works here because
        // delivery is only awaited in the loop below, which idles the main looper.
        task.setResponseCallback(new HttpRequestAsyncTask.ResponseCallback<T>() {
            @Override
            public void onResult(T result, String url) {
                reply[0] = result;
                reply[1] = true;
            }
        });
        // Allows at most 1000 rounds of 10 ms, about 10 s. Each round idles the main looper so
        // queued main-thread work, such as the result delivery, can run.
        for (int i = 0; i < 1000 && !(Boolean) reply[1]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout this fails, so a reply that never came is not taken for a null result.
        assertTrue((Boolean) reply[1]);
        // The cast is unchecked: T is inferred from the variable the caller assigns to.
        return (T) reply[0];
    }

    /**
     * Asks for a verification code, then registers with the code the server recorded for that
     * name. Returns the new user id, and asserts errcode 0 at each step.
     */
    private String register(String name, String password) throws InterruptedException {
        BaseResponse sent = call(factory.submitVeriCode(context, "send_sms", "phone", "phone_no", name));
        assertEquals(0, sent.errcode);
        RegisterResponse registered = call(factory.register(context, "phone", name, password, "phone_no", cloud.codeFor(name)));
        assertEquals(0, registered.errcode);
        return registered.registerBean.getUser_id();
    }

    @Test
    public void registerWithCodeThenLogIn() throws Exception {
        String userId = register("13800000001", "abc12345");
        LoginResponse login = call(factory.login(context, "phone", "13800000001", "abc12345", "phone_no"));
        assertEquals(0, login.errcode);
        assertEquals(userId, login.loginBean.getUser_id());
        assertFalse(login.loginBean.getUser_token().isEmpty());
        // Joins the IP and port as "ip-port", the same shape the camera test sets in
        // CameraManager.p2pServer.
        assertEquals("127.0.0.1-9000", login.loginBean.getP2pserver_ip() + "-" + login.loginBean.getP2pserver_port());
        assertEquals(Integer.valueOf(9999), login.loginBean.getPush_port());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("13800000002", "abc12345");
        LoginResponse login = call(factory.login(context, "phone", "13800000002", "abc12346", "phone_no"));
        // The server answers a password one character off with errcode 70, and the reply carries
        // no token.
        assertEquals(70, login.errcode);
        assertNull(login.loginBean.getUser_token());
    }

    @Test
    public void addDeviceThenList() throws Exception {
        register("dana@example.com", "abc12345");
        // An address registered through register is then logged in with login type "email".
        LoginResponse login = call(factory.login(context, "phone", "dana@example.com", "abc12345", "email"));
        String userId = login.loginBean.getUser_id(), token = login.loginBean.getUser_token();
        AddDeviceResponse added = call(factory.addDevice(context, "try_add_device", "phone", "AUVI000000000001",
                "Front door", "admin", "1", userId, token));
        // Success here is checked through errinfo "ok", not errcode.
        assertEquals("ok", added.errinfo);

        // The first argument is "000" followed by the user id, passed as it stands.
        HttpDeviceResponse list = call(factory.getDeviceList(context, "000" + userId, userId, token));
        assertEquals(0, list.errcode);
        assertEquals(1, list.deviceBeans.size());
        HttpDeviceBean device = list.deviceBeans.get(0);
        assertEquals("AUVI000000000001", device.getDevice_id());
        assertEquals("Front door", device.getDevice_name());
        assertEquals("1", device.getDeviceType());
        assertEquals("admin", device.getDevice_pass());
        assertEquals(Integer.valueOf(9000), device.getP2pserver_port());
        assertFalse(device.getShare());
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Stopping the server first makes the request fail. call still sees the done flag and
        // returns null instead of timing out.
        cloud.stop();
        assertNull(call(factory.checkVersion(context, "com.prinero.auvilink", "1")));
    }
}
