/*
 * Sends captured audio over a p2ptransdk session: startSession creates the session with a 4-byte
 * parameter block holding 1, then starts the shared AudioCapture with this object as its callback.
 * Each onAudioData call goes to sendAudio, which encodes and sends the buffer. stopSession stops
 * the capture before deleting the session.
 */
package com.prinero.auvilink.network;

import android.util.Log;

import p2ptran.sdk.p2ptransdk;

public class P2PAudioSender implements AudioCapture.AudioDataCallback {
    private int channel = 0;
    private int sessionHandle = 0;

    private static AudioCapture sender = new AudioCapture();


    public int startSession(int channel, int packetcount, int packetsize, int avtype, int Codeid) {
        this.channel = channel;
        PacketWriter pkt = new PacketWriter(4);
        pkt.writeInt(1);
        sessionHandle = p2ptransdk.P2PCreateSession(this.channel, 2, 0, pkt.data, 4, avtype, 1);
        sender.init();
        sender.start(this);
        return 0;
    }

    public int stopSession() {
        if (sessionHandle != 0) {
            sender.stop();
            sender.release();

            p2ptransdk.P2PDeleteObject(sessionHandle);
            sessionHandle = 0;
        }
        return 0;
    }

    public int sendAudio(byte[] data, int len) {

        int ret = -1;
      
        Log.d("record", len+"");
        if (null != data && (0 != data.length)) {
            p2ptransdk.AEInit(0);
            // The encoded output is half the input size, so 640 input bytes give 320; len is only
            // logged, and the whole data array is encoded.
            byte[] out = new byte[data.length / 2];
            p2ptransdk.AEEncode(data, out, data.length);
            Log.d("record", len+"");
            ret = p2ptransdk.P2PSessionSend(sessionHandle, out, out.length);

        }

        return ret;
    }


    @Override
    public int onAudioData(byte[] data, int len) {
        Log.d("audios",""+len);
        sendAudio(data, len);
        return 0;
    }


}
