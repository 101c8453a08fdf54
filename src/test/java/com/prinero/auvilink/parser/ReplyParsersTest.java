/*
 * Gives each ResponseParser subclass a hand-written JSON reply and checks the fields that land in
 * its bean. The tests are grouped into account, device and sharing replies. The replies use single
 * quotes for readability, and parse turns them into double quotes. Besides full replies, the cases
 * cover absent keys, ports given as strings or numbers, and a list given as a single object.
 */
package com.prinero.auvilink.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinero.auvilink.bean.AddDeviceResponse;
import com.prinero.auvilink.bean.HttpDeviceBean;
import com.prinero.auvilink.bean.HttpDeviceResponse;
import com.prinero.auvilink.bean.LiveDeviceResponse;
import com.prinero.auvilink.bean.LoginResponse;
import com.prinero.auvilink.bean.PushServiceResponse;
import com.prinero.auvilink.bean.RegisterResponse;
import com.prinero.auvilink.bean.SharedDeviceResponse;
import com.prinero.auvilink.bean.SharedUnShareResponse;
import com.prinero.auvilink.bean.SingleHttpDeviceResponse;
import com.prinero.auvilink.bean.VerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each parser turns a reply with its keys into the bean its screen reads. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Object parse(ResponseParser parser, String reply) {
        // Every single quote becomes a double quote, so no value in these replies may contain an
        // apostrophe.
        return parser.parseResponse(context, reply.replace('\'', '"'));
    }

    @Test
    public void accountReplies() {
        // The ports come as JSON numbers and are read back as Integer values.
        LoginResponse login = (LoginResponse) parse(new LoginParser(), "{'errcode':0,'user_id':'15','user_token':'tk',"
                + "'p2pserver_ip':'127.0.0.1','p2pserver_port':7000,'pushserver_ip':'127.0.0.2','push_port':9966}");
        assertEquals(0, login.errcode);
        assertEquals("15", login.loginBean.getUser_id());
        assertEquals("tk", login.loginBean.getUser_token());
        assertEquals("127.0.0.1-7000", login.loginBean.getP2pserver_ip() + "-" + login.loginBean.getP2pserver_port());
        assertEquals("127.0.0.2", login.loginBean.getPushserver_ip());
        assertEquals(Integer.valueOf(9966), login.loginBean.getPush_port());

        assertEquals("16", ((RegisterResponse) parse(new RegisterParser(), "{'errcode':0,'user_id':'16'}")).registerBean.getUser_id());

        VerResponse ver = (VerResponse) parse(new VerParser(), "{'errcode':0,'ver':'3','url':'http://127.0.0.1/a.apk'}");
        assertEquals("3", ver.versionBean.getVer());
        assertEquals("http://127.0.0.1/a.apk", ver.versionBean.getUrl());

        PushServiceResponse push = (PushServiceResponse) parse(new PushServiceParser(),
                "{'errcode':0,'pushserver_ip':'127.0.0.3','push_port':'9966','service_port':'9999'}");
        assertEquals("127.0.0.3", push.pushServiceBean.getPushserver_ip());
        assertEquals("9999", push.pushServiceBean.getService_port());
    }

    @Test
    public void deviceReplies() {
        // The second device leaves out device_name, device_pass, the IP and the push keys, so the
        // parser must cope with absent keys.
        HttpDeviceResponse list = (HttpDeviceResponse) parse(new HttpDeviceListParser(), "{'errcode':0,'device_list':["
                + "{'device_id':'D1','device_name':'Door','device_pass':'p','type':'1','share':false,'p2pserver_ip':'127.0.0.1',"
                + "'p2pserver_port':7000,'live_broadcast':0,'pushserver_ip':'127.0.0.1','service_port':9999,'push_port':9966},"
                + "{'device_id':'D2','type':'0','share':true,'shared_by':'ann','p2pserver_port':7000,'live_broadcast':1}]}");
        assertEquals(2, list.deviceBeans.size());
        HttpDeviceBean door = list.deviceBeans.get(0);
        assertEquals("D1", door.getDevice_id());
        assertEquals("Door", door.getDevice_name());
        assertEquals("1", door.getDeviceType());
        // The first device has no shared_by key, yet the bean returns "" rather than null.
        assertEquals("", door.getShared_by());
        assertFalse(door.getShare());
        assertEquals(9966, door.getPush_port());
        assertEquals("ann", list.deviceBeans.get(1).getShared_by());
        // live_broadcast 1 on the second device comes back as Integer 1.
        assertEquals(Integer.valueOf(1), list.deviceBeans.get(1).getLive_broadcast());

        // Here the single device sits under a device_info object, not in a list.
        SingleHttpDeviceResponse single = (SingleHttpDeviceResponse) parse(new SingleHttpDeviceParser(),
                "{'errcode':0,'device_info':{'device_id':'D1','type':'1','device_pass':'p','share':true,'p2pserver_port':7000}}");
        assertEquals("D1", single.deviceBean.getDevice_id());
        assertEquals("1", single.deviceBean.getDeviceType());
        assertTrue(single.deviceBean.getShare());

        // The live list carries a title key, which the bean exposes through getTitle.
        LiveDeviceResponse live = (LiveDeviceResponse) parse(new LiveDeviceListParser(), "{'errcode':0,'live_broadcast_list':"
                + "[{'device_id':'D3','title':'Garden','device_pass':'q','p2pserver_ip':'127.0.0.1','p2pserver_port':7000}]}");
        assertEquals("Garden", live.liveDeviceBeans.get(0).getTitle());
        assertEquals("D3", live.liveDeviceBeans.get(0).getDevice_id());

        // The reply has both pushserver_ip and device_pushserver_ip. The check shows the bean
        // keeps the device_ one.
        AddDeviceResponse add = (AddDeviceResponse) parse(new AddDeviceParser(),
                "{'errcode':0,'errinfo':'ok','user_id':'15','push_port':9966,'pushserver_ip':'127.0.0.1','device_pushserver_ip':'127.0.0.4'}");
        assertEquals("ok", add.errinfo);
        assertEquals("127.0.0.4", add.addDeviceBean.getDevice_pushserver_ip());
        assertEquals(9966, add.addDeviceBean.getPush_port());
    }

    @Test
    public void sharingReplies() {
        // The second sharee has only user_id and ref_name, but still yields an entry, so the size
        // is 2.
        SharedDeviceResponse users = (SharedDeviceResponse) parse(new SharedDeviceListParser(), "{'errcode':0,'shared_device_list':"
                + "[{'user_id':'21','ref_name':'Bob','push_port':9966,'pushserver_ip':'127.0.0.1'},{'user_id':'22','ref_name':'Eve'}]}");
        assertEquals(2, users.sharedDevices.size());
        assertEquals("Bob", users.sharedDevices.get(0).getRef_name());
        assertEquals("22", users.sharedDevices.get(1).getUser_id());

        // one sharee may come as a single object instead of an array
        SharedDeviceResponse one = (SharedDeviceResponse) parse(new SharedDeviceListParser(),
                "{'errcode':0,'shared_device_list':{'user_id':'21','ref_name':'Bob'}}");
        // Even the single-object form gives back a list, here with one entry.
        assertEquals("21", one.sharedDevices.get(0).getUser_id());

        // user_id is read onto the response itself, while the push address goes into sharedDevice.
        SharedUnShareResponse shared = (SharedUnShareResponse) parse(new SharedUnShareParser(),
                "{'errcode':0,'user_id':'21','ref_name':'Bob','push_port':9966,'pushserver_ip':'127.0.0.5'}");
        assertEquals("21", shared.user_id);
        assertEquals("127.0.0.5", shared.sharedDevice.getPushserver_ip());
    }
}
