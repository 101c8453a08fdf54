package com.prinero.auvilink.ddpush.service;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * UDP client of one push server. A worker thread sends a heartbeat
 * [1][appId][0x00][uuid 16][length 0] every heartbeat interval (the server learns the phone's
 * address from it) and hands every datagram of at least the 5-byte header to onPacketReceived.
 */
public abstract class UdpPushClient implements Runnable {

	private final byte[] uuid;
	private final int appId;
	private final String host;
	private final int port;
	private int heartbeatInterval = 50;
	private DatagramSocket socket;
	private Thread worker;
	private volatile boolean stopped;

	public UdpPushClient(byte[] uuid, int appId, String host, int port) throws Exception {
		if (uuid == null || uuid.length != 16) {
			throw new IllegalArgumentException("uuid must be 16 bytes");
		}
		this.uuid = uuid;
		this.appId = appId;
		this.host = host;
		this.port = port;
	}

	/** Seconds between two heartbeats. */
	public void setHeartbeatInterval(int seconds) {
		heartbeatInterval = seconds;
	}

	/** Returns at once; the socket is connected and used on the worker thread. */
	public synchronized void start() throws Exception {
		stopped = false;
		socket = new DatagramSocket();
		socket.setSoTimeout(1000);
		worker = new Thread(this, "UdpPushClient-" + host);
		worker.start();
	}

	public synchronized void stop() throws Exception {
		stopped = true;
		if (socket != null) {
			socket.close();
		}
		if (worker != null) {
			worker.interrupt();
		}
	}

	@Override
	public void run() {
		DatagramSocket s = socket;
		long lastHeartbeat = 0;
		byte[] buffer = new byte[1024];
		try {
			s.connect(new InetSocketAddress(host, port));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		while (!stopped) {
			try {
				long now = System.currentTimeMillis();
				if (now - lastHeartbeat >= heartbeatInterval * 1000L) {
					lastHeartbeat = now;
					if (hasNetworkConnection()) {
						byte[] heartbeat = new byte[21];
						heartbeat[0] = 1;
						heartbeat[1] = (byte) appId;
						System.arraycopy(uuid, 0, heartbeat, 3, 16);
						s.send(new DatagramPacket(heartbeat, heartbeat.length));
					}
					trySystemSleep();
				}
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				if (packet.getLength() >= 5) {
					byte[] data = new byte[packet.getLength()];
					System.arraycopy(buffer, 0, data, 0, data.length);
					onPacketReceived(new PushMessage(data));
				}
			} catch (SocketTimeoutException e) {
				// no packet within a second: check the heartbeat time again
			} catch (IOException e) {
				// server not up yet (port unreachable) or no network: heartbeat again in a second
				lastHeartbeat = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// stop() interrupts the wait
				}
			}
		}
	}

	public abstract boolean hasNetworkConnection();

	/** Called after each heartbeat round: the client does not need the CPU until the next one. */
	public abstract void trySystemSleep();

	public abstract void onPacketReceived(PushMessage message);
}
