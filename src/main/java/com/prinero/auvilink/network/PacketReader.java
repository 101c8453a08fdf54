/*
 * Reads little-endian integers, shorts, floats and zero-terminated UTF-8 strings from a byte
 * array, advancing position past each value read. The static helpers decode raw bytes; the
 * instance readers copy the bytes at position with copyRange, decode them and then move position
 * on.
 */
package com.prinero.auvilink.network;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PacketReader {

	public byte[] data = null;
	int position;
	
	public int copyFrom(byte[] data, int size) {
		for (int i = 0; i < size; ++i) {
			this.data[i] = data[i];
		}
		position = 0;
		return 0;
	}

	/**
	 * Builds the value from bytes[3] down to bytes[0], so {0x01, 0x02, 0x03, 0x04} gives
	 * 0x04030201.
	 */
	static public int readIntLE(byte[] bytes) {
		int value = 0x00;
		for (int i = 3; i >= 0; --i) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	static public short readShortLE(byte[] bytes) {
		short value = 0x00;
		for (int i = 1; i >= 0; --i) {
			value = (short) ((value << 8) | (bytes[i] & 0xff));
		}
		return value;
	}

	static public float readFloatLE(byte[] b) {
		int accum = 0;

		for (int shiftBy = 0; shiftBy < 4; shiftBy++) {
			accum |= (b[shiftBy] & 0xff) << shiftBy * 8;
		}
		return Float.intBitsToFloat(accum);
	}

	static byte[] copyRange(byte[] range, int offset, int len) {
		byte[] v = new byte[len];
		for (int i = 0; i < len; ++i) {
			v[i] = range[offset + i];
		}

		return v;
	}

	public PacketReader(int size) {
		data = new byte[size];
	}

	/**
	 * data stays null here, so it must be assigned before copyFrom or any read.
	 */
	public PacketReader() {
		position = 0;
	}

	public void setPosition(int newpos) {
		this.position = newpos;
	}

	public int readInt() {
		int value = readIntLE(copyRange(data, position, 4));
		position += 4;
		return value;
	}

	public byte[] readBytes(int size) {
		byte[] result = copyRange(data, position, size);
		position += size;
		return result;
	}

	public short readShort() {
		short value = readShortLE(copyRange(data, position, 2));
		position += 2;
		return value;
	}

	public byte readByte() {
		byte v = data[position];
		position += 1;
		return v;
	}

	public float readFloat() {
		byte[] bytes = copyRange(data, position, 4);
		float v = readFloatLE(bytes);
		position += 4;
		return v;
	}

	/**
	 * Ignores position and takes v[0] as the low byte and v[1] as the high byte, so {0x41, 0x00}
	 * gives 'A'.
	 */
	public char readChar(byte[] v) {
		int c = 0;
		int value = 0;
		if (v[1] >= 0) {
			c = v[1];
		} else {
			c = v[1] + 256;
		}

		value += c * 256;
		if (v[0] >= 0) {
			value += v[0];
		} else {
			value += v[0] + 256;
		}

		return (char) value;
	}

	/**
	 * Reads from this.data at position, not from the data argument, stopping at a zero byte or
	 * after size bytes when size is positive. With size 8 and bytes "abc\0" it returns "abc" and
	 * moves position by 8; with size 0 it moves by 4, past the terminator. A failed decode returns
	 * null.
	 */
	public String readString(byte[] data, int size) {
		int len = 0;
		int v;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while ((v = this.data[position + len]) != 0x0) {
			bytes.write(v);
			++len;
			if (size > 0 && len >= size) {
				break;
			}
		}

		String result = null;
		try {
			result = bytes.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (Throwable t) {
		}

		if (size <= 0) {
			position += (len + 1);

		} else {
			position += size;

		}

		return result;
	}

	public String readStringAt(int sizeOne) {
		return readString(this.data, sizeOne);
	}

	int resetPosition() {
		position = 0;
		return 0;
	}
}
