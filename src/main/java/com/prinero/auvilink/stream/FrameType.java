/*
 * Frame categories; RtpUtils.getFrameType maps a two-bit field onto four of them.
 */
package com.prinero.auvilink.stream;

public enum FrameType {
	TYPE_NULL,
	TYPE_PSET,
	TYPE_IDR, TYPE_4X, TYPE_2X, TYPE_0X
}
