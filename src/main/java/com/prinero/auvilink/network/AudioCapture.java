/*
 * Records microphone audio as 8000 Hz mono 16-bit PCM on a thread of its own and passes each chunk
 * to a callback. Calls go init, start, stop, release: init builds the recorder and the 640-byte
 * buffer that run reads into, start launches run on a new thread, and stop raises stopRequested
 * and joins that thread.
 */
package com.prinero.auvilink.network;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

@SuppressLint("NewApi")
public class AudioCapture implements Runnable {

    public interface AudioDataCallback {
        int onAudioData(byte[] data, int len);
    }

    private AudioDataCallback callback = null;
    private byte[] buffer = null;
    private AudioRecord recorder = null;
    private int minBufferSize = 0;
    private volatile boolean recording = false;
    private volatile boolean stopRequested = true;
    private Thread thread = null;// capture thread

    /**
     * Reads at most 640 bytes, which at 2 bytes per sample and 8000 samples per second is 320
     * samples or 40 ms, and passes only the filled length to the callback. It returns 0 in every
     * case, so run sleeps 10 ms after each read.
     */
    private int readAudio() {

        int size = recorder.read(buffer, 0, 640);
        if (size > 0) {
            callback.onAudioData(buffer, size);
        }
        return 0;
    }

    @Override
    public void run() {
        recorder.startRecording();

        while (!stopRequested) {
            int ret = readAudio();

            if (ret <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }

        if (recorder != null) {
            recorder.stop();
        }
        recording = false;
    }

    public int init() {
        minBufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 4);

        buffer = new byte[640];
        return 0;
    }

    public int release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        return 0;
    }

    public int start(AudioDataCallback cb) {
        callback = cb;

        recording = true;
        stopRequested = false;
        thread = new Thread(this);

        thread.start();
        return 0;
    }

    /**
     * Needs start to have run first, since thread is only set there; join returns after run has
     * cleared recording.
     */
    public int stop() {
        stopRequested = true;
        try {
            thread.join();
            while (recording) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
        }
        return 0;
    }

}
