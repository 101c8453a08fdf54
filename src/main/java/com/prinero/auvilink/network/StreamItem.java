/*
 * Pulls frames from a native P2P reader on a worker thread, decodes video and audio with native
 * frame decoders and passes the results to a FrameDispatcher shared by every instance. Calls go
 * createReader, then startSession or startSessionWithSurface, then stopSession and deleteReader;
 * the reader handle must exist before a session opens, as it is handed to P2PCreateSession. Each
 * frame is copied into headerReader, whose array is reused for the frame header and for each
 * decoder's result header. Frame sizes feed a throughput report sent to the app's broadcast
 * handler about once a second, and MP4 recording opens and closes a file through the same SDK.
 */
package com.prinero.auvilink.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.prefs.PreferenceStore;
import com.prinero.auvilink.stream.StreamPlayer;
import com.prinero.auvilink.utils.DateUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import p2ptran.sdk.p2ptransdk;

public class StreamItem implements Runnable {

    private static final String TAG = StreamItem.class.getSimpleName();

    /**
     * Static, so every instance shares one dispatcher, and its start and stop follow whichever
     * session calls them.
     */
    public static FrameDispatcher videoSink = new FrameDispatcher();
    private static MediaCodec mediaCodec;
    StreamPlayer sdkHelper;
    private Surface surface;
    private PreferenceStore settings;
    /**
     * Passed to P2PCreateSession when a session opens, so a change applies only to the next
     * session.
     */
    private int frameRate = 160;

    private byte[] pendingData;
    private static final int STATE_IDLE = 0x0;
    private String rtmpUrl = "rtmp://YOUR_BIZ_ID.livepush.myqcloud.com/live/YOUR_STREAM_KEY?bizid=YOUR_BIZ_ID";
    private boolean pushEnabled = false;
    /**
     * 640 * 480 * 3 / 2 = 460800 bytes; decodeBuffer is three times this, 1382400 bytes.
     */
    private static final int FRAME_BUFFER_SIZE = 640 * 480 * 3 / 2;
    private byte[] frameBuffer = new byte[FRAME_BUFFER_SIZE];
    private int yOffset = 0;
    private Queue<byte[]> pendingFrames = new LinkedList<byte[]>();
    private int byteCount = 0;
    long lastReportTime = SystemClock.uptimeMillis();

    public StreamItem(Context ctx) {
        waitingForKeyFrame = true;
        sessionId = 0;
        sessionHandle = 0;
        readerHandle = 0;

        settings = PreferenceStore.getInstance(ctx);
    }

    public int getFrameRate(){
        return this.frameRate;
    }

    public void setFrameRate(int rate){
        this.frameRate = rate;
    }

    private void log(Object obj) {
        Log.d(TAG, "" + obj);
    }

    /**
     * Handed to P2PSetYOffset before each video frame is decoded, so a change takes effect on the
     * next frame.
     */
    public void setYOffset(int off) {
        yOffset = off;
    }

    public class FrameBuffer {
        public int[] pixels = new int[640 * 480 * 3];
        public int width;
        public int height;
    }

    /**
     * Holds the copied frame and then each decoder result header; its 1048576-byte length is the
     * limit the length checks below compare against.
     */
    PacketReader headerReader = new PacketReader(1048576);

    /**
     * True until a video frame whose first video-info short is 1 arrives; set again on a backlog
     * and by stopSession.
     */
    private boolean waitingForKeyFrame = true;
    private byte[] decodeBuffer = null;

