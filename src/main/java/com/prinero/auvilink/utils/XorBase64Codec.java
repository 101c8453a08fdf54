/*
 * Encodes a string by XOR-ing its bytes with a repeating key and writing the result as Base64 text
 * over the standard alphabet, and decodes by reversing both steps. encode and decode must share
 * KEY_CHARS, since the XOR uses index i mod key length on both sides. Bytes pass through
 * String.getBytes and new String with the default charset.
 */
package com.prinero.auvilink.utils;

public class XorBase64Codec {
    protected static String ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    protected static char[] ALPHABET_CHARS = ALPHABET.toCharArray();
    protected static char[] KEY_CHARS = "".toCharArray();

    /**
     * to base 64
     */
    public static String encode(String src) {
        int u = 0;
        int v = 0;
        int mask = 0x3f;
        // The group loop is bounded by the character count of src, which equals the XORed byte
        // count only when every character encodes to one byte.
        final int SI_LEN = src.length();
        byte[] srcInit = src.getBytes();
        byte[] source = new byte[srcInit.length];
        for (int i = 0; i < srcInit.length; i++) {
            // Byte i is XORed with key character i % key length, so the key repeats across longer
            // input.
            source[i] = (byte) (srcInit[i] ^ KEY_CHARS[i % (KEY_CHARS.length)]);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < SI_LEN; i += 3) {
            // Top six bits of the first byte; the mask removes sign extension from negative bytes.
            // e.g. for XORed bytes 0x4D 0x61 0x6E, 0x4D >> 2 = 19 gives "T".
            u = source[i];
            u = (u >> 2);
            u = (u & mask);
            out.append(ALPHABET_CHARS[u]);

            // Low two bits of the first byte move into bits 4-5 of the second index: 0x4D gives
            // 0x10.
            u = (source[i] << 4);
            v = (u & 0x30);

            // A one-byte final group emits only two alphabet characters and ends the loop.
            if (i + 1 >= SI_LEN) {
                out.append(ALPHABET_CHARS[v]);
                out.append("");
                out.append("");
                break;
            }

            // High nibble of the second byte completes the second index: 0x10 | 6 = 22 gives "W".
            u = source[i + 1];
            u = (u >> 4);
            u = (u & 0x0f);
            v = v | u;
            out.append(ALPHABET_CHARS[v]);

            // Low four bits of the second byte, shifted into bits 2-5: 0x61 gives 4; a two-byte
            // final group stops after emitting this.
            u = (source[i + 1] << 2);
            v = (u & 0x3c);

            if (i + 2 >= SI_LEN) {
                out.append(ALPHABET_CHARS[v]);
                out.append("");
                break;
            }

            // Top two bits of the third byte finish the third index (4 | 1 = 5, "F") and its low
            // six bits form the fourth (0x2E = 46, "u"), so those three bytes become "TWFu".
            u = source[i + 2];
            u = (u >> 6);
            u = (u & 0x03);
            v = v | u;
            out.append(ALPHABET_CHARS[v]);

            u = source[i + 2];
            u = (u & 0x3f);
            out.append(ALPHABET_CHARS[u]);

        }

        return out.toString();
    }

    public static String decode(String dstString) {
        StringBuilder out = new StringBuilder();
        int[] base64byte = new int[4];
        char[] dst = dstString.toCharArray();
        // Input is read four characters at a time, so its length must be a multiple of four or
        // dst[i + 1..3] indexes past the end.
        for (int i = 0; i < dst.length; i += 4) {
            for (int j = 0; j < base64byte.length; j++) {
                // 0xff marks a character not found in the alphabet, such as padding; each lookup
                // scans all 64 entries.
                base64byte[j] = 0xff;
            }
            for (int j = 0; j < 64; j++) {
                if (ALPHABET_CHARS[j] == dst[i]) {
                    base64byte[0] = (j);
                }
            }
            for (int j = 0; j < 64; j++) {
                if (ALPHABET_CHARS[j] == dst[i + 1]) {
                    base64byte[1] = (j);
                }
            }
            for (int j = 0; j < 64; j++) {
                if (ALPHABET_CHARS[j] == dst[i + 2]) {
                    base64byte[2] = (j);
                }
            }
            for (int j = 0; j < 64; j++) {
                if (ALPHABET_CHARS[j] == dst[i + 3]) {
                    base64byte[3] = (j);
                }
            }
            // First byte: six bits of index 0 plus the top two of index 1, e.g. "TW" gives (19 <<
            // 2) | (22 >> 4) = 76 | 1 = 77 (0x4D).
            int tmpStr = 0;
            tmpStr = base64byte[0];
            tmpStr = (tmpStr << 2);
            tmpStr = (tmpStr & 0xfc);

            int tmpInt = base64byte[1];
            tmpInt = (tmpInt >> 4);
            tmpInt = (tmpInt & 0x03);
            tmpInt = (tmpInt | tmpStr);
            out.append((char) tmpInt);

            // An "=" in the third or fourth position ends decoding after one or two bytes of that
            // block.
            if (dst[i + 2] == '=') break;

            tmpInt = base64byte[1];
            tmpInt = (tmpInt << 4);
            tmpInt = (tmpInt & 0xf0);
            tmpStr = base64byte[2];
            tmpStr = (tmpStr >> 2);
            tmpStr = (tmpStr & 0x0f);
            tmpInt = (tmpInt | tmpStr);
            out.append((char) tmpInt);

            if (dst[i + 3] == '=') break;

            // Third byte: the low two bits of index 2 in bits 6-7 plus all six bits of index 3.
            tmpInt = base64byte[2];
            tmpInt = (tmpInt << 6);
            tmpInt = (tmpInt & 0xf0);
            tmpStr = base64byte[3];
            tmpStr = (tmpStr & 0x3f);
            tmpInt = (tmpInt | tmpStr);
            out.append((char) tmpInt);

        }
        // Decoded values were collected as chars, so they are turned into bytes with the default
        // charset before the XOR is undone.
        byte[] outInit = out.toString().getBytes();
        byte[] outbyte = new byte[outInit.length];
        for (int i = 0; i < outInit.length; i++) {
            outbyte[i] = (byte) (outInit[i] ^ KEY_CHARS[i % (KEY_CHARS.length)]);
        }
        return new String(outbyte);
    }
}
