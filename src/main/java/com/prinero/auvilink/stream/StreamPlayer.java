/*
 * A process-wide singleton that connects a Surface to H264Decoder. init stores the surface and
 * creates any missing helper objects. onFrame configures and starts the decoder with the size
 * given on the frame, then hands the frame's bytes to decodeFrame. release stops the decoder,
 * cancels the timer, drops the surface and queues, closes the dump file and sets stopped. After
 * that, startDecoding ignores calls until init runs again; the decoder, assembler and builder
 * objects are reused.
 */
package com.prinero.auvilink.stream;

import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

public class StreamPlayer {
	private static StreamPlayer instance;
	private H264Decoder decoder = null;
	private Timer timer = null;
	private Queue<byte[]> packetQueue = null;
	private RandomAccessFile dumpFile = null;
	private static final String TAG = StreamPlayer.class.getSimpleName();
	private int width = 640;
	private int height = 480;
	private static final long FRAME_INTERVAL_MS = 20;
	private boolean stopped = false;

	private Surface surface;
	private RtpFrameAssembler assembler;
	private FrameQueue frameQueue;
	private IdrFrameBuilder builder;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static StreamPlayer getInstance() {
		synchronized (StreamPlayer.class) {
			if (instance == null) {
				instance = new StreamPlayer();
			}
			return instance;
		}
	}

	/**
	 * Only null fields are recreated, so after release the same decoder is reused and configure
	 * builds a new codec on it.
	 */
	public void init(Surface surface) {
		this.surface = surface;
		stopped = false;
		if (packetQueue == null) {
			packetQueue = new ArrayBlockingQueue<byte[]>(3000);
		}

		if (decoder == null) {
			decoder = new H264Decoder();
		}

		if (assembler == null) {
			assembler = new RtpFrameAssembler();
		}
		if (builder == null) {
			builder = new IdrFrameBuilder();
		}

		if (frameQueue == null) {
			frameQueue = new FrameQueue();
		}
	}

	/**
	 * 初始化解码器
	 */

	public void startDecoding(int videoWidth, int videoHeight) {
		// Ignored after release until init runs again, and ignored for non-positive sizes. Repeat
		// calls are cheap because configure and start return early once set up.
		if (stopped || decoder == null || surface == null || videoWidth <= 0
				|| videoHeight <= 0) {
			return;
		}
		decoder.configure(videoWidth, videoHeight, surface);
		
		decoder.start();
	}

	/**
	 * 关闭解码器
	 */
	public void release() {
		stopped = true;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (decoder != null) {
			// Blocks until the drain thread ends, which can take up to the decoder's one-second
			// dequeue timeout.
			decoder.stop();
			surface = null;
		}
		if (frameQueue != null) {
			frameQueue.clear();
			// Nulled so that the next init builds a fresh queue.
			frameQueue = null;
		}
		if (packetQueue != null) {
			packetQueue = null;
		}
		try {
			if (dumpFile != null) {
				dumpFile.close();
				dumpFile = null;
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}

	}

	/**
	 * init must have run first, because decoder is used without a null check; frames arriving
	 * while the decoder is not running are dropped inside decodeFrame.
	 */
	public void onFrame(byte[] data, int length,int videoWidth, int videoHeight) {
		startDecoding(videoWidth, videoHeight);
		
		decoder.decodeFrame(data, length);
		Log.d(TAG, "length:" + length);
	}

	/**
	 * The first call deletes any existing file and opens a new one; later calls append in sequence
	 * until release closes it.
	 */
	private void dumpToFile(byte[] data, int len) {
		try {
			if (dumpFile == null) {
				File file = new File("/sdcard/out2.h264");
				file.delete();
				log("delete " + file.getName());
				dumpFile = new RandomAccessFile("/sdcard/out2.h264", "rw");
			}

			if (dumpFile != null) {
				dumpFile.write(data, 0, len);
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}

	private void log(Object message) {
		Log.d(TAG, "" + message);
	}
}