    /**
     * Reads one frame from the reader, decodes it and hands the result to the sink.
     *
     * @return 1 if a frame was taken from the reader, 0 otherwise
     */
    @SuppressLint("NewApi")
    private int decodeOneFrame() {
        int reader = readerHandle;
        int frame = p2ptransdk.P2PReaderGetFrame(reader);
        if (frame != 0) {
            int length = p2ptransdk.P2PFrameGetLength(frame);
            // Counted before the bounds check, so dropped frames still add to the throughput
            // figure.
            countBytes(length);

            int frameCount = p2ptransdk.P2PReaderGetSize(reader);

            length = p2ptransdk.P2PFrameGetLength(frame);
            // A frame longer than headerReader's array is freed unread; returning 1 lets run try
            // the next frame at once instead of sleeping.
            if (length < 0 || length > headerReader.data.length) {
                p2ptransdk.P2PReaderFreeFrame(frame);
                return 1;
            }
            headerReader.resetPosition();
            p2ptransdk.P2PFrameGetData(frame,
                    headerReader.data, length);

            // Frame header layout: shorts at offsets 0 and 2, ints at 4 and 8, then for video
            // shorts at 12 and 14 and ints for width, height and timestamp at 16, 20 and 24.
            int streamInfoHeaderLength = headerReader.readShort();
            int streamType = headerReader.readShort();
            int streamUpdateFlag = headerReader.readInt();
            int streamSenderSsrc = headerReader.readInt();
            //streamType: 1 = video, 2 = audio
            switch (streamType) {
                case 1:
                    // reader is backlogged: drop frames until the next key frame
                    if (frameCount >= 30) {
                        // With 30 or more frames waiting, each video frame is dropped here and
                        // freed below; decoding resumes only once the backlog is under 30 and a
                        // frame with a first video-info short of 1 arrives.
                        waitingForKeyFrame = true;
                        break;
                    }
                    int videoInfoHeaderLength = headerReader.readShort();
                    int videoVersion = headerReader.readShort();
                    int nloadWidth = headerReader.readInt();
                    int nloadHeight = headerReader.readInt();
                    int timestamp = headerReader.readInt();

                    if (videoInfoHeaderLength == 0x1) {
                        waitingForKeyFrame = false;
                    }
                    if (!waitingForKeyFrame) {
                        byte headerType = (byte) ((headerReader.data[32]) & 0x1F);
                        int decodeResult = p2ptransdk.P2PSetYOffset(decoderHandle,
                                yOffset);

                        // The decoder is given the SDK frame handle, not the bytes copied into
                        // headerReader.
                        decodeResult = p2ptransdk.P2PFrameDecode(decoderHandle,
                                frame);

                        if (decodeResult > 0) {
                            int infoLength = p2ptransdk
                                    .P2PGetResultHeaderLength(decoderHandle);
                            if (infoLength >= 0 && infoLength <= headerReader.data.length) {
                                headerReader.resetPosition();
                                p2ptransdk.P2PGetResultHeader(decoderHandle,
                                        headerReader.data, infoLength);
                                // Result header: shorts at 0 and 2, then ints for decoded width,
                                // height, format, display width, display height and data length at
                                // offsets 4 through 24.
                                int size = headerReader.readShort();
                                int type = headerReader.readShort();
                                int decodedWidth = headerReader.readInt();
                                int decodedHeight = headerReader.readInt();
                                int format = headerReader.readInt();
                                int displayWidth = headerReader.readInt();
                                int displayHeight = headerReader.readInt();
                                int dataLength = headerReader.readInt();

                                if (dataLength >= 0 && dataLength <= decodeBuffer.length) {
                                    p2ptransdk.P2PGetResultByteData(decoderHandle,
                                            decodeBuffer, dataLength);
                                    // The sink gets the width and height from the frame header
                                    // rather than the decoder's result, and no data length.
                                    videoSink.queueVideo(decodeBuffer, nloadWidth,
                                            nloadHeight, this.channel);
                                }
                            }
                            // Runs whenever the decode produced a result, even when the header or
                            // data was too long to copy.
                            p2ptransdk.P2PReleaseResultData(decoderHandle);
                        }
                    }
                    break;
                case 2:
                    int audioInfoHeaderLength = headerReader.readShort();
                    int audioVersion = headerReader.readShort();
                    int audioTimestamp = headerReader.readInt();
                    int decodeResult = p2ptransdk.P2PFrameDecode(
                            audioDecoderHandle, frame);

                    if (decodeResult > 0) {
                        int infoLength = p2ptransdk
                                .P2PGetResultHeaderLength(audioDecoderHandle);

                        if (infoLength >= 0 && infoLength <= headerReader.data.length) {
                            headerReader.resetPosition();
                            p2ptransdk.P2PGetResultHeader(audioDecoderHandle,
                                    headerReader.data, infoLength);

                            // Audio result header: shorts at 0 and 2, ints for sample rate and
                            // sample count at 4 and 8, shorts for bits and channels at 12 and 14,
                            // and the data length at 16.
                            int size = headerReader.readShort();
                            int type = headerReader.readShort();
                            int samplesPerSecond = headerReader.readInt();
                            int samples = headerReader.readInt();
                            int bitsPerSample = headerReader.readShort();
                            int channels = headerReader.readShort();
                            int dataLength = headerReader.readInt();

                            if (dataLength >= 0 && dataLength <= decodeBuffer.length) {
                                p2ptransdk.P2PGetResultByteData(audioDecoderHandle,
                                        decodeBuffer, dataLength);

                                videoSink.queueAudio(decodeBuffer, dataLength,
                                        this.channel);
                            }
                        }
                        p2ptransdk.P2PReleaseResultData(audioDecoderHandle);
                    }
                    break;
            }

            // Reached for every frame taken here, including backlog drops and unknown stream
            // types, so with the early return above each frame is freed once.
            p2ptransdk.P2PReaderFreeFrame(frame);
            return 1;
        }
        return 0;
    }

