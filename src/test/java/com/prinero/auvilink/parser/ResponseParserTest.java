/*
 * Checks the error handling that NormalParser shares through parseCommon. A known errcode gets the
 * app's string resource, while an unknown one keeps the server's errinfo. Codes 1100 and 110 post
 * DeviceEvents on the default EventBus, and a body that is not JSON throws fastjson's
 * JSONException. The test subscribes itself before each test and unsubscribes after, so each
 * test's posted list holds only its own events.
 */
package com.prinero.auvilink.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.prinero.auvilink.bean.BaseResponse;
import com.prinero.auvilink.event.DeviceEvent;
import com.prinero.auvilink.jsx.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error path every reply shares (ResponseParser.parseCommon), through NormalParser. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> posted = new ArrayList<String>();

    /**
     * EventBus finds this handler by its onEvent name and DeviceEvent type, and records each
     * event's type.
     */
    public void onEvent(DeviceEvent event) {
        posted.add(event.getType());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private BaseResponse parse(String reply) {
        return new NormalParser().parseResponse(context, reply);
    }

    @Test
    public void knownCodeGetsLocalMessageUnknownKeepsServerText() {
        BaseResponse mapped = parse("{\"errcode\":50,\"errinfo\":\"server text\",\"user_id\":\"7\"}");
        assertEquals(50, mapped.errcode);
        assertEquals(context.getString(R.string.errorinfo_50), mapped.errinfo);
        // An error code does not stop the other keys from being parsed.
        assertEquals("7", mapped.user_id);

        BaseResponse unmapped = parse("{\"errcode\":999,\"errinfo\":\"server text\"}");
        assertEquals("server text", unmapped.errinfo);
        // Neither code 50 nor code 999 posts an event.
        assertEquals(0, posted.size());
    }

    @Test
    public void code1100AndCode110PostTheirEvents() {
        assertEquals(context.getString(R.string.errorinfo_1100), parse("{\"errcode\":1100}").errinfo);
        assertEquals("com.auvilink.another.login", posted.get(0));
        // Code 1100 posts exactly one event.
        assertEquals(1, posted.size());

        parse("{\"errcode\":110}");
        assertEquals("com.auvilink.finishallactivity", posted.get(1));
    }

    @Test(expected = JSONException.class)
    public void malformedReplyThrows() {
        // A gateway error page is not JSON, so parsing throws instead of returning a response.
        parse("<html>502 Bad Gateway</html>");
    }
}
