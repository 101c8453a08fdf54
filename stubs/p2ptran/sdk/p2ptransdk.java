/*
 * Stand-in for the native P2P SDK p2ptran.sdk.p2ptransdk (no library serves it), written from the
 * app's calls: only the static members the app calls, in plain Java, with no Android classes.
 *
 * Every object is an int handle (0 = none). A reader is a queue of frames {msg, userData, data}.
 * A client connects over TCP to the camera stand-in (standin.camera.CameraServer) at the
 * "ip-port" given to P2PClientLogin. Both sides send messages as
 *     int kind, int msg, int userData, int length, byte[length]   (big-endian envelope)
 * client -> camera: 1 login (payload "deviceId\nuser\nencryptedPassword"), 2 command (msg = cmd,
 * userData = channel), 3 open session (msg = session handle, userData = session type, payload =
 * parameter block), 4 close session (msg = session handle), 5 talk data (msg = session handle),
 * 6 logout; camera -> client: 0 frame for the client's reader (msg, userData as the app reads
 * them), 7 stream frame for the reader of the session whose handle is in msg.
 * LAN search and wake-up are UDP text datagrams to the camera stand-in's search port on
 * p2p.search.host (system property, default 127.0.0.1): "SCAN" is answered "FOUND <uid> <ip> <port>"
 * per camera (port: its TCP port), "WAKE <uid>" is answered "AWAKE <uid>". The port is the one
 * given to P2PStartSearchClient unless the system property p2p.search.port sets another.
 * A login whose server cannot be reached (a visitor's "0.0.0.0-0") asks for a LAN search (msg 1 on
 * the client's reader); P2PClientSearch finds the device so (msg 2, its "ip-port" in char[64]) and
 * P2PClientSetAddr logs in there.
 * A session made while its client's connection is not up yet is opened as soon as it is.
 * The camera stand-in sends raw I420 video and 8 kHz 16-bit PCM, so the frame decoders copy;
 * AEEncode is G.711 mu-law; Encrypt gives the MD5 of the text in hex.
 */
