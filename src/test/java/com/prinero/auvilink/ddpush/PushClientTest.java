package com.prinero.auvilink.ddpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prinero.auvilink.ddpush.service.PacketWriter;
import com.prinero.auvilink.ddpush.service.UdpPushClient;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.push.PushServer;

/** The push client against the push stand-in: a share notice becomes 0x67, a camera event 0x11. */
public class PushClientTest {

	private static final byte[] PHONE = "phone-uuid-16byt".getBytes();
	private static final String DEVICE = "CAMDEV0000000001";

	@Test
	public void shareNoticeAndCameraEventArriveAsPushes() throws Exception {
		PushServer server = new PushServer("127.0.0.1", 9966, 9999);
		server.start();
		final BlockingQueue<PacketWriter> received = new LinkedBlockingQueue<PacketWriter>();
		UdpPushClient client = new UdpPushClient(PHONE, 1, "127.0.0.1", 9966) {
			public boolean hasNetworkConnection() { return true; }
			public void trySystemSleep() { }
			public void onPacketReceived(PacketWriter message) { received.add(message); }
		};
		client.setHeartbeatInterval(50);
		client.start();
		try {
			// 102 (DeviceListActivity.sendCommand, mode 2): lang, 0, phone id, user id padded to 11
			ByteBuffer register = ByteBuffer.allocate(29).put((byte) 1).put((byte) 0).put(PHONE)
					.put("00000012345".getBytes());
			notice(2, 102, "0000000000000000", register.array());
			PacketWriter share = null;
			// 103 (ShareActivity.sendCommand): user padded to 16, device id as content; sent again
			// until the client's first heartbeat has reached the server
			for (int i = 0; i < 20 && share == null; i++) {
				notice(2, 103, "0000000000012345", DEVICE.getBytes());
				share = received.poll(500, TimeUnit.MILLISECONDS);
			}
			assertNotNull(share);
			assertEquals(0x67, share.getCmd());
			assertEquals(DEVICE, new String(share.getData(), 5, 16));

			// 2023-11-14 22:13:20 UTC, type 3 (motion)
			PushServer.cameraEvent("127.0.0.1", 9999, DEVICE, 3, 1700000000L);
			PacketWriter event;
			do {
				event = received.poll(5, TimeUnit.SECONDS);
			} while (event != null && event.getCmd() == 0x67);
			assertNotNull(event);
			assertEquals(0x11, event.getCmd());
			assertEquals(31, event.getContentLength());
			byte[] d = event.getData();
			assertEquals(3, d[5]);
			assertEquals(2023, (d[13] & 0xff) | (d[14] & 0xff) << 8);
			assertEquals("11-14 22:13:20", d[15] + "-" + d[16] + " " + d[17] + ":" + d[18] + ":" + d[19]);
			assertEquals(DEVICE, new String(d, 20, 16));
		} finally {
			client.stop();
			server.stop();
		}
	}

	private static void notice(int role, int cmd, String id16, byte[] content) throws Exception {
		ByteBuffer frame = ByteBuffer.allocate(21 + content.length).put((byte) 1).put((byte) role)
				.put((byte) cmd).put(id16.getBytes()).putShort((short) content.length).put(content);
		Socket s = new Socket("127.0.0.1", 9999);
		OutputStream out = s.getOutputStream();
		out.write(frame.array());
		s.close();
	}
}
