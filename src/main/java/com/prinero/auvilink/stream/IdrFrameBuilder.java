/*
 * Turns each single RTP packet into a whole frame. The buffer keeps a fixed four-byte prefix at
 * indexes 0 to 3, and addPacket copies the bytes after the NAL_OFFSET-byte header in behind it,
 * then tags the shared FrameBuffer with type, payload type and slice id. takeFrame hands that
 * frame out once per added packet and returns null otherwise. Because the frame points at the
 * builder's own buffer, the next addPacket overwrites data already handed out.
 */
package com.prinero.auvilink.stream;

import android.util.Log;

public class IdrFrameBuilder {
	private static final String TAG = IdrFrameBuilder.class.getSimpleName();

	private byte[] buffer;
	private FrameBuffer frame;
	/**
	 * Set by a successful addPacket and cleared by takeFrame.
	 */
	boolean ready = false;

	private static int HEADER_LEN = RtpUtils.NAL_OFFSET;

	public IdrFrameBuilder() {
		buffer = new byte[FrameQueue.BUFFER_SIZE];
		buffer[0] = 0x0;
		buffer[1] = 0x0;
		buffer[2] = 0x0;
		buffer[3] = 0x1;
		frame = new FrameBuffer();
	}

	long lastTs;
	long frameTs;

	public FrameBuffer takeFrame() {
		if (ready) {
			ready = false;
			return frame;
		}
		return null;
	}

	/**
	 * Returns -1 for packets shorter than the header, longer than the array, or too big to fit
	 * after the prefix. For example, len 1019 copies 1000 bytes to index 4 and returns 1004.
	 */
	public int addPacket(byte[] p, int len) {
		if (len < HEADER_LEN || len > p.length
				|| len - HEADER_LEN > buffer.length - 4) {
			return -1;
		}
		FrameType frameType = RtpUtils.getFrameType(p);
		byte sliceId = RtpUtils.getSliceId(p);
		int payloadType = RtpUtils.getPayloadType(p);

		if (frameType == FrameType.TYPE_IDR) {
			log("------>get idr, len = " + len);
			// Computed for the log line only.
			long tx = RtpUtils.getTimestamp(p) / 1000 - 600;
			long currentTimeMillis = System.currentTimeMillis();
			log("tx = " + tx + ",tx = " + currentTimeMillis + ",cost:"
					+ (currentTimeMillis - tx) + "ms");
		}

		System.arraycopy(p, HEADER_LEN, buffer, 4, len - HEADER_LEN);
		frame.setBuffer(buffer, len - HEADER_LEN + 4);

		log("frameType = " + frameType + ", num = " + len);
		frame.setType(frameType);
		frame.setPayloadType(payloadType);
		frame.setSliceId(sliceId);
		ready = true;
		return frame.getLength();
	}

	private void log(Object message) {
		Log.d(TAG, "" + message);
	}
}
