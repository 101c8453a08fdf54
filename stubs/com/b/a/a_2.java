// Stand-in for the SmartConfig transmitter (obfuscated com.b.a class), written from
// utils/FirstTimeConfigHelper's calls: a() starts sending the Wi-Fi name and key it was given as UDP
// packets, every 200 ms, until b() or until 90 s pass (then the listener gets FTC_TIMEOUT); a send
// failure gives FTC_ERROR. Destination: system properties standin.smartconfig.host (default
// 127.0.0.1, never the gateway the app passes) and standin.smartconfig.port (default 9000, the
// camera stand-in's UDP port, where a device waiting for SmartConfig takes the packet).
// Packet: [1][ssid len][ssid UTF-8][key len][key UTF-8][name len][name UTF-8]. The AES key is
// not used (the app passes none).
package com.b.a;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class a_2 {

    static final long TIMEOUT_MS = 90000;

    private final d listener;
    private final byte[] packet;
    private final String gateway;
    private volatile Thread sender;

    public a_2(d listener, String wifiKey, byte[] aesKey, String gatewayIp, String ssid, String deviceName) throws Exception {
        this.listener = listener;
        this.gateway = gatewayIp;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        field(out, ssid);
        field(out, wifiKey);
        field(out, deviceName);
        packet = out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, String s) throws Exception {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        if (b.length > 255) {
            throw new IllegalArgumentException("field longer than 255 bytes");
        }
        out.write(b.length);
        out.write(b);
    }

    /** Starts transmitting (again) in the background. */
    public synchronized void a() throws Exception {
        b();
        final InetAddress host = InetAddress.getByName(System.getProperty("standin.smartconfig.host", "127.0.0.1"));
        final int port = Integer.getInteger("standin.smartconfig.port", 9000);
        Thread t = new Thread("smartconfig " + gateway) {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + TIMEOUT_MS;
                try (DatagramSocket socket = new DatagramSocket()) {
                    while (sender == this) {
                        if (System.currentTimeMillis() > end) {
                            sender = null;
                            listener.a(d.a_2.FTC_TIMEOUT, new Exception("no device within " + TIMEOUT_MS + " ms"));
                            return;
                        }
                        socket.send(new DatagramPacket(packet, packet.length, host, port));
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    if (sender == this) {
                        sender = null;
                        listener.a(d.a_2.FTC_ERROR, e);
                    }
                }
            }
        };
        sender = t;
        t.setDaemon(true);
        t.start();
    }

    /** Stops transmitting. */
    public synchronized void b() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
