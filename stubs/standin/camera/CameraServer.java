/*
 * Camera stand-in (not a real device): a plain Java program holding one or more Wi-Fi cameras
 * (type "0") and door-bells (type "1") for the P2P SDK stand-in p2ptran.sdk.p2ptransdk, on
 * 127.0.0.1. TCP port (default 9000): the SDK stand-in's clients log in and send commands; the
 * message envelope is described at the top of p2ptransdk.java. UDP port (default 9000): LAN search
 * ("SCAN" -> "FOUND <uid> <ip> <tcp port>" per camera), wake-up ("WAKE <uid>" -> "AWAKE <uid>")
 * and SmartConfig packets as the transmitter stand-in com.b.a.a_2 sends them.
 * Pairing: join(uid, configId) is a device that heard the sound add screen's config (no sound
 * reaches this program, so the caller tells it the config id played): it announces itself on UDP
 * 6001 as the app reads it. smartConfig(uid) puts a device in SmartConfig mode: the next
 * SmartConfig packet gives it the Wi-Fi, and it answers on UDP 5001 with its uid.
 *
 * Login: user "admin" and the device password as p2ptransdk.Encrypt gives it; a wrong one is
 * answered as wrong password; a door-bell sleeps, and answers a login only once woken (wake-up or a
 * press), and sleeps again when its last viewer leaves. The viewer count (msg 6, logged-in
 * clients/4) goes to every logged-in client at a login or logout and when a stream opens or closes.
 * Commands are answered with msg = cmd + 1
 * in the layouts the app reads; what set-commands change is kept (the clock 2020 sets is only
 * checked: nothing reads it back). Replay: 2002 {int32 year,
 * int32 month, int32 day} -> 2003, the recordings of that day on the SD card; 2010 {int32 high,
 * int32 low} (p2ptransdk.Time2HL words of a time within a recording) -> 2011 {int32 0 | 1 not
 * found}, the open stream then plays that recording from that time to its end;
 * 2012 -> 2013 {int32 0} returns to live. LED: 2066 {u8 colour} -> 2067, 2068 -> 2069 {u8 colour}.
 * While a receive session is open, video frames (raw I420 320x240, about 8 a second, a key frame
 * every 25) and audio frames (8 kHz 16-bit PCM, 320 samples every 40 ms) are generated; talk-back
 * data of a send session is taken in and counted.
 * A door-bell press, motion, low battery or body-sensor event (event(uid, type) in process, or the
 * console lines "press|battery|motion|body <uid>") becomes a push through
 * standin.push.PushServer.cameraEvent to the push stand-in (default 127.0.0.1:9999), and press,
 * motion and body events record 30 s on the SD card.
 *
 * Start: java -cp <classes> standin.camera.CameraServer [--port N] [--search-port N]
 *        [--push host:port] [--camera uid:password:type]...
 * Console: press|battery|motion|body|sdout|sdin <uid> (sdout takes its SD card out, sdin puts it
 * back), join <uid> <configId>, smartconfig <uid>.
 */
package standin.camera;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import p2ptran.sdk.p2ptransdk;
import standin.push.PushServer;

public class CameraServer {

	static final int WIDTH = 320, HEIGHT = 240;

	static final class Recording {
		final LocalDateTime begin;
		final int seconds;

		Recording(LocalDateTime begin, int seconds) {
			this.begin = begin;
			this.seconds = seconds;
		}
	}

	/** One device and everything its set-commands change. */
	static final class Camera {
		final String uid, type;
		volatile String password; // as p2ptransdk.Encrypt gives it
		volatile boolean asleep;
		final List<Connection> viewers = new CopyOnWriteArrayList<Connection>();
		final List<Recording> recordings = new ArrayList<Recording>();
		int videoMode = 0, videoValue = 25;
		int gmtDiff = 0;
		String timeZone = "UTC";
		int recordMode = 1, motionLevel = 2, bodyLevel = 2;
		String wifiSsid = "Home", wifiPassword = "home1234"; // the network it is on
		boolean sdCard = true;
		int battery = 100;
		String firmware = "V1.0.0";
		int upgradeProgress = -1;
		int ledColor = 0, pan = 0, tilt = 0;
		long talkBytes = 0;

