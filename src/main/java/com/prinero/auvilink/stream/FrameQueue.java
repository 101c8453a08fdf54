/*
 * A FIFO of independent frame copies, with every public method synchronized on the queue. push
 * stores a fresh copy, so producers can keep reusing their own buffer, and records that frame's
 * payload type. pop copies the oldest frame into the caller's FrameBuffer, removes it, and returns
 * its length, or -1 when the queue is empty. clear empties the list and resets the running and
 * draining flags.
 */
package com.prinero.auvilink.stream;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FrameQueue {
	/**
	 * 500 * 1024 = 512000 bytes; RtpFrameAssembler and IdrFrameBuilder size their reassembly
	 * buffers with this value.
	 */
	public static int BUFFER_SIZE = 500 * 1024;

	private List<FrameBuffer> frames;

	private FrameBuffer scratch;

	private boolean running;
	private boolean draining;
	private int lastPayloadType;

	public FrameQueue() {
		frames = new ArrayList<FrameBuffer>();
		frames.clear();
		running = false;
		draining = false;
		scratch = new FrameBuffer();
	}

	private void enqueueCopy(FrameBuffer frame) {
		FrameBuffer copy = new FrameBuffer();
		copy.copyFrom(frame);
		frames.add(copy);
	}

	public synchronized void push(FrameBuffer frame) {
		enqueueCopy(frame);
		lastPayloadType = frame.getPayloadType();
	}

	/**
	 * The head is copied before it is removed, so the caller's frame owns its own array; a stored
	 * frame of length 0 returns 0, which is distinct from the empty result -1.
	 */
	public synchronized int pop(FrameBuffer frame) {
		if (frames.isEmpty()) {
			return -1;
		}
		FrameBuffer head = frames.get(0);
		frame.copyFrom(head);
		int length = frame.getLength();
		frames.remove(0);
		return length;
	}

	public synchronized int size() {
		return frames.size();
	}

	public synchronized void clear() {
		frames.clear();
		running = false;
		draining = false;
	}

	/**
	 * Reads byte 4, which is the first byte after the four-byte prefix that the frame builders
	 * place at indexes 0 to 3.
	 */
	private boolean isSps(byte[] frame) {
		return frame[4] == 0x67;
	}

	private boolean isIdr(byte[] frame) {
		return frame[4] == 0x65;
	}

	private static final String TAG = FrameQueue.class.getSimpleName();

	private void log(Object message) {
		Log.d(TAG, "" + message);
	}

}
