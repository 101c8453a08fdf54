package com.prinero.auvilink.ddpush.service;

/**
 * One datagram received from the push server: [0] version, [1] app id, [2] command,
 * [3..4] content length (big-endian), then the content from offset 5.
 */
public class PushMessage {

	private final byte[] data;

	public PushMessage(byte[] data) {
		this.data = data;
	}

	/** The whole datagram, header included. */
	public byte[] getData() {
		return data;
	}

	public int getCmd() {
		return data[2] & 0xff;
	}

	public int getContentLength() {
		return ((data[3] & 0xff) << 8) | (data[4] & 0xff);
	}
}