		Camera(String uid, String password, String type) {
			this.uid = uid;
			this.type = type;
			this.password = encrypt(password);
			this.asleep = "1".equals(type);
			LocalDate today = LocalDate.now();
			for (LocalDate d : new LocalDate[] { today.minusDays(1), today }) {
				recordings.add(new Recording(d.atTime(8, 0), 60));
				recordings.add(new Recording(d.atTime(12, 30), 60));
				recordings.add(new Recording(d.atTime(18, 15), 60));
			}
		}
	}

	private final Map<String, Camera> cameras = new ConcurrentHashMap<String, Camera>();
	private final String pushHost;
	private final int pushPort;
	private ServerSocket server;
	private DatagramSocket search;
	private int port, searchPort;
	private volatile String smartConfigUid;

	/** port / searchPort 0 = any free port (see getPort, getSearchPort after start). */
	public CameraServer(int port, int searchPort, String pushHost, int pushPort) {
		this.port = port;
		this.searchPort = searchPort;
		this.pushHost = pushHost;
		this.pushPort = pushPort;
	}

	public void addCamera(String uid, String password, String type) {
		cameras.put(uid, new Camera(uid, password, type));
	}

	public int getPort() {
		return port;
	}

	public int getSearchPort() {
		return searchPort;
	}

