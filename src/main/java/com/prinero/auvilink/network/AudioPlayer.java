/*
 * Plays queued 16-bit mono PCM on a playback thread. enqueue copies each chunk into a slot taken
 * from a FramePool and queues it; the thread launched by start takes packets one at a time, passes
 * a copy to VoiceProcessor.analyzeVoice, writes the packet to a streaming AudioTrack and returns
 * its slot. enqueue, nextPacket and the cleanup in stop all lock on the player to guard the shared
 * queue.
 */
package com.prinero.auvilink.network;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.prinero.auvilink.utils.VoiceProcessor;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("NewApi")
public class AudioPlayer implements Runnable {

    private volatile boolean playing = false;
    private volatile boolean stopRequested = true;
    private Thread thread = null;

    /**
     * A queued chunk: data is the pool slot's buffer, length the bytes used in it, and index the
     * slot to hand back once the packet is played.
     */
    public class AudioPacket {
        private byte[] data;
        private int length;
        private int index;

        AudioPacket() {
        }

        public int clearState() {
            return 0;
        }
    }

    /**
     * Shared by enqueue and the playback thread; read and changed under the player's lock.
     */
    public Queue<AudioPacket> packets = new LinkedList<AudioPacket>();
    private FramePool bufferPool = new FramePool(1024 * 1024);

    synchronized AudioPacket nextPacket() {
        AudioPacket packet = null;
        if (packets.size() > 0) {
            packet = packets.poll();
        }
        return packet;
    }

    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack track = null;

    public int start(int sampleRateInHz) {
        bufferPool.allocate(2);

        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                channelConfig, encoding);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
        track.play();

        playing = true;
        stopRequested = false;

        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        return 0;
    }

    /**
     * Does nothing if start never ran or stop already ran. It joins the playback thread before
     * clearing the queue, and releaseAll also frees the slots of packets that were never played.
     */
    public int stop() {
        if (thread != null) {
            stopRequested = true;
            try {
                thread.join();
                while (playing) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
            }

            // Under enqueue's lock, so a packet being queued meanwhile never meets a freed pool.
            synchronized (this) {
                packets.clear();
                if (track != null) {
                    track.stop();
                    track.release();
                }
                bufferPool.releaseAll();
                bufferPool.release();
                thread = null;
            }
        }
        return 0;
    }

    public AudioPlayer() {
        track = null;
    }

    /**
     * Drops the chunk when data is null or empty or when acquireSlot returns -1, and the caller
     * gets no sign of the loss. The bytes are copied into the slot, so the caller may reuse data
     * as soon as this returns.
     */
    public synchronized void enqueue(byte[] data, int offset, int length) {
        if (data == null) {
            return;
        }

        if (data.length == 0) {
            return;
        }

        int index = bufferPool.acquireSlot(length);
        if (index == -1) {
            return;
        }

        AudioPacket packet = new AudioPacket();
        packet.length = length;
        packet.data = bufferPool.slots[index].buffer;
        packet.index = index;
        System.arraycopy(data, offset, packet.data, 0, length);
        packets.add(packet);
    }

    /**
     * Returns 1 when a packet was taken, even if the write failed, and 0 on an empty queue so that
     * run sleeps 10 ms.
     */
    int writeNextPacket() {
        int ret = 0;

        AudioPacket packet = nextPacket();
        if (packet != null) {
            try {
                // The analyzer gets its own array of exactly packet.length bytes, while the track
                // is given the slot buffer itself.
                byte[] curbuff = new byte[packet.length];
                for (int i = 0; i < packet.length; i++) {
                    curbuff[i] = packet.data[i];
                }

                VoiceProcessor.analyzeVoice(curbuff);
                track.write(packet.data, 0, packet.length);
            } catch (Exception ex) {
            }

            // Placed after the catch so the slot goes back to the pool even when analysis or the
            // write throws.
            bufferPool.releaseSlot(packet.index);

            ret = 1;
        }
        return ret;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            int ret = writeNextPacket();
            if (ret <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        playing = false;
    }
}
