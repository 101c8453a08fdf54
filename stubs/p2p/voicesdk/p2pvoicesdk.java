// Stand-in for the native sound-pairing encoder (p2p.voicesdk), written from the app's calls
// (AddByVoiceActivity2.sendVoiceData): it makes 16 kHz, mono, 16-bit little-endian PCM frames.
// Each call builds one frame; GetFrameLength/GetFrameData hand out the last frame built.
// Encoding: GenFlag = a start mark (two 100 ms tones, 1000 Hz then 1200 Hz); Gen16 = one 50 ms tone
// per symbol 0..15 at 1600 + 200 * symbol Hz, and after the last block an end mark (100 ms at 5000 Hz).
package p2p.voicesdk;

public class p2pvoicesdk {

    static final int RATE = 16000;
    static final int SYMBOL_MS = 50;
    static final int MARK_MS = 100;

    private static byte[] frame = new byte[0];

    /** Builds the start mark; returns its length in bytes. */
    public static synchronized int GenFlag() {
        byte[] a = tone(1000, MARK_MS);
        byte[] b = tone(1200, MARK_MS);
        frame = new byte[a.length + b.length];
        System.arraycopy(a, 0, frame, 0, a.length);
        System.arraycopy(b, 0, frame, a.length, b.length);
        return frame.length;
    }

    /** Builds one block of count symbols (values 0..15, higher bits ignored); isLast 1 adds the end mark. */
    public static synchronized int Gen16(byte[] symbols, int count, int isLast) {
        byte[] end = isLast == 1 ? tone(5000, MARK_MS) : new byte[0];
        int one = RATE * SYMBOL_MS / 1000 * 2;
        byte[] out = new byte[count * one + end.length];
        for (int i = 0; i < count; i++) {
            byte[] t = tone(1600 + 200 * (symbols[i] & 0x0F), SYMBOL_MS);
            System.arraycopy(t, 0, out, i * one, one);
        }
        System.arraycopy(end, 0, out, count * one, end.length);
        frame = out;
        return frame.length;
    }

    /** Length in bytes of the last frame built. */
    public static synchronized int GetFrameLength() {
        return frame.length;
    }

    /** Copies up to len bytes of the last frame into out; returns the count copied. */
    public static synchronized int GetFrameData(byte[] out, int len) {
        int n = Math.min(Math.min(len, frame.length), out.length);
        System.arraycopy(frame, 0, out, 0, n);
        return n;
    }

    private static byte[] tone(int hz, int ms) {
        int samples = RATE * ms / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 12000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