	public void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(port, 50, lo);
		port = server.getLocalPort();
		search = new DatagramSocket(searchPort, lo);
		searchPort = search.getLocalPort();
		daemon(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		});
		daemon(new Runnable() {
			@Override
			public void run() {
				answerSearch();
			}
		});
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		search.close();
		for (Camera c : cameras.values())
			for (Connection v : c.viewers)
				v.close();
	}

	/** type 1 door-bell press, 2 low battery, 3 motion, 4 body sensor. */
	public void event(String uid, int type) {
		Camera c = cameras.get(uid);
		if (c == null)
			return;
		synchronized (c) {
			if (type == 1)
				c.asleep = false;
			if (type == 2)
				c.battery = 15;
			if (type != 2 && c.sdCard)
				c.recordings.add(new Recording(LocalDateTime.now().withNano(0), 30));
		}
		PushServer.cameraEvent(pushHost, pushPort, uid, type, System.currentTimeMillis() / 1000);
	}

	/** The console's lines. */
	public static final String CONSOLE = "press|battery|motion|body|sdout|sdin <uid>, join <uid> <configId>, smartconfig <uid>";

	/** Does one console line (see CONSOLE); false if it is none of them. */
	public boolean command(String line) throws IOException {
		String[] w = line.trim().split("\\s+");
		List<String> types = java.util.Arrays.asList("", "press", "battery", "motion", "body");
		if (w.length == 2 && types.indexOf(w[0]) > 0)
			event(w[1], types.indexOf(w[0]));
		else if (w.length == 2 && (w[0].equals("sdout") || w[0].equals("sdin")))
			setSdCard(w[1], w[0].equals("sdin"));
		else if (w.length == 3 && w[0].equals("join"))
			join(w[1], w[2]);
		else if (w.length == 2 && w[0].equals("smartconfig"))
			smartConfig(w[1]);
		else
			return false;
		return true;
	}

	/** Takes a device's SD card out (false) or puts it back (true). */
	public void setSdCard(String uid, boolean in) {
		Camera c = cameras.get(uid);
		synchronized (c) {
			c.sdCard = in;
		}
	}

	/** Where a device's pan/tilt has been moved to: {pan, tilt}. */
	public int[] panTilt(String uid) {
		Camera c = cameras.get(uid);
		synchronized (c) {
			return new int[] { c.pan, c.tilt };
		}
	}

	/** Talk-back bytes a device has taken in. */
	public long talkBytes(String uid) {
		Camera c = cameras.get(uid);
		synchronized (c) {
			return c.talkBytes;
		}
	}

	/** Wi-Fi name, password and time zone the app last gave the device (2004, 2018). */
	public String settings(String uid) {
		Camera c = cameras.get(uid);
		synchronized (c) {
			return c.wifiSsid + " " + c.wifiPassword + " " + c.timeZone;
		}
	}

	/**
	 * The device heard config configId: it announces itself to the sound add screen on UDP 6001,
	 * ten times, 300 ms apart, as a camera joining the network repeats its announcement.
	 */
	public void join(String uid, String configId) throws IOException {
		ByteBuffer b = le(31);
		b.position(5);
		b.put(field(uid, 17), 0, 16).put((byte) 0).putShort((short) 6001).put((byte) 0).put(field(configId, 6));
		final DatagramSocket s = new DatagramSocket();
		final DatagramPacket p = new DatagramPacket(b.array(), 31, InetAddress.getByName("127.0.0.1"), 6001);
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < 10; i++, Thread.sleep(300))
						s.send(p);
				} catch (Exception e) {
				}
				s.close();
			}
		});
	}

	/** The device waits for SmartConfig (its set-up button pressed). */
	public void smartConfig(String uid) {
		smartConfigUid = uid;
	}

	/** SmartConfig packet [1][ssid len][ssid][key len][key]...: the waiting device answers on UDP 5001. */
	private void smartConfigPacket(byte[] p, int len) throws IOException {
		Camera c = smartConfigUid == null ? null : cameras.get(smartConfigUid);
		int keyAt = 2 + (p[1] & 0xff);
		if (c == null || len < keyAt + 1 || len < keyAt + 1 + (p[keyAt] & 0xff))
			return;
		smartConfigUid = null;
		synchronized (c) {
			c.wifiSsid = new String(p, 2, p[1] & 0xff, StandardCharsets.UTF_8);
			c.wifiPassword = new String(p, keyAt + 1, p[keyAt] & 0xff, StandardCharsets.UTF_8);
		}
		byte[] uid = c.uid.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = le(5 + uid.length).putShort((short) (5 + uid.length)).put((byte) 1).put((byte) 1).put((byte) uid.length).put(uid);
		search.send(new DatagramPacket(b.array(), b.capacity(), InetAddress.getByName("127.0.0.1"), 5001));
	}

	static String encrypt(String s) {
		byte[] out = new byte[64];
		p2ptransdk.Encrypt(s, out);
		return text(out, 0, out.length);
	}

	static String text(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && off + n < b.length && b[off + n] != 0)
			n++;
		return new String(b, off, n, StandardCharsets.UTF_8);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "camera-standin");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Connection c = new Connection(server.accept());
				daemon(c);
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void answerSearch() {
		byte[] buf = new byte[256];
		while (!search.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				search.receive(p);
				if (p.getLength() > 1 && buf[0] == 1) {
					smartConfigPacket(buf, p.getLength());
					continue;
				}
				String[] q = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(" ");
				List<String> answers = new ArrayList<String>();
				if (q[0].equals("SCAN")) {
					for (Camera c : cameras.values())
						answers.add("FOUND " + c.uid + " 127.0.0.1 " + port);
				} else if (q[0].equals("WAKE") && q.length == 2 && cameras.containsKey(q[1])) {
					cameras.get(q[1]).asleep = false;
					answers.add("AWAKE " + q[1]);
				}
				for (String a : answers) {
					byte[] b = a.getBytes(StandardCharsets.UTF_8);
					search.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One logged-in (or logging-in) client of the SDK stand-in. */
	final class Connection implements Runnable {
		final Socket socket;
		DataOutputStream out;
		Camera cam;
		final Map<Integer, Boolean> streams = new ConcurrentHashMap<Integer, Boolean>();
		volatile Recording replay;
		volatile long replayStart;

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				out = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int kind = in.readInt(), msg = in.readInt(), userData = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					if (kind == 1) {
						login(new String(data, StandardCharsets.UTF_8).split("\n", -1));
					} else if (kind == 6) {
						break;
					} else if (cam != null && cam.viewers.contains(this)) {
						if (kind == 2) {
							byte[] answer;
							synchronized (cam) {
								try {
									answer = answer(cam, msg, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
								} catch (RuntimeException e) {
									answer = le(4).putInt(1).array(); // payload too short or not a valid value
								}
							}
							send(0, msg + 1, 1, answer);
						} else if (kind == 3 && userData == 1) {
							openStream(msg);
							sendViewers(cam);
						} else if (kind == 4) {
							streams.remove(msg);
							sendViewers(cam);
						} else if (kind == 5) {
							synchronized (cam) {
								cam.talkBytes += data.length;
							}
						}
					}
				}
			} catch (Exception e) {
				// the client went away
			}
			close();
		}

		private void login(String[] f) throws Exception {
			Camera c = f.length == 3 ? cameras.get(f[0]) : null;
			if (c == null) {
				close(); // no such device: it never comes online
				return;
			}
			for (int i = 0; c.asleep && i < 600; i++)
				Thread.sleep(100);
			if (c.asleep) {
				close();
				return;
			}
			cam = c;
			send(0, 4, 0, le(4).putInt(2).array()); // P2P connected
			if (!f[1].equals("admin") || !f[2].equals(c.password)) {
				send(0, 5, 0, le(4).putInt(2).array()); // wrong password
				return;
			}
			byte[] functions = new byte[16];
			functions[0] = 1; // talk-back
			functions[1] = (byte) ("1".equals(c.type) ? 0 : 1); // pan/tilt
			send(0, 5, 0, le(28).putInt(0).putShort((short) 0).putShort((short) 1).putShort((short) 25)
					.putShort((short) 1).put(functions).array());
			c.viewers.add(this);
			sendViewers(c);
		}

		private void openStream(final int session) {
			streams.put(session, Boolean.TRUE);
			daemon(new Runnable() {
				@Override
				public void run() {
					stream(session);
				}
			});
		}

		/** Sends generated audio every 40 ms and video every third tick while the session is open. */
		private void stream(int session) {
			byte[] audio = new byte[20 + 640];
			int tick = 0, video = 0;
			try {
				while (streams.containsKey(session)) {
					ByteBuffer a = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
					a.putShort((short) 20).putShort((short) 2).putInt(0).putInt(0).putShort((short) 8).putShort((short) 1).putInt(tick * 40);
					for (int i = 0; i < 320; i++) // 500 Hz tone
						a.putShort((short) (3000 * Math.sin(2 * Math.PI * 500 * (tick * 320 + i) / 8000.0)));
					send(7, session, 0, audio);
					if (tick++ % 3 == 0)
						send(7, session, 0, videoFrame(video++));
					Thread.sleep(40);
				}
			} catch (Exception e) {
				streams.remove(session);
			}
		}

		/** A moving gradient shifted by pan/tilt (live) or a striped picture (a recording). */
		private byte[] videoFrame(int n) {
			int ySize = WIDTH * HEIGHT;
			byte[] f = new byte[28 + ySize * 3 / 2];
			ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
			Recording r = replay;
			int stamp = n * 120;
			if (r != null) {
				long played = (System.currentTimeMillis() - replayStart) / 1000;
				if (played >= r.seconds)
					replay = r = null;
				else {
					int[] hl = new int[2];
					LocalDateTime t = r.begin.plusSeconds(played);
					p2ptransdk.Time2HL(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), 0, hl);
					stamp = hl[0];
				}
			}
			b.putShort((short) 28).putShort((short) 1).putInt(0).putInt(0);
			b.putShort((short) (n % 25 == 0 ? 1 : 0)).putShort((short) 1).putInt(WIDTH).putInt(HEIGHT).putInt(stamp);
			int dx = cam.pan + n * 2, dy = cam.tilt;
			for (int y = 0; y < HEIGHT; y++)
				for (int x = 0; x < WIDTH; x++)
					f[28 + y * WIDTH + x] = (byte) (r != null ? ((x / 20 + y / 20) % 2) * 160 + 40 : (x + dx + y + dy) & 0xff);
			java.util.Arrays.fill(f, 28 + ySize, f.length - ySize / 4, (byte) (r != null ? 90 : 128 + cam.ledColor * 8));
			java.util.Arrays.fill(f, f.length - ySize / 4, f.length, (byte) (r != null ? 160 : 128));
			return f;
		}

		synchronized void send(int kind, int msg, int userData, byte[] data) throws IOException {
			out.writeInt(kind);
			out.writeInt(msg);
			out.writeInt(userData);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}

		void close() {
			streams.clear();
			try {
				socket.close();
			} catch (IOException e) {
			}
			Camera c = cam;
			if (c != null && c.viewers.remove(this)) {
				sendViewers(c);
				if (c.viewers.isEmpty() && "1".equals(c.type))
					c.asleep = true; // a door-bell sleeps again when its last viewer leaves
			}
		}

		/** Answers command cmd of camera c (its lock held) in the layout the app reads for cmd + 1. */
		byte[] answer(Camera c, int cmd, ByteBuffer in) {
			switch (cmd) {
				case 2000: {
					ByteBuffer b = le(204);
					b.put(field("SYS-" + c.firmware, 64)).put(field("MCU-V1.0", 64)).put(field(c.uid, 64));
					int used = 0;
					for (Recording r : c.recordings)
						used += r.seconds / 30 + 1;
					return b.putInt(c.sdCard ? 7600 : 0).putInt(c.sdCard ? 7600 - used : 0).putInt(c.battery).array();
				}
				case 2002:
					return replayList(c, in.getInt(), in.getInt(), in.getInt());
				case 2004:
					c.wifiSsid = text(in.array(), 0, 32);
					c.wifiPassword = text(in.array(), 32, 32);
					return le(4).putInt(0).array();
				case 2006:
					return le(8).putShort((short) 0).putShort((short) c.videoMode).putShort((short) c.videoValue).putShort((short) 0).array();
				case 2008:
					in.getShort();
					c.videoMode = in.getShort();
					c.videoValue = in.getShort();
					return le(4).putInt(0).array();
				case 2010: {
					int[] t = new int[7];
					p2ptransdk.HL2Time(in.getInt(), in.getInt(), t);
					LocalDateTime at = LocalDateTime.of(t[0], t[1], t[2], t[3], t[4], t[5]);
					for (Recording r : c.recordings) {
						long offset = java.time.Duration.between(r.begin, at).getSeconds();
						if (offset >= 0 && offset < r.seconds) {
							replayStart = System.currentTimeMillis() - offset * 1000;
							replay = r;
							return le(4).putInt(0).array();
						}
					}
					return le(4).putInt(1).array();
				}
				case 2012:
					replay = null;
					return le(4).putInt(0).array();
				case 2014: {
					boolean ok = text(in.array(), 0, 32).equals(c.password);
					if (ok)
						c.password = text(in.array(), 32, 32);
					return le(4).putInt(ok ? 0 : 1).array();
				}
				case 2016:
					return le(260).putInt(c.gmtDiff).put(field(c.timeZone, 256)).array();
				case 2018:
					c.gmtDiff = in.getInt();
					c.timeZone = text(in.array(), 4, 256);
					return le(4).putInt(0).array();
				case 2020: {
					int high = in.getInt(), low = in.getInt(); // the app sends hl[1], the high word, first (see Time2HL)
					int[] t = new int[7];
					p2ptransdk.HL2Time(high, low, t);
					LocalDateTime.of(t[0], t[1], t[2], t[3], t[4], t[5]); // no such time: answered 1
					return le(4).putInt(0).array();
				}
				case 2022:
					if (c.sdCard)
						c.recordings.clear();
					return le(4).putInt(c.sdCard ? 0 : 1).array();
				case 2024:
					return le(4).putShort((short) 0).put((byte) c.recordMode).put((byte) c.recordMode).array();
				case 2026:
					in.getShort();
					c.recordMode = in.get();
					return le(4).putInt(0).array();
				case 2028:
					return le(4).putShort((short) 0).put((byte) c.motionLevel).put((byte) c.motionLevel).array();
				case 2030:
					in.getShort();
					c.motionLevel = in.get();
					return le(4).putInt(0).array();
				case 2032:
					return le(4).putShort((short) 0).put((byte) c.bodyLevel).put((byte) c.bodyLevel).array();
				case 2034:
					in.getShort();
					c.bodyLevel = in.get();
					return le(4).putInt(0).array();
				case 2042:
					return field(c.wifiSsid, 32);
				case 2048: {
					in.getShort();
					int type = in.getShort(), step = in.get();
					if (type == 1 || type == 2)
						c.pan += type == 1 ? -step : step;
					if (type == 3 || type == 4)
						c.tilt += type == 3 ? -step : step;
					return le(4).putInt(0).array();
				}
				case 2060:
					return le(4).putInt(c.firmware.equals("V1.0.0") ? 1 : 0).array();
				case 2062:
					if (c.upgradeProgress < 0)
						upgrade(c);
					return new byte[0];
				case 2064:
					return le(4).putInt(Math.max(0, c.upgradeProgress)).array();
				case 2066:
					c.ledColor = in.get();
					return le(4).putInt(0).array();
				case 2068:
					return new byte[] { (byte) c.ledColor };
				default:
					return le(4).putInt(0).array();
			}
		}

		/** 2003: status -1 without SD card, else 0; then the recordings that begin on that day. */
		private byte[] replayList(Camera c, int year, int month, int day) {
			List<Recording> found = new ArrayList<Recording>();
			for (Recording r : c.recordings)
				if (c.sdCard && r.begin.toLocalDate().equals(LocalDate.of(year, month, day)))
					found.add(r);
			ByteBuffer b = le(28 + 36 * found.size());
			b.putShort((short) (c.sdCard ? 0 : -1)).putShort((short) found.size());
			b.put(field(String.format("/sd/%04d%02d%02d", year, month, day), 24));
			int i = 0;
			for (Recording r : found) {
				LocalDateTime e = r.begin.plusSeconds(r.seconds);
				int[] begin = new int[2], end = new int[2];
				p2ptransdk.Time2HL(r.begin.getYear(), r.begin.getMonthValue(), r.begin.getDayOfMonth(), r.begin.getHour(), r.begin.getMinute(), r.begin.getSecond(), 0, begin);
				p2ptransdk.Time2HL(e.getYear(), e.getMonthValue(), e.getDayOfMonth(), e.getHour(), e.getMinute(), e.getSecond(), 0, end);
				b.putInt(i++).putInt(0).putInt(0).putInt(0);
				b.putInt(begin[1]).putInt(begin[0]).putInt(end[1]).putInt(end[0]).putInt(r.seconds * 64 * 1024);
			}
			return b.array();
		}

		/** Firmware upgrade: 20 % more every half second until 100, then the new version; 2064 asks the progress. */
		private void upgrade(final Camera c) {
			c.upgradeProgress = 0;
			daemon(new Runnable() {
				@Override
				public void run() {
					try {
						while (c.upgradeProgress < 100) {
							Thread.sleep(500);
							synchronized (c) {
								c.upgradeProgress += 20;
								if (c.upgradeProgress == 100)
									c.firmware = "V1.1.0";
							}
						}
					} catch (InterruptedException e) {
						c.firmware = "V1.1.0";
					}
				}
			});
		}
	}

	private static void sendViewers(Camera c) {
		for (Connection v : c.viewers) {
			try {
				v.send(0, 6, 0, le(4).putShort((short) c.viewers.size()).putShort((short) 4).array());
			} catch (IOException e) {
				// that viewer is leaving
			}
		}
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] field(String s, int size) {
		byte[] f = new byte[size];
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, f, 0, Math.min(size - 1, b.length));
		return f;
	}

	public static void main(String[] args) throws Exception {
		int port = 9000, searchPort = 9000, pushPort = 9999;
		String pushHost = "127.0.0.1";
		List<String[]> list = new ArrayList<String[]>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--search-port"))
				searchPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--push")) {
				pushHost = args[i + 1].split(":")[0];
				pushPort = Integer.parseInt(args[i + 1].split(":")[1]);
			} else if (args[i].equals("--camera"))
				list.add(args[i + 1].split(":"));
		}
		if (list.isEmpty()) {
			list.add(new String[] { "AUVI000000000001", "admin", "0" });
			list.add(new String[] { "AUVI000000000002", "admin", "1" });
			list.add(new String[] { "88888888", "admin", "0" });
		}
		CameraServer s = new CameraServer(port, searchPort, pushHost, pushPort);
		for (String[] c : list)
			s.addCamera(c[0], c[1], c[2]);
		s.start();
		System.out.println("camera stand-in on 127.0.0.1 tcp " + s.getPort() + " udp " + s.getSearchPort() + ", cameras:");
		for (String[] c : list)
			System.out.println("  " + c[0] + " password " + c[1] + " type " + c[2]);
		System.out.println("console: " + CONSOLE);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;)
			s.command(line);
		while (true) // stdin closed (started in the background): keep serving
			Thread.sleep(60000);
	}
}