    private int readerHandle = 0;

    private void sleepMillis(int m) {
        try {
            Thread.sleep(m);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds value to the running count and, once more than 1000 ms have passed since the last
     * report, sends message 1010 with the count in whole kB and restarts it; 2,560,000 bytes gives
     * 2500. The count covers everything since the previous report, which can span more than a
     * second when frames are sparse. Calls that do not report return 0.
     */
    public int countBytes(int value) {
        byteCount += value;
        long current = SystemClock.uptimeMillis();
        int kbs = 0;
        if (current - lastReportTime > 1000) {
            lastReportTime = current;
            // kB received during the last second
            kbs = byteCount / 1024;
            Message msg = new Message();
            msg.obj = kbs;
            msg.what = 1010;
            AppConst.getInstance().broadcastHandler.sendMessage(msg);
            byteCount = 0;
        }

        return kbs;
    }

    @Override
    public void run() {
        // Sleeps 10 ms only when no frame was waiting, so a backlog is drained without pauses.
        while (!stopRequested) {
            int ret = decodeOneFrame();
            if (ret <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        running = false;
    }

    /**
     * Creates the P2P reader.
     */
    public int createReader() {
        readerHandle = p2ptransdk.P2PCreateReader();
        Log.d("onevent", "m_reader:" + readerHandle + " threadid:"
                + Thread.currentThread().getId());
        return 0;
    }

    /**
     * Stops a running session and deletes the reader.
     */
    public int deleteReader() {
        // A running session holds the reader handle, so it is stopped before the reader is
        // deleted.
        if (!stopRequested) {
            this.stopSession();
        }

        if (readerHandle != 0) {
            p2ptransdk.P2PDeleteObject(readerHandle);
            Log.d("onevent", "m_reader:" + readerHandle + " threadid:"
                    + Thread.currentThread().getId());
            readerHandle = 0;
        }
        return 0;
    }

    private int decoderHandle = 0;
    private int audioDecoderHandle = 0;
    private int sessionHandle = 0;
    private int sessionId = 0;
    private StreamCallback callback = null;
    private int channel = 0;

    /**
     * Opens a session on the connection and starts the decode thread.
     *
     * @return 0 on success, -1 if a session is already running
     */
    public int startSession(int connection, int streamId, int low, int channel, StreamCallback cb) {
        // stopRequested doubles as the no-session flag: it is true before the first start and
        // after each stopSession.
        if (!stopRequested) {
            return -1;
        }

        this.channel = channel;
        this.callback = cb;
        // Allocated before the worker starts, since decodeOneFrame copies decoded data into it.
        this.decodeBuffer = new byte[FRAME_BUFFER_SIZE * 3];

        this.sessionHandle = connection;

        // Session parameters are three little-endian ints 2, 0, 0 in 12 bytes: 02 00 00 00
        // followed by eight zero bytes.
        PacketWriter pw = new PacketWriter(12);
        pw.writeInt(2);
        pw.writeInt(0);
        pw.writeInt(0);

        decoderHandle = p2ptransdk
                .P2PCreateFrameDecoder(1, 100, 512000);
        audioDecoderHandle = p2ptransdk.P2PCreateFrameDecoder(20, 0, 1024);
        sessionId = p2ptransdk
                .P2PCreateSession(connection, 1, readerHandle, pw.data,
                        pw.data.length, 1, frameRate);
        videoSink.start(callback);
        sdkHelper = StreamPlayer.getInstance();

        // Both flags are set before the thread starts so run does not see the old stop request and
        // exit at once.
        running = true;
        stopRequested = false;
        this.worker = new Thread(this);
        worker.start();
        return 0;
    }

    /**
     * Follows the same setup steps as startSession and also keeps the given surface.
     */
    public int startSessionWithSurface(int connection, int streamId, int low, int channel, StreamCallback cb, Surface surface) {

        this.channel = channel;
        this.callback = cb;
        this.decodeBuffer = new byte[FRAME_BUFFER_SIZE * 3];

        this.sessionHandle = connection;

        PacketWriter pw = new PacketWriter(12);
        pw.writeInt(2);
        pw.writeInt(0);
        pw.writeInt(0);

        decoderHandle = p2ptransdk
                .P2PCreateFrameDecoder(1, 100, 512000);
        audioDecoderHandle = p2ptransdk.P2PCreateFrameDecoder(20, 0, 1024);
        sessionId = p2ptransdk
                .P2PCreateSession(connection, 1, readerHandle, pw.data,
                        pw.data.length, 1, frameRate);
        videoSink.start(callback);
        this.surface = surface;
        sdkHelper = StreamPlayer.getInstance();
        running = true;
        stopRequested = false;
        this.worker = new Thread(this);
        worker.start();
        return 0;
    }

    /**
     * Stops the decode thread and releases the session and decoders.
     */
    public int stopSession() {
        // stopRequested means never started or already stopped, so repeated calls do nothing. A
        // session that failed to open (sessionId 0) still has its worker and decoders to stop.
        if (stopRequested) {
            return 0;
        }

        stopRequested = true;
        try {
            // Once join returns, decodeOneFrame has finished with the session and decoder handles
            // deleted below.
            worker.join();
            while (running && worker.isAlive()) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
        }
        videoSink.stop();

        if (sessionId != 0) {
            p2ptransdk.P2PDeleteObject(sessionId);
            sessionId = 0;
        }
        if (decoderHandle != 0) {
            p2ptransdk.P2PDeleteFrameDecoder(decoderHandle);
            decoderHandle = 0;
        }
        if (audioDecoderHandle != 0) {
            p2ptransdk.P2PDeleteFrameDecoder(audioDecoderHandle);
            audioDecoderHandle = 0;
        }
        // Reset so the next session drops video until a frame with a first video-info short of 1
        // arrives.
        waitingForKeyFrame = true;
        return 0;
    }

    private Thread worker = null;
    private volatile boolean running = false;
    private volatile boolean stopRequested = true;

    /**
     * Does nothing unless startRecording opened a file; it clears recording and waits 500 ms
     * before MP4Close, then resets the handle.
     */
    public void stopRecording() {
        if (mp4Handle != 0) {
            recording = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            p2ptransdk.MP4Close(mp4Handle);
            mp4Handle = 0;
            mp4Ready = true;
        }
    }

    private int mp4Handle = 0;
    private boolean recording = false;
    private boolean active = true;
    private int recordedFrames = 0;
    private boolean mp4Ready = true;

    /**
     * Creates the drone/video folder under external storage if needed and opens a file there named
     * VID_ plus the current time as yyyyMMdd_HHmmss and .mp4.
     */
    public void startRecording() {
        recordedFrames = 0;

        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/drone/video/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        long time = System.currentTimeMillis();
        String date = DateUtils.formatMillis("yyyyMMdd_HHmmss", time);

        mp4Handle = p2ptransdk.MP4Open(path + "VID_" + date + ".mp4", 1024 * 1024);

        recording = true;
        mp4Ready = true;
    }
}
