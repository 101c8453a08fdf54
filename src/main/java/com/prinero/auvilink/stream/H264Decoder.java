/*
 * Wraps an Android MediaCodec AVC decoder that renders to a Surface. configure must run first: it
 * creates, configures and starts the codec with fixed parameter sets and captures its buffer
 * arrays. start then launches OutputDrainer, which releases decoded output to the surface while
 * running is true. decodeFrame and feedFrame only queue input, under the object lock. stop clears
 * running, joins the drain thread, then stops and releases the codec. decodeLoop and decodeSync
 * queue input and also drain output on the caller's own thread.
 */
package com.prinero.auvilink.stream;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.prinero.auvilink.utils.AppUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("NewApi")
public class H264Decoder {
	private static final String TAG = H264Decoder.class.getSimpleName();
	private Surface surface;

	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;
	/**
	 * MediaCodec dequeue timeouts are in microseconds, so each dequeue that uses this value can
	 * block for up to one second.
	 */
	public static final int TIMEOUT_US = 1000000;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	/**
	 * Volatile because the drain thread reads it without holding the object lock.
	 */
	private volatile boolean running = false;
	private Thread drainer;
	private byte[] scratch;
	private int mode = 0;

	private int width;
	private int height;

	/**
	 * Passed as csd-0 codec-specific data; it is the same for every configure call, whatever width
	 * and height are given.
	 */
	private byte[] spsBytes = { 0x0, 0x0, 0x0, 0x1, 0x67, 0x4d, 0x0, 0x20,
			(byte) 0x8d, (byte) 0x8d, 0x40, 0x28, 0x2, (byte) 0xdd, 0x8, 0x0,
			0x0, 0x38, 0x40, 0x0, 0xa, (byte) 0xfc, (byte) 0x80, 0x20,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	/**
	 * Passed as csd-1 codec-specific data alongside spsBytes.
	 */
	private byte[] ppsBytes = { 0x0, 0x0, 0x0, 0x1, 0x68, (byte) 0xee, 0x38,
			(byte) 0x80, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	/**
	 * Counts queued input buffers for the log; stop resets it to 0.
	 */
	private long frameCounter = 0;

	/**
	 * Advanced by queueInput on each queued buffer and never reset by stop.
	 */
	int frameIndex = 0;

	final BlockingQueue<InputSample> inputQueue = new LinkedBlockingQueue<InputSample>(
			100);

	public H264Decoder() {
		mode = AppUtils.getDecodeMode();
	}

	/**
	 * Returns early once a codec exists, so the first width, height and surface stay in effect
	 * until stop releases the codec; an exception from createDecoderByType is only printed.
	 */
	public void configure(int width, int height, Surface surface) {
		if (running || codec != null)
			return;
		this.width = width;
		this.height = height;

		this.surface = surface;

		try {
			this.codec = MediaCodec.createDecoderByType("video/avc");
		} catch (Exception e) {
			e.printStackTrace();
		}

		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
				width, height);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
		mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(spsBytes));
		mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ppsBytes));

		codec.configure(mediaFormat, surface, null, 0);

		codec.start();

		bufferInfo = new MediaCodec.BufferInfo();
		// Captured after start; the indexes returned by dequeueInputBuffer select entries of this
		// array.
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();
	}

	/**
	 * Renders ready output until an input buffer takes the frame, then renders once more and
	 * returns.
	 */
	public synchronized void decodeLoop(byte[] data, int len) {
		if (codec == null)
			return;
		// Both dequeue calls use a zero timeout, so the loop spins and drains ready output on each
		// pass until an input slot frees up.
		int index = -1;
		while (index < 0) {
			index = codec.dequeueInputBuffer(0);
			if (index >= 0) {
				ByteBuffer inputBuffer = inputBuffers[index];
				inputBuffer.clear();
				inputBuffer.put(data, 0, len);
				codec.queueInputBuffer(index, 0, len, 0, 0);
			}

			MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
			int outIndex = codec.dequeueOutputBuffer(bi, 0);
			while (outIndex >= 0) {
				codec.releaseOutputBuffer(outIndex, true);
				outIndex = codec.dequeueOutputBuffer(bi, 0);
			}
		}

	}

	/**
	 * Describes a slice of payload: offset and length within payload, plus flags.
	 */
	public class InputSample {
		public byte payload[];
		public int offset;
		public int length;
		public int flags;
	}

	/**
	 * Each dequeue waits up to TIMEOUT_US, so after running is cleared the thread can take about a
	 * second to notice; stop's join waits for that.
	 */
	private class OutputDrainer extends Thread {

		public OutputDrainer() {

		}

		@Override
		public void run() {
			while (running) {
				try {
					if (codec == null)
						continue;

					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					int outputIndex = -1;

					outputIndex = codec.dequeueOutputBuffer(bufferInfo,
							TIMEOUT_US);
					while (outputIndex >= 0) {
						// Passing true renders the buffer to the configured surface as it is
						// released.
						codec.releaseOutputBuffer(outputIndex, true);
						outputIndex = codec.dequeueOutputBuffer(bufferInfo,
								TIMEOUT_US);
					}
				} catch (Exception e) {
					// Any exception is printed and the loop goes on while running stays true.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Requires a successful configure; without a codec, or if it is already running, nothing
	 * starts.
	 */
	public void start() {
		if (running || codec == null)
			return;

		running = true;
		drainer = new OutputDrainer();
		drainer.start();

	}

	/**
	 * Clearing running lets the drain thread leave its loop after the current wait; stop waits for
	 * it, and holds the lock the feeding methods hold, before the codec is released. Releasing and
	 * nulling codec lets configure run again.
	 */
	public synchronized void stop() {
		Log.d("decodestop", "closeDecoder()");
		running = false;
		frameCounter = 0;
		if (drainer != null) {
			try {
				drainer.join();
			} catch (InterruptedException e) {
			}
			drainer = null;
		}
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
	}

	/**
	 * Frames that arrive before start, or after stop, are dropped without any log.
	 */
	public synchronized void decodeFrame(byte[] data, int len) {
		if (codec == null || !running)
			return;

		queueInput(data, len);
	}

	private void queueInput(byte[] data, int len) {
		// Waits up to one second for an input slot; on timeout the frame is dropped and only
		// logged. Input is queued with timestamp 0 and no flags.
		int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
		if (inIndex >= 0) {
			long presentationTime = 1000 * 1000 * frameIndex / 15;
			ByteBuffer buffer = inputBuffers[inIndex];
			buffer.clear();
			buffer.put(data, 0, len);
			frameCounter++;
			codec.queueInputBuffer(inIndex, 0, len, 0, 0);
			log("mFrameCounter:" + frameCounter);

			frameIndex++;

		} else {
			log("dequeueInputBuffer error " + frameCounter);
		}

	}

	/**
	 * Checking running alone is enough, because start sets it only when a codec exists, and stop
	 * clears it before releasing the codec under this same lock.
	 */
	public synchronized void feedFrame(FrameBuffer frame) {
		if (!running)
			return;
		Log.d("decodestop", "feed()" + running);
		int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
		if (inIndex >= 0) {
			long presentationTime = System.currentTimeMillis();
			frameCounter++;
			log("mFrameCounter = " + frameCounter);
			ByteBuffer buffer = inputBuffers[inIndex];
			buffer.clear();
			buffer.put(frame.getData(), 0, frame.getLength());
			codec.queueInputBuffer(inIndex, 0, frame.getLength(), 0, 0);

		} else {
			log("dequeueInputBuffer error " + frameCounter);
		}

	}

	/**
	 * Needs configure to have succeeded, because codec and bufferInfo are used without checks;
	 * output is drained with a zero wait and the result is always 0.
	 */
	public synchronized int decodeSync(byte[] data, int len) {
		// Fill the input
		int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
		if (inIndex >= 0) {
			ByteBuffer buffer = inputBuffers[inIndex];
			buffer.clear();
			buffer.put(data, 0, len);

			codec.queueInputBuffer(inIndex, 0, len, 0, 0);
		}

		// Flush the output
		{
			int outputIndex = codec
					.dequeueOutputBuffer(bufferInfo, 0);
			while (outputIndex >= 0) {
				codec.releaseOutputBuffer(outputIndex, true);
				outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			}
		}

		return 0;
	}

	private void log(Object message) {
		Log.d(TAG, "" + message);
	}

}
