/*
 * Converts between byte arrays and upper-case hexadecimal text, two characters per byte with the
 * high nibble first, so the two hex methods invert each other on valid input. encrypt hands a
 * fixed buffer to p2ptransdk.Encrypt and reads the filled buffer back as a string through
 * PacketReader.
 */
package com.prinero.auvilink.utils;

import com.prinero.auvilink.network.PacketReader;
import p2ptran.sdk.p2ptransdk;

public class HexUtils {

    /**
     * 将字节转化为十六进制输入，例如输入：0xE4,返回E4
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        if (buffer.length == 0) {
            return "";
        }
        StringBuffer asciistrbuf = new StringBuffer(buffer.length);
        int i;
        for (i = 0; i < buffer.length; i++) {
            // Masking with 0xFF treats the signed byte as 0..255, so -1 becomes "ff" rather than a
            // sign-extended value; one-digit results get a leading 0, e.g. 10 gives "0A".
            String tmpasc = Integer.toHexString(buffer[i] & 0xFF);
            if (tmpasc.length() < 2) {
                asciistrbuf.append(0);
            }
            asciistrbuf.append(tmpasc.toUpperCase());
        }
        return asciistrbuf.toString();
    }

    /**
     * 将十六进制转化为字节，例如输入 "E7",返回0xE7
     */
    public static byte[] hexToBytes(String text) {
        String tmp = text.toUpperCase().trim();
        // Odd length, or any character outside 0-9/A-F, gives null instead of a partial array;
        // lower-case input works because the text was upper-cased.
        if (tmp.length() % 2 != 0) {
            return null;
        }
        byte[] outdata = new byte[tmp.length() / 2];
        int nPosOut = 0;
        for (int nPos = 0; nPos < tmp.length(); nPos++) {
            int lowData = 0, highData = 0;
            char tmpch = tmp.charAt(nPos);
            if (tmpch >= '0' && tmpch <= '9') {
                highData = (tmpch - '0') * 16;
            } else if (tmpch >= 'A' && tmpch <= 'F') {
                highData = (tmpch - 'A' + 10) * 16;
            } else {
                return null;
            }
            nPos++;
            tmpch = tmp.charAt(nPos);
            if (tmpch >= '0' && tmpch <= '9') {
                lowData = tmpch - '0';
            } else if (tmpch >= 'A' && tmpch <= 'F') {
                lowData = tmpch - 'A' + 10;
            } else {
                return null;
            }
            // e.g. "E7": E gives 14 * 16 = 224, 7 gives 7, and 231 is stored as the byte -25
            // (0xE7).
            outdata[nPosOut++] = (byte) (highData + lowData);
        }
        return outdata;
    }

    /**
     * 通过 p2ptransdk 加密
     * @param text 加密的内容
     */
    public static String encrypt(String text) {
        // The whole 1024-byte buffer, not just the part Encrypt wrote, is copied into the
        // PacketReader and read from offset 0.
        byte[] encrypted = new byte[1024];
        p2ptransdk.Encrypt(text, encrypted);
        PacketReader reader = new PacketReader(encrypted.length);
        reader.copyFrom(encrypted, encrypted.length);
        return reader.readStringAt(0);
    }
}
