/*
 * Stand-in for the push server (not the real service): plain Java on loopback, state in memory.
 * UDP (9966): the phones' push clients send heartbeats [1][appId][0x00][phone id 16][len 0]; the
 *   server keeps each phone's address and sends it pushes [1][1][cmd][len BE][content]:
 *   0x67 shared to you, 0x68 share cancelled, 0x69 device unbound (content: device id, 16 bytes);
 *   0x11 device event (content: type, recMode, leftTimes, 5 x 0, year LE16, month, day, hour,
 *   minute, second in UTC, device id 16).
 * TCP (9999): notices [magic][role][cmd][id 16][len BE][content], as the app's screens write them:
 *   100/101 a phone of the user follows the device in the header, 102 registers a phone of the user
 *   (content: lang, 0, phone id, user id in the last 11 bytes); 103/104/105 the device in the
 *   content is shared to / unshared from / unbound from the user in the header: 0x67/0x68/0x69 to
 *   that user's phones; 106 the user in the header logs out; 107 the user in the last 11 content
 *   bytes no longer holds the device in the header (no push);
 *   0x11 (only from cameraEvent): device in the header, content type and time (seconds, 8 bytes
 *   BE): a 0x11 push to the phones of every user holding the device.
 */
package standin.push;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer {

    /** TCP command of the camera stand-in's event frame; the app never sends it. */
    public static final int CAMERA_EVENT = 0x11;

    private final String host;
    private final int udpPort, tcpPort;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final Map<String, SocketAddress> phoneAddress = new HashMap<>();
    private final Map<String, Set<String>> userPhones = new HashMap<>();
    private final Map<String, Set<String>> userDevices = new HashMap<>();
    /** Every notice taken, as "cmd id" (the header's id without its padding zeros). */
    public final List<String> notices = new java.util.concurrent.CopyOnWriteArrayList<>();

    public PushServer(String host, int udpPort, int tcpPort) {
        this.host = host;
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
    }

    public synchronized void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true); // a socket just closed may still hold the port while its reader leaves
        udp.bind(new InetSocketAddress(host, udpPort));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, tcpPort));
        daemon(this::receiveHeartbeats);
        daemon(this::acceptNotices);
    }

    public synchronized void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Whether the device's events go to the user (read-only, for tests). */
    public synchronized boolean follows(String user, String device) {
        return userDevices.containsKey(user) && userDevices.get(user).contains(device);
    }

    /** Sends a camera event for device uid to the push server at host:tcpPort (camera side). */
    public static void cameraEvent(String host, int tcpPort, String uid, int type, long timeSec) {
        ByteBuffer frame = ByteBuffer.allocate(21 + 9).put((byte) 1).put((byte) 1).put((byte) CAMERA_EVENT)
                .put(pad16(uid).getBytes(StandardCharsets.ISO_8859_1)).putShort((short) 9)
                .put((byte) type).putLong(timeSec);
        try (Socket s = new Socket(host, tcpPort)) {
            s.getOutputStream().write(frame.array());
        } catch (IOException e) {
            System.err.println("push stand-in not reachable at " + host + ":" + tcpPort + ": " + e);
        }
    }

    /** The phones registered (102) for a user's pushes, until the user logs out (106). */
    public synchronized Set<String> phonesOf(String user) {
        return new HashSet<>(set(userPhones, user));
    }

    /** Whether a camera event of the device would reach this phone (16-byte id): heard and registered (100/101). */
    public synchronized boolean reaches(byte[] phone, String device) {
        String p = latin1(phone, 0, 16);
        for (String user : holders(device)) {
            if (phoneAddress.containsKey(p) && set(userPhones, user).contains(p)) {
                return true;
            }
        }
        return false;
    }

    private void receiveHeartbeats() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            if (p.getLength() >= 21 && buf[2] == 0) {
                synchronized (this) {
                    phoneAddress.put(latin1(buf, 3, 16), p.getSocketAddress());
                }
            }
        }
    }

    private void acceptNotices() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                daemon(() -> readNotices(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readNotices(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[21];
            while (true) {
                try {
                    in.readFully(head);
                } catch (EOFException end) {
                    return;
                }
                byte[] content = new byte[(head[19] & 0xff) << 8 | head[20] & 0xff];
                in.readFully(content);
                notice(head[2] & 0xff, latin1(head, 3, 16), content);
            }
        } catch (IOException e) {
            System.err.println("push stand-in: notice not read: " + e);
        }
    }

    synchronized void notice(int cmd, String id, byte[] content) {
        System.out.println("push stand-in: notice " + cmd + " " + id.trim());
        notices.add(cmd + " " + user(id));
        String device = latin1(content, 0, content.length);
        switch (cmd) {
        case 100:
        case 101:
        case 102:
            if (content.length >= 13) {
                String user = user(latin1(content, content.length - 11, 11));
                set(userPhones, user).add(latin1(content, 2, content.length - 13));
                if (cmd != 102) {
                    set(userDevices, user).add(id);
                }
            }
            break;
        case 103:
            set(userDevices, user(id)).add(device);
            push(user(id), 0x67, deviceBytes(device));
            break;
        case 104:
        case 105:
            set(userDevices, user(id)).remove(device);
            push(user(id), cmd == 104 ? 0x68 : 0x69, deviceBytes(device));
            break;
        case 106:
            userPhones.remove(user(id));
            break;
        case 107:
            if (content.length >= 11) {
                set(userDevices, user(latin1(content, content.length - 11, 11))).remove(id);
            }
            break;
        case CAMERA_EVENT:
            if (content.length >= 9) {
                push(holders(id), 0x11, eventContent(id, content[0], ByteBuffer.wrap(content, 1, 8).getLong()));
            }
            break;
        default:
            break;
        }
    }

    private List<String> holders(String device) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : userDevices.entrySet()) {
            if (e.getValue().contains(device)) {
                users.add(e.getKey());
            }
        }
        return users;
    }

    private void push(String user, int cmd, byte[] content) {
        push(Arrays.asList(user), cmd, content);
    }

    private void push(List<String> users, int cmd, byte[] content) {
        byte[] frame = ByteBuffer.allocate(5 + content.length).put((byte) 1).put((byte) 1).put((byte) cmd)
                .putShort((short) content.length).put(content).array();
        for (String user : users) {
            for (String phone : set(userPhones, user)) {
                SocketAddress to = phoneAddress.get(phone);
                if (to == null) {
                    continue;
                }
                try {
                    udp.send(new DatagramPacket(frame, frame.length, to));
                    System.out.println("push stand-in: push 0x" + Integer.toHexString(cmd) + " to user " + user + " at " + to);
                } catch (IOException e) {
                    System.err.println("push stand-in: push not sent: " + e);
                }
            }
        }
    }

    /** type, recMode 0, leftTimes 0, 5 x 0, year LE16, month, day, hour, minute, second (UTC), device id. */
    static byte[] eventContent(String device, int type, long timeSec) {
        ZonedDateTime t = Instant.ofEpochSecond(timeSec).atZone(ZoneOffset.UTC);
        ByteBuffer b = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) type).put(new byte[7]).putShort((short) t.getYear()).put((byte) t.getMonthValue())
                .put((byte) t.getDayOfMonth()).put((byte) t.getHour()).put((byte) t.getMinute())
                .put((byte) t.getSecond()).put(deviceBytes(device));
        return b.array();
    }

    private static byte[] deviceBytes(String device) {
        return Arrays.copyOf(device.getBytes(StandardCharsets.ISO_8859_1), 16);
    }

    /** The app pads user ids with leading zeros to 11 or 16 characters. */
    private static String user(String padded) {
        return padded.replaceFirst("^0+", "").trim();
    }

    private static String pad16(String id) {
        return ("0000000000000000" + id).substring(id.length());
    }

    private static String latin1(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "push-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Args: [udpPort (9966)] [tcpPort (9999)] [host (127.0.0.1)]. */
    public static void main(String[] args) throws Exception {
        int udpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9966;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9999;
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        new PushServer(host, udpPort, tcpPort).start();
        System.out.println("push stand-in: UDP " + host + ":" + udpPort + ", TCP " + host + ":" + tcpPort);
        Thread.currentThread().join();
    }
}
