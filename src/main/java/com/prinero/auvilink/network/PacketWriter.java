/*
 * Writes little-endian integers, shorts, floats and zero-terminated UTF-8 strings into a
 * fixed-size array, moving position past each value; writing past its end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.prinero.auvilink.network;

import java.io.UnsupportedEncodingException;

public class PacketWriter {

	public byte[] data = null;
	public int position = 0;

	/**
	 * Lowest byte first: 0x04030201 at offset 0 becomes 01 02 03 04.
	 */
	public void writeIntLE(int value, byte[] bu, int offset) {
		bu[offset + 3] = (byte) (value >> 24);
		bu[offset + 2] = (byte) (value >> 16);
		bu[offset + 1] = (byte) (value >> 8);
		bu[offset + 0] = (byte) value;
	}

	public void writeShortLE(int value, byte[] ret, int startpos) {
		ret[startpos + 1] = (byte) (value >> 8);
		ret[startpos + 0] = (byte) value;
	}

	/**
	 * Each pass stores the low 8 bits of fbit and shifts it right by 8, so the float's bits go out
	 * lowest byte first.
	 */
	public void writeFloatLE(float value, byte[] data, int offset) {
		int fbit = Float.floatToIntBits(value);
		for (int i = 0; i < 4; i++) {
			Integer n1 = new Integer(fbit);
			data[offset + i] = n1.byteValue();
			fbit = fbit >> 8;
		}
	}

	public PacketWriter(int size) {
		data = new byte[size];
		position = 0;
	}

	public void writeBytes(byte[] dat) {
		int n;
		for (n = 0; n < dat.length; ++n) {
			data[position++] = dat[n];
		}
	}

	public void writeInt(int v) {
		writeIntLE(v, data, position);
		position += 4;
	}

	public void writeShort(short v) {
		writeShortLE(v, data, position);
		position += 2;
	}

	public void writeByte(byte v) {
		data[position] = v;
		position += 1;
	}

	public void writeFloat(float v) {
		writeFloatLE(v, data, position);
		position += 4;
	}

	/**
	 * Writes the bytes and a zero after them; with a positive size position moves by size and the
	 * bytes after the zero keep what the array already held, otherwise it moves by the byte length
	 * plus one.
	 */
	public void writeString(String v, int size) {
		byte[] dat = null;
		try {
			dat = v.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		} finally {
			for (int n = 0; n < dat.length; ++n) {
				data[position + n] = dat[n];
			}
			data[position + dat.length] = 0;
			if (size <= 0) {
				position += (1 + dat.length);
			} else {
				position += size;
			}
		}
	}

}
