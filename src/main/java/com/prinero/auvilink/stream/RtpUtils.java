/*
 * Static readers for the packet layout this stream uses. An eight-byte big-endian sequence sits at
 * offset 2 and an eight-byte timestamp at offset 10. The byte at 18 holds the frame type in its
 * top two bits and the slice id in its low six bits. Offset 19 holds either a single NAL header or
 * an FU indicator, with the FU header at 20. No method checks lengths, so callers must supply at
 * least 21 bytes for the FU and NAL-type readers.
 */
package com.prinero.auvilink.stream;

import android.util.Log;

public class RtpUtils {
	public static final int SEQ_OFFSET = 2;
	public static final int TS_OFFSET = 10;

	public static final int INFO_OFFSET = 18;

	public static final int SEI_TYPE = 6;
	public static final int SPS_TYPE = 7;
	public static final int PPS_TYPE = 8;
	public static final int NAL_OFFSET = 19;
	public static final int FU_OFFSET = 19;
	public static final int FU_A_TYPE = 28;

	/**
	 * Returns the low five bits of the NAL header; for FU-A (28) it returns the type from the FU
	 * header instead, so fragmented units report the type they carry.
	 */
	public static int getNalType(byte[] payload) {
		int type = payload[NAL_OFFSET] & 0x1F;
		if (type != FU_A_TYPE)
			return type;
		else
			return payload[NAL_OFFSET + 1] & 0x1F;
	}

	/**
	 * Reads bytes 2 to 9 big-endian; masking with 0xffL stops negative bytes from sign-extending
	 * into the higher bits.
	 */
	public static long getPts(byte[] payload) {
		return ((payload[SEQ_OFFSET] & 0xffL) << 56)
				+ ((payload[SEQ_OFFSET + 1] & 0xffL) << 48)
				+ ((payload[SEQ_OFFSET + 2] & 0xffL) << 40)
				+ ((payload[SEQ_OFFSET + 3] & 0xffL) << 32)

				+ ((payload[SEQ_OFFSET + 4] & 0xffL) << 24)
				+ ((payload[SEQ_OFFSET + 5] & 0xffL) << 16)
				+ ((payload[SEQ_OFFSET + 6] & 0xffL) << 8)
				+ (payload[SEQ_OFFSET + 7] & 0xffL);
	}

	public static long getTimestamp(byte[] payload) {
		return ((payload[TS_OFFSET] & 0xffL) << 56)
				+ ((payload[TS_OFFSET + 1] & 0xffL) << 48)
				+ ((payload[TS_OFFSET + 2] & 0xffL) << 40)
				+ ((payload[TS_OFFSET + 3] & 0xffL) << 32)

				+ ((payload[TS_OFFSET + 4] & 0xffL) << 24)
				+ ((payload[TS_OFFSET + 5] & 0xffL) << 16)
				+ ((payload[TS_OFFSET + 6] & 0xffL) << 8)
				+ (payload[TS_OFFSET + 7] & 0xffL);
	}

	/**
	 * out must hold length - 15 bytes; for example, a 119-byte packet copies 100 bytes to index 4
	 * and returns 104.
	 */
	public static int writeAnnexB(byte[] payload, int length, byte[] out) {
		out[0] = 0x0;
		out[1] = 0x0;
		out[2] = 0x0;
		out[3] = 0x1;
		System.arraycopy(payload, NAL_OFFSET, out, 4, length - NAL_OFFSET);
		return length - NAL_OFFSET + 4;
	}

	public static boolean isSingleNal(byte[] payload) {
		return (payload[NAL_OFFSET] & 0x1F) != FU_A_TYPE;
	}

	/**
	 * Tests the FU header's start bit (0x80); it is meaningful only when isSingleNal is false.
	 * isFuEnd tests the end bit (0x40).
	 */
	public static boolean isFuStart(byte[] payload) {
		return (payload[FU_OFFSET + 1] & 0X80) > 0;
	}

	public static boolean isFuEnd(byte[] payload) {
		return (payload[FU_OFFSET + 1] & 0X40) > 0;
	}

	public static byte buildNalHeader(byte[] payload) {
		return (byte) ((payload[FU_OFFSET] & 0XE0) | (payload[FU_OFFSET + 1] & 0X1F));
	}

	public static boolean isSps(byte[] payload) {
		return getNalType(payload) == SPS_TYPE;
	}

	public static boolean isPps(byte[] payload) {
		return getNalType(payload) == PPS_TYPE;
	}

	public static boolean isSei(byte[] payload) {
		return getNalType(payload) == SEI_TYPE;
	}

	/**
	 * Result is in the range 0 to 63.
	 */
	public static byte getSliceId(byte[] payload) {
		return (byte) (payload[INFO_OFFSET] & 0x3f);
	}

	/**
	 * Reads byte 1 as an unsigned value from 0 to 255.
	 */
	public static int getPayloadType(byte[] p) {
		return p[1] & 0xFF;
	}

	public static FrameType getFrameType(byte[] payload) {
		FrameType frameType = FrameType.TYPE_NULL;
		int i = payload[INFO_OFFSET];
		// Masking with 0xC0 drops the sign extension of the byte, so i is always 0 to 3 and one
		// branch always matches. For example, 0x85 gives 0x80 >> 6 = 2, which is TYPE_2X.
		i = (i & 0XC0) >> 6;
		Log.d("RtpUtils", i + "");
		if (i == 0) {
			frameType = FrameType.TYPE_IDR;
		} else if (i == 1) {
			frameType = FrameType.TYPE_0X;
		} else if (i == 2) {
			frameType = FrameType.TYPE_2X;
		} else if (i == 3) {
			frameType = FrameType.TYPE_4X;
		}
		return frameType;
	}

}
