/*
 * Reassembles FU-A fragments into one frame in nalBuffer, behind a four-byte prefix. A start
 * fragment resets writePos, writes the rebuilt NAL header at index 4, appends its payload and
 * records the start sequence. Every other fragment appends its payload, and an end fragment also
 * records the end sequence. getFrame then checks that the fragment count matches the sequence
 * span; if it does, it points the single reused FrameBuffer at nalBuffer, whose bytes the next
 * start fragment overwrites. isComplete zeroes the count on every call, so each check consumes it.
 */
package com.prinero.auvilink.stream;

import android.util.Log;

public class RtpFrameAssembler {
	private static final String TAG = RtpFrameAssembler.class.getSimpleName();

	private byte[] nalBuffer = new byte[FrameQueue.BUFFER_SIZE];
	private FrameBuffer frame;
	/**
	 * Index of the next free byte; it starts at 4 to leave room for the prefix.
	 */
	private int writePos = 4;
	private long startSeq = 0;
	private long endSeq = 0;
	private long fragmentCount = 0;
	long lastIdrTime;
	long currentTime;

	// payload starts after the FU indicator and the FU header
	private int headerLen = RtpUtils.INFO_OFFSET + 3;
	private int payloadLen = 0;

	public RtpFrameAssembler() {
		nalBuffer[0] = 0;
		nalBuffer[1] = 0;
		nalBuffer[2] = 0;
		nalBuffer[3] = 1;
		frame = new FrameBuffer();
	}

	public int depacketize(byte[] p, int len) {
		if (len < headerLen || len > p.length) {
			return writePos;
		}
		FrameType frameType = RtpUtils.getFrameType(p);
		byte sliceId = RtpUtils.getSliceId(p);
		int payloadType = RtpUtils.getPayloadType(p);

		// A start fragment writes its payload from index 5, after the prefix and the rebuilt
		// header; other fragments append at writePos. Oversized packets are skipped and writePos
		// is returned unchanged.
		int base = RtpUtils.isFuStart(p) ? 5 : writePos;
		if (len - headerLen > nalBuffer.length - base) {
			return writePos;
		}

		fragmentCount++;

		if (RtpUtils.isFuStart(p)) {
			frameType = FrameType.TYPE_IDR;
			// A new frame counts from its start fragment, whatever the last frame left.
			fragmentCount = 1;
			writePos = 4;
			startSeq = RtpUtils.getPts(p);
			// Rebuilds the original NAL header from the top three bits of the FU indicator and the
			// low five type bits of the FU header, the same formula as RtpUtils.buildNalHeader.
			byte nal = (byte) (p[RtpUtils.FU_OFFSET] & 0xe0 | p[RtpUtils.FU_OFFSET + 1] & 0x1f);

			nalBuffer[writePos] = nal;
			writePos++;
			payloadLen = len - headerLen;
			System.arraycopy(p, headerLen, nalBuffer, writePos, payloadLen);
			writePos += payloadLen;
			frame.setStartPos(startSeq);
			frame.frameCount = 1;
		} else {
			if (RtpUtils.isFuEnd(p)) {
				// Read from the same eight-byte field as startSeq, so the two values can be
				// compared by isComplete.
				endSeq = RtpUtils.getPts(p);
				if (frame.getType() == FrameType.TYPE_IDR) {
					long tx = RtpUtils.getTimestamp(p) / 1000 - 600;
					long currentTimeMillis = System.currentTimeMillis();
				}

				frame.setEndPos(endSeq);
			}
			payloadLen = len - headerLen;
			System.arraycopy(p, headerLen, nalBuffer, writePos, payloadLen);
			writePos += payloadLen;
			frame.setType(frameType);
			frame.setPayloadType(payloadType);
			frame.setSliceId(sliceId);
			frame.frameCount++;
		}
		return writePos;
	}

	public FrameBuffer getFrame() {
		if (isComplete()) {
			frame.setData(nalBuffer, writePos);
			if (frame.getType() == FrameType.TYPE_IDR) {
				currentTime = System.currentTimeMillis();
				log("----->get idr, spend=" + (currentTime - lastIdrTime)
						+ "ms,len=" + frame.getLength() + ",pStart="
						+ frame.getStartPos() + ",pEnd=" + frame.getEndPos()
						+ ",pCnt=" + frame.frameCount);
				lastIdrTime = currentTime;
			}
			return frame;
		}
		return null;
	}

	private boolean isComplete() {
		// The span is counted inclusively: start 100 and end 104 need 5 fragments, so a single
		// lost middle fragment leaves 4 and the frame is rejected.
		if ((endSeq - startSeq + 1) == fragmentCount) {
			fragmentCount = 0;
			return true;
		} else {
			log("====>lost frag pack, s=" + startSeq + ", e=" + endSeq
					+ ", cnt=" + fragmentCount);
			fragmentCount = 0;
			return false;
		}
	}

	private void log(Object message) {
		Log.d(TAG, "" + message);
	}

}
