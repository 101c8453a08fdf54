/*
 * Holds one video frame's bytes together with its tags (frame type, payload type, slice id, start
 * and end sequence positions, fragment count). setData and setBuffer keep a reference to the
 * caller's array, so the frame sees any later writes to it. copyFrom instead allocates a new array
 * of exactly the source length and copies the bytes, type, payload type and slice id, but not the
 * positions or the count.
 */
package com.prinero.auvilink.stream;

public class FrameBuffer {
	private byte[] data = null;
	private long startPos = 0;
	private long endPos = 0;
	/**
	 * Public because RtpFrameAssembler sets and increments it directly; it counts the fragments
	 * that made up this frame.
	 */
	public long frameCount = 0;

	private FrameType type = FrameType.TYPE_NULL;
	private int length = 0;

	private int payloadType;
	private int sliceId;

	/**
	 * Copies exactly getLength() bytes, so a source of length 1004 backed by a 512000-byte array
	 * yields a 1004-byte private copy.
	 */
	public void copyFrom(FrameBuffer frame) {
		int len = frame.getLength();
		data = new byte[len];
		length = len;
		type = frame.getType();
		payloadType = frame.getPayloadType();
		sliceId = frame.getSliceId();
		System.arraycopy(frame.getData(), 0, data, 0, len);
	}

	/**
	 * Stores the array by reference and does not check that length fits within it.
	 */
	public void setData(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	public void setBuffer(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	public void setType(FrameType type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public FrameType getType() {
		return type;
	}

	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType;
	}

	public int getPayloadType() {
		return payloadType;
	}

	public void setSliceId(int sliceId) {
		this.sliceId = sliceId;
	}

	public int getSliceId() {
		return sliceId;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getFrameCount() {
		return frameCount;
	}

	/**
	 * Takes an int that is widened into the long field.
	 */
	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

}