package p2ptran.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class p2ptransdk {

	private static final AtomicInteger nextHandle = new AtomicInteger();
	private static final Map<Integer, Object> objects = new ConcurrentHashMap<Integer, Object>();

	private static int add(Object o) {
		int h = nextHandle.incrementAndGet();
		objects.put(h, o);
		return h;
	}

	private static <T> T get(int handle, Class<T> type) {
		Object o = objects.get(handle);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	static final class Frame {
		final int msg, userData;
		final byte[] data;

		Frame(int msg, int userData, byte[] data) {
			this.msg = msg;
			this.userData = userData;
			this.data = data;
		}
	}

	static final class Reader {
		final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>();
	}

	static final class Decoder {
		final int codec;
		int yOffset;
		byte[] header = new byte[0];
		byte[] data = new byte[0];

		Decoder(int codec) {
			this.codec = codec;
		}
	}

	static final class Session {
		final Client client;
		final int type;
		final byte[] param;

		Session(Client client, int type, byte[] param) {
			this.client = client;
			this.type = type;
			this.param = param;
		}
	}

	/** A login to one camera: its socket and the thread that reads the camera's messages. */
	static final class Client {
		final Reader reader;
		final Map<Integer, Reader> sessions = new ConcurrentHashMap<Integer, Reader>();
		/** Sessions made before the connection was up, opened once it is. */
		final Map<Integer, Session> unopened = new ConcurrentHashMap<Integer, Session>();
		String server, deviceId, user, password;
		Socket socket;
		DataOutputStream out;
		int generation;

		Client(Reader reader) {
			this.reader = reader;
		}

		void login() {
			final int g;
			synchronized (this) {
				close();
				g = generation;
			}
			reader.queue.add(new Frame(4, 0, le(1))); // P2P connecting
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					receive(g);
				}
			}, "p2p-client");
			t.setDaemon(true);
			t.start();
		}

		/** Connects, logs in and queues the camera's messages until the connection ends. */
		void receive(int g) {
			int dash = server.lastIndexOf('-');
			Socket s = new Socket();
			try {
				try {
					s.connect(new InetSocketAddress(server.substring(0, dash), Integer.parseInt(server.substring(dash + 1))), 6000);
				} catch (IOException e) {
					if (g == generation)
						reader.queue.add(new Frame(1, 0, new byte[0])); // server unreachable: search the LAN
					return;
				}
				synchronized (this) {
					if (g != generation)
						return; // logged out or reconnected meanwhile
					socket = s;
					out = new DataOutputStream(s.getOutputStream());
					send(1, 0, 0, (deviceId + "\n" + user + "\n" + password).getBytes(StandardCharsets.UTF_8), -1);
					for (Map.Entry<Integer, Session> e : unopened.entrySet())
						send(3, e.getKey(), e.getValue().type, e.getValue().param, -1);
					unopened.clear();
				}
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					int kind = in.readInt(), msg = in.readInt(), userData = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					Reader target = kind == 7 ? sessions.get(msg) : reader;
					if (target != null)
						target.queue.add(new Frame(kind == 7 ? 0 : msg, userData, data));
				}
			} catch (Exception e) {
				// camera gone or connection closed: the client stays as it is until a reconnect
			} finally {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}

		synchronized int send(int kind, int msg, int userData, byte[] data, int len) {
			if (out == null)
				return -1;
			if (len < 0)
				len = data == null ? 0 : data.length;
			try {
				out.writeInt(kind);
				out.writeInt(msg);
				out.writeInt(userData);
				out.writeInt(len);
				if (len > 0)
					out.write(data, 0, len);
				out.flush();
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}

		synchronized void close() {
			generation++;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			socket = null;
			out = null;
		}
	}

	private static byte[] le(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static int leInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static void putLe(byte[] b, int off, int v, int size) {
		for (int i = 0; i < size; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	// ---- library start and end ----

	public static int InitP2P(String config) {
		return 0;
	}

	public static int DeInitP2P() {
		return 0;
	}

	public static int InitFrameDecoderLib() {
		return 0;
	}

	public static int DeInitFrameDecoderLib() {
		return 0;
	}

	public static int P2PSetLocalAddr(String ip, int port) {
		return 0;
	}

	/** Deletes a reader, client, search session or session; a session's camera stream stops. */
	public static int P2PDeleteObject(int handle) {
		Object o = objects.remove(handle);
		if (o instanceof Session) {
			Session s = (Session) o;
			s.client.sessions.remove(handle);
			s.client.unopened.remove(handle);
			s.client.send(4, handle, 0, null, 0);
		} else if (o instanceof Client) {
			((Client) o).close();
		}
		return 0;
	}

	// ---- readers and frames ----

	public static int P2PCreateReader() {
		return add(new Reader());
	}

	public static int P2PReaderGetFrame(int reader) {
		Reader r = get(reader, Reader.class);
		Frame f = r == null ? null : r.queue.poll();
		return f == null ? 0 : add(f);
	}

	public static int P2PReaderGetSize(int reader) {
		Reader r = get(reader, Reader.class);
		return r == null ? 0 : r.queue.size();
	}

	public static int P2PReaderFreeFrame(int frame) {
		objects.remove(frame);
		return 0;
	}

	public static int P2PFrameGetLength(int frame) {
		Frame f = get(frame, Frame.class);
		return f == null ? -1 : f.data.length;
	}

	public static int P2PFrameGetMsg(int frame) {
		Frame f = get(frame, Frame.class);
		return f == null ? 0 : f.msg;
	}

	public static int P2PFrameGetUserData(int frame) {
		Frame f = get(frame, Frame.class);
		return f == null ? 0 : f.userData;
	}

	public static int P2PFrameGetData(int frame, byte[] dst, int len) {
		Frame f = get(frame, Frame.class);
		if (f == null)
			return -1;
		int n = Math.min(len, Math.min(f.data.length, dst.length));
		System.arraycopy(f.data, 0, dst, 0, n);
		return n;
	}

	// ---- clients ----

	public static int P2PCreateClient(int reader, int a, int b, int connectTimeout, int loginTimeout) {
		Reader r = get(reader, Reader.class);
		return r == null ? 0 : add(new Client(r));
	}

	static final class Search {
		final Reader reader;
		final String deviceId;

		Search(Reader reader, String deviceId) {
			this.reader = reader;
			this.deviceId = deviceId;
		}
	}

	public static int P2PCreateSearchSession(int reader, String deviceId) {
		return add(new Search(get(reader, Reader.class), deviceId));
	}

	/** server is "ip-port" of the camera stand-in; the outcome arrives on the reader as msg 4 and 5. */
	public static int P2PClientLogin(int client, String server, String deviceId, String user, String password) {
		Client c = get(client, Client.class);
		if (c == null || server == null || server.lastIndexOf('-') < 0)
			return -1;
		c.server = server;
		c.deviceId = deviceId;
		c.user = user;
		c.password = password;
		c.login();
		return 0;
	}

	public static int P2PClientLogout(int client) {
		Client c = get(client, Client.class);
		if (c != null) {
			c.send(6, 0, 0, null, 0);
			c.close();
		}
		return 0;
	}

	public static int P2PClientReconnect(int client, int connectTimeout, int loginTimeout) {
		Client c = get(client, Client.class);
		if (c == null || c.server == null)
			return -1;
		c.login();
		return 0;
	}

	/** Looks for the session's device on the LAN for 1 s; once found, msg 2 {char addr[64] "ip-port"}. */
	public static int P2PClientSearch(int searchSession) {
		final Search search = get(searchSession, Search.class);
		if (search == null || search.reader == null)
			return -1;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try (DatagramSocket s = new DatagramSocket()) {
					s.setSoTimeout(1000);
					byte[] b = "SCAN".getBytes(StandardCharsets.UTF_8);
					s.send(new DatagramPacket(b, b.length, searchTarget(System.getProperty("p2p.search.host", "127.0.0.1"))));
					while (true) {
						DatagramPacket p = new DatagramPacket(new byte[256], 256);
						s.receive(p);
						String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(" ");
						if (parts.length == 4 && parts[0].equals("FOUND") && parts[1].equals(search.deviceId)) {
							byte[] addr = new byte[64];
							byte[] a = (parts[2] + "-" + parts[3]).getBytes(StandardCharsets.UTF_8);
							System.arraycopy(a, 0, addr, 0, Math.min(63, a.length));
							search.reader.queue.add(new Frame(2, 0, addr));
							return;
						}
					}
				} catch (IOException e) {
					// not found within the second
				}
			}
		}, "p2p-client-search");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	/** Logs the client in again at addr ("ip-port"), unless it is already that. */
	public static int P2PClientSetAddr(int client, String addr) {
		Client c = get(client, Client.class);
		if (c == null || addr == null || addr.lastIndexOf('-') < 0 || addr.equals(c.server))
			return -1;
		c.server = addr;
		c.login();
		return 0;
	}

	public static int P2PClientSend(int client, int cmd, int channel, byte[] data, int len) {
		Client c = get(client, Client.class);
		return c == null ? -1 : c.send(2, cmd, channel, data, data == null ? 0 : len);
	}

	// ---- sessions: type 1 receives the camera's stream into reader, type 2 sends talk audio ----

	public static int P2PCreateSession(int client, int type, int reader, byte[] param, int paramLen, int a, int b) {
		Client c = get(client, Client.class);
		if (c == null)
			return 0;
		Session s = new Session(c, type, param == null ? null : Arrays.copyOf(param, paramLen));
		int h = add(s);
		Reader r = get(reader, Reader.class);
		if (type == 1 && r != null)
			c.sessions.put(h, r);
		synchronized (c) {
			if (c.send(3, h, type, s.param, -1) != 0)
				c.unopened.put(h, s);
		}
		return h;
	}

	public static int P2PSessionSend(int session, byte[] data, int len) {
		Session s = get(session, Session.class);
		return s == null || s.client.send(5, session, 0, data, len) != 0 ? -1 : len;
	}

	// ---- frame decoders (codec 1 video, 20 audio) ----

	public static int P2PCreateFrameDecoder(int codec, int a, int bufSize) {
		return add(new Decoder(codec));
	}

	public static int P2PDeleteFrameDecoder(int decoder) {
		objects.remove(decoder);
		return 0;
	}

	public static int P2PSetYOffset(int decoder, int yOffset) {
		Decoder d = get(decoder, Decoder.class);
		if (d != null)
			d.yOffset = yOffset;
		return 0;
	}

	/** Returns 1 when the frame holds a stream of the decoder's kind; the result is then ready. */
	public static int P2PFrameDecode(int decoder, int frame) {
		Decoder d = get(decoder, Decoder.class);
		Frame f = get(frame, Frame.class);
		if (d == null || f == null || f.data.length < 12)
			return 0;
		int streamType = (f.data[2] & 0xff) | (f.data[3] & 0xff) << 8;
		if (d.codec == 1 && streamType == 1 && f.data.length >= 28) {
			int w = leInt(f.data, 16), h = leInt(f.data, 20), n = w * h * 3 / 2;
			if (w <= 0 || h <= 0 || f.data.length < 28 + n)
				return 0;
			byte[] yuv = new byte[n];
			System.arraycopy(f.data, 28, yuv, 0, n);
			for (int i = 0; d.yOffset != 0 && i < w * h; i++)
				yuv[i] = (byte) Math.max(0, Math.min(255, (yuv[i] & 0xff) + d.yOffset));
			byte[] hd = new byte[28];
			putLe(hd, 0, 28, 2);
			putLe(hd, 2, 1, 2);
			putLe(hd, 4, w, 4);
			putLe(hd, 8, h, 4);
			putLe(hd, 12, 0, 4); // format: I420
			putLe(hd, 16, w, 4);
			putLe(hd, 20, h, 4);
			putLe(hd, 24, n, 4);
			d.header = hd;
			d.data = yuv;
			return 1;
		}
		if (d.codec == 20 && streamType == 2 && f.data.length >= 20) {
			int n = f.data.length - 20;
			byte[] pcm = new byte[n];
			System.arraycopy(f.data, 20, pcm, 0, n);
			byte[] hd = new byte[20];
			putLe(hd, 0, 20, 2);
			putLe(hd, 2, 2, 2);
			putLe(hd, 4, 8000, 4);
			putLe(hd, 8, n / 2, 4);
			putLe(hd, 12, 16, 2);
			putLe(hd, 14, 1, 2);
			putLe(hd, 16, n, 4);
			d.header = hd;
			d.data = pcm;
			return 1;
		}
		return 0;
	}

	public static int P2PGetResultHeaderLength(int decoder) {
		Decoder d = get(decoder, Decoder.class);
		return d == null ? 0 : d.header.length;
	}

	public static int P2PGetResultHeader(int decoder, byte[] dst, int len) {
		Decoder d = get(decoder, Decoder.class);
		if (d == null)
			return -1;
		System.arraycopy(d.header, 0, dst, 0, Math.min(len, d.header.length));
		return 0;
	}

	public static int P2PGetResultByteData(int decoder, byte[] dst, int len) {
		Decoder d = get(decoder, Decoder.class);
		if (d == null)
			return -1;
		System.arraycopy(d.data, 0, dst, 0, Math.min(len, d.data.length));
		return 0;
	}

	public static int P2PReleaseResultData(int decoder) {
		Decoder d = get(decoder, Decoder.class);
		if (d != null)
			d.data = new byte[0];
		return 0;
	}

	// ---- LAN search and wake-up (UDP) ----

	private static volatile DatagramSocket searchSocket;
	private static volatile int searchPort = 9000;

	private static InetSocketAddress searchTarget(String host) throws IOException {
		int port = Integer.getInteger("p2p.search.port", searchPort);
		return new InetSocketAddress(InetAddress.getByName(host), port);
	}

	/** Answers to P2PClientScan arrive on reader as msg 3 {char uid[64], char ip[32]}. */
	public static int P2PStartSearchClient(int reader, int port) {
		final Reader r = get(reader, Reader.class);
		if (r == null)
			return -1;
		searchPort = port;
		try {
			final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			searchSocket = socket;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buf = new byte[512];
					while (!socket.isClosed()) {
						try {
							DatagramPacket p = new DatagramPacket(buf, buf.length);
							socket.receive(p);
							String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(" ");
							if (parts.length >= 3 && parts[0].equals("FOUND")) {
								byte[] data = new byte[96];
								byte[] uid = parts[1].getBytes(StandardCharsets.UTF_8);
								byte[] ip = parts[2].getBytes(StandardCharsets.UTF_8);
								System.arraycopy(uid, 0, data, 0, Math.min(63, uid.length));
								System.arraycopy(ip, 0, data, 64, Math.min(31, ip.length));
								r.queue.add(new Frame(3, 0, data));
							}
						} catch (IOException e) {
							// closed by P2PStopSearchClient
						}
					}
				}
			}, "p2p-search");
			t.setDaemon(true);
			t.start();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int P2PStopSearchClient() {
		DatagramSocket s = searchSocket;
		searchSocket = null;
		if (s != null)
			s.close();
		return 0;
	}

	public static int P2PClientScan() {
		DatagramSocket s = searchSocket;
		if (s == null)
			return -1;
		try {
			byte[] b = "SCAN".getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length, searchTarget(System.getProperty("p2p.search.host", "127.0.0.1"))));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Wakes a sleeping door-bell at serverIp; 0 once it answers, -1 when it does not in 1 s. */
	public static int P2PWakeup(String serverIp, String deviceId) {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
			s.setSoTimeout(1000);
			byte[] b = ("WAKE " + deviceId).getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length, searchTarget(serverIp)));
			DatagramPacket p = new DatagramPacket(new byte[256], 256);
			s.receive(p);
			return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).equals("AWAKE " + deviceId) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (s != null)
				s.close();
		}
	}

	// ---- talk-back encoder: 16-bit PCM to G.711 mu-law, 2 bytes in, 1 byte out ----

	public static int AEInit(int mode) {
		return 0;
	}

	public static int AEEncode(byte[] in, byte[] out, int inLen) {
		int n = Math.min(inLen / 2, out.length);
		for (int i = 0; i < n; i++) {
			int pcm = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
			int sign = pcm < 0 ? 0x80 : 0;
			int mag = Math.min(Math.abs(pcm), 32635) + 0x84;
			int exp = 7;
			for (int mask = 0x4000; (mag & mask) == 0 && exp > 0; mask >>= 1)
				exp--;
			out[i] = (byte) ~(sign | exp << 4 | ((mag >> (exp + 3)) & 0x0f));
		}
		return n;
	}

	// ---- misc ----

	/** Writes the MD5 of in as 32 hex characters and a 0 into out. */
	public static int Encrypt(String in, byte[] out) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((in == null ? "" : in).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : md5)
				sb.append(String.format("%02x", x & 0xff));
			byte[] hex = sb.toString().getBytes(StandardCharsets.UTF_8);
			int n = Math.min(hex.length, out.length - 1);
			System.arraycopy(hex, 0, out, 0, n);
			out[n] = 0;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** out[1] = yyyymmdd (the high word), out[0] = hhmmss (the low word); HL2Time undoes it. */
	public static int Time2HL(int year, int month, int day, int hour, int minute, int second, int ms, int[] out) {
		out[1] = year * 10000 + month * 100 + day;
		out[0] = hour * 10000 + minute * 100 + second;
		return 0;
	}

	/** out = {year, month, day, hour, minute, second, 0}. */
	public static int HL2Time(int high, int low, int[] out) {
		out[0] = high / 10000;
		out[1] = high / 100 % 100;
		out[2] = high % 100;
		out[3] = low / 10000;
		out[4] = low / 100 % 100;
		out[5] = low % 100;
		out[6] = 0;
		return 0;
	}

	public static int MP4Open(String path, int bufSize) {
		try {
			return add(new FileOutputStream(path));
		} catch (IOException e) {
			return 0;
		}
	}

	public static int MP4Close(int handle) {
		Object o = objects.remove(handle);
		if (o instanceof OutputStream) {
			try {
				((OutputStream) o).close();
			} catch (IOException e) {
			}
		}
		return 0;
	}
}
