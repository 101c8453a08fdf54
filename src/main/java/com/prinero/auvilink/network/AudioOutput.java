/*
 * Plays 16-bit mono PCM through a streaming AudioTrack: start builds and starts the track at the
 * given sample rate with the smallest buffer the platform reports, write hands bytes to it, and
 * stop stops and releases it.
 */
package com.prinero.auvilink.network;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioOutput {

    private boolean started = false;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack track = null;

    public AudioOutput() {
        track = null;
    }

    public int start(int sampleRateInHz) {
        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                channelConfig, encoding);

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        started = true;
        return 0;
    }

    public void write(byte[] data, int offset, int length) {
        if (data == null) {
            return;
        }

        if (data.length == 0) {
            return;
        }

        // Any exception from the track write is dropped, including the NullPointerException raised
        // when start has not created a track.
        try{
            track.write(data, offset, length);
        }catch (Exception ex){

        }
    }

    public int stop() {
        if (track != null && started) {
            track.stop();
            track.release();
        }
        return 0;
    }

}
