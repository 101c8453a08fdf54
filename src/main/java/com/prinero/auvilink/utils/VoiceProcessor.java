/*
 * Processes 16-bit little-endian PCM audio: bytes become short samples, which are either scaled
 * down and converted back, or normalised and fed to a circular autocorrelation whose mean decides
 * whether the frame counts as voiced. That decision goes into a static history list shared by all
 * callers, and hasVoice reads it, so analyzeVoice must have run on recent frames before hasVoice
 * means anything. CopyOnWriteArrayList lets hasVoice iterate while another thread appends.
 */
package com.prinero.auvilink.utils;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceProcessor {
    private static double THRESHOLD = 0.0001;
    private static final int MAX_HISTORY_SIZE = 5;
    /**
     * Recent voiced (1) or silent (0) flags, oldest first.
     */
    private static CopyOnWriteArrayList<Integer> history = new CopyOnWriteArrayList<>();

    /**
     * 弱化声音
     * @param rawData 声音数据
     * @return 声音数据
     */
    public static byte[] weakenVoice(byte[] rawData) {
        // An odd byte count drops the last byte, because length / 2 samples are read.
        short[] rawSample = bytesToShorts(rawData, rawData.length);
        Log.d("weakenVoice--","");
        short[] voiceSample = new short[rawSample.length];
        double percent = 0.01;
        for (int i = 0; i < rawSample.length; i++) {
            // Each sample is cut to 1 % and truncated toward zero, e.g. 1000 becomes 10 and -150
            // becomes -1.
            voiceSample[i] = (short) (rawSample[i] * percent);
        }
        byte[] voiceData = shortsToBytes(voiceSample, voiceSample.length);
        return voiceData;
    }

    /**
     * 分析语音数据
     * @param rawData 语音数据
     */
    public static void analyzeVoice(byte[] rawData) {
        short[] rawSample = bytesToShorts(rawData, rawData.length);

        double[] voiceSample = new double[rawSample.length];
        StringBuffer sample = new StringBuffer("voiceSample lenght=").append(voiceSample.length).append("   ");
        StringBuffer voice = new StringBuffer("voice   lenght=").append(rawSample.length).append("   ");
        StringBuffer voice2 = new StringBuffer("声音数据 大于 0.3 ");
        for (int i = 0; i < rawSample.length; i++) {
            // Dividing by 32768 maps -32768..32767 onto -1.0 to just under 1.0, e.g. 16384 gives
            // 0.5.
            voiceSample[i] = rawSample[i] / 32768.0;
            if (Math.abs(voiceSample[i]) >= 0.3) {
                voice2.append(voiceSample[i]).append(", ");
            }
            sample.append(voiceSample[i]).append(", ");
            voice.append(rawSample[i]).append(", ");
        }

        double[] autocorr = new double[voiceSample.length];
        computeAutocorrelation(voiceSample, autocorr);
    }

    private static void computeAutocorrelation(double[] x, double[] r) {
        Arrays.fill(r, 0.0);
        final int N = x.length;
        // r[k] sums x[i] times the sample k positions earlier, wrapping past the start; adding N
        // keeps the index non-negative, e.g. N = 4, k = 1, i = 0 uses x[3]. Work grows with N
        // squared.
        for (int k = 0; k < N; k++) {
            for (int i = 0; i < N; i++)
                r[k] += x[i] * x[(i + N - k) % N];
        }

        // Mean over all lags, of which r[0] is the sum of squared samples; a mean above THRESHOLD
        // marks the frame voiced.
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += r[i];
        }
        sum /= r.length;

        pushHistory(sum > THRESHOLD);
    }

    // Converts little-endian bytes to short samples.
    public static short[] bytesToShorts(byte[] bytes, int length) {
        short[] samples = new short[length / 2];

        ByteBuffer.wrap(bytes, 0, length).order(
                ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    public static byte[] shortsToBytes(short[] samples, int count) {
        byte[] bytes = new byte[count * 2];

        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, 0, count);
        return bytes;
    }

    private static void pushHistory(boolean value) {
        // The oldest entry is dropped only when more than MAX_HISTORY_SIZE exist before the add,
        // so the list settles at six entries.
        if (history.size() > MAX_HISTORY_SIZE) {
            history.remove(0);
        }
        if (value) {
            history.add(1);
        } else {
            history.add(0);
        }
    }

    public static boolean hasVoice() {
        int sum = 0;
        // True if any stored frame was voiced; an empty history gives false.
        for (final Integer x : history) {
            sum += x;
        }
        return sum > 0;
    }
}
