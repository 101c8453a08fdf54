/*
 * Buffers audio and video frames handed in by other threads and delivers them one at a time to a
 * StreamCallback on a worker thread that start() creates. queueAudio and queueVideo take a slot
 * from the matching FramePool, copy the bytes into that slot's buffer and append an item to the
 * shared items queue. run() keeps calling dispatchOne(), which polls an item, passes the slot
 * buffer to the callback and then releases the slot. Queue access goes through methods
 * synchronized on this object. start() first drains leftovers and resets both pools; stop() sets
 * the stop flag, joins the worker and clears the queue.
 */
package com.prinero.auvilink.network;

import android.util.Log;

import com.prinero.auvilink.stream.StreamPlayer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Hands queued audio and video frames to a StreamCallback on its own worker thread. Frame bytes
 * live in pool slots that are returned only after the callback has run.
 */
public class FrameDispatcher implements Runnable {
    /**
     * Video slots hold 960*720*2 = 1,382,400 bytes, and queueVideo asks for width*height*3/2
     * bytes, so a 960x720 frame needs 1,036,800 of them.
     */
    FramePool videoPool = new FramePool(960 * 720 * 2);
    FramePool audioPool = new FramePool(320 * 2);
    private StreamCallback listener = null;
    /**
     * Set true by start() and false by run() once its loop ends; stop() checks it after joining.
     */
    private volatile boolean running = false;
    /**
     * Written by start()/stop() on the caller's thread and read by the worker each pass, hence
     * volatile; it starts true, so run() returns at once if it is called before start().
     */
    private volatile boolean stopped = true;
    private Thread worker = null;
    StreamPlayer audioOutput;

    // type(): 0 = audio, 1 = video
    public interface QueuedItem {
        public int type();
    }

    /**
     * FIFO filled by queueAudio/queueVideo and emptied by takeItem, all synchronized on this
     * object; the clear() in stop() runs after the worker has been joined.
     */
    public Queue<QueuedItem> items = new LinkedList<QueuedItem>();

    public class VideoItem implements QueuedItem {
        private int height;
        private byte[] data;
        private int width;
        private int timestamp;

        VideoItem() {

        }

        @Override
        public int type() {
            return 1;
        }

        /**
         * Index of the videoPool slot that data points into; dispatchOne and drain give this slot
         * back.
         */
        private int poolIndex;
    }

    public class AudioItem implements QueuedItem {
        private int length;
        private byte[] data;
        private int timestamp;

        AudioItem() {

        }

        @Override
        public int type() {
            return 0;
        }

        private int poolIndex;
    }

    /**
     * Both pools are prepared here, before any queue call can acquire a slot from them.
     */
    public FrameDispatcher() {
        videoPool.allocate(2);
        audioPool.allocate(2);

    }

    /**
     * Returns 0 when the queue is empty so run() can sleep, otherwise 1. The callback runs on the
     * worker thread, and the slot is released as soon as it returns, so the buffer it was given
     * can be refilled by a later frame. listener is not null-checked; start() assigns it before
     * the worker begins.
     */
    int dispatchOne() {
        QueuedItem item = takeItem();
        if (null == item) {
            return 0;
        }

        StreamCallback callback = listener;
        switch (item.type()) {
            case 0:
                AudioItem audio = (AudioItem) item;
                callback.onAudioData(audio.data, audio.length, audio.timestamp);
                audioPool.releaseSlot(audio.poolIndex);
                break;
            case 1:
                VideoItem video = (VideoItem) item;
                // The last argument is the length of the slot buffer itself, not the
                // width*height*3/2 bytes that queueVideo copied in.
                callback.onVideoData(video.data, video.width, video.height,
                        video.timestamp, video.data.length);
                videoPool.releaseSlot(video.poolIndex);
                break;
            default:
        }
        return 1;
    }

    @Override
    public void run() {

        // The loop does not block: when dispatchOne finds nothing it sleeps 10 ms, so a frame
        // queued while the worker is idle waits about 10 ms at most.
        while (!stopped) {
            if (dispatchOne() <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
        running = false;
    }

    /**
     * Shares the monitor with the queue methods, so a poll never overlaps an add; returns null
     * instead of waiting when the queue is empty.
     */
    synchronized QueuedItem takeItem() {
        if (items.size() > 0) {
            return items.poll();
        } else {
            return null;
        }
    }

    synchronized int queueAudio(byte[] data, int length, int timestamp) {
        // -1 when no slot is free or the frame is longer than a slot. The frame is then dropped,
        // and the caller gets 0 either way.
        int idx = length > audioPool.slotSize ? -1 : this.audioPool.acquireSlot(length);
        if (-1 == idx) {
            return 0;
        }

        // The item points at the slot buffer and the bytes are copied into it, so the caller may
        // reuse its own array after this returns.
        AudioItem item = new AudioItem();
        item.length = length;
        item.timestamp = timestamp;
        item.data = this.audioPool.slots[idx].buffer;
        item.poolIndex = idx;

        if (length < 2000) {
            System.arraycopy(data, 0, item.data, 0, length);
            this.items.add(item);
        }

        return 0;
    }

    synchronized public int queueVideo(byte[] data, int width, int height, int timestamp) {

        // Drops the frame when more than five items of either kind are waiting, so six queued
        // audio frames also hold back video; 0 signals a drop and 1 a queued frame.
        if (items.size() > 5) {
            return 0;
        }

        // Frame size is taken as 1.5 bytes per pixel: 640x480 gives 640*480*3/2 = 460,800 bytes,
        // and data must hold at least that many or arraycopy throws.
        int length = (width * height) * 3 / 2;

        int idx = this.videoPool.acquireSlot(length);
        if (-1 == idx) {
            return 0;
        }

        VideoItem item = new VideoItem();
        item.width = width;
        item.height = height;
        item.timestamp = timestamp;
        item.poolIndex = idx;
        item.data = this.videoPool.slots[idx].buffer;
        System.arraycopy(data, 0, item.data, 0, length);

        this.items.add(item);
        return 1;
    }

    /**
     * Drains first so items and slots left from an earlier session are freed. listener is set
     * before Thread.start(), which makes it visible to the worker.
     */
    public int start(StreamCallback cb) {
        drain();

        this.listener = cb;
        this.running = true;
        this.stopped = false;
        this.worker = new Thread(this);
        this.worker.start();
        audioOutput = StreamPlayer.getInstance();
        return 0;
    }

    /**
     * Must follow start(), because worker is null before then. Items still queued are dropped
     * without releasing their slots; the next start() recovers them through drain()'s
     * releaseAll().
     */
    public int stop() {
        this.stopped = true;
        try {
            this.worker.join();
            while (this.running && this.worker.isAlive()) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // do nothing
        }
        this.items.clear();

        return 0;
    }

    /**
     * Pops every remaining item and releases its slot, then calls releaseAll on both pools so
     * slots whose items stop() already cleared are freed too; always returns 0.
     */
    int drain() {
        while (true) {
            QueuedItem item = takeItem();
            if (null == item) {
                break;
            }
            switch (item.type()) {

                case 1:
                    Log.e("StreamItem", "Pop1:");
                    VideoItem video = (VideoItem) item;
                    videoPool.releaseSlot(video.poolIndex);
                    break;
                case 0:
                    AudioItem audio = (AudioItem) item;
                    audioPool.releaseSlot(audio.poolIndex);
                    break;
                default:

            }
        }

        audioPool.releaseAll();
        videoPool.releaseAll();
        return 0;
    }

}
