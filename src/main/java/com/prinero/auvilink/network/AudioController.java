package com.prinero.auvilink.network;

import p2ptran.sdk.p2ptransdk;

/**
 * A camera's audio-only receive session, shaped like StreamItem: its own reader and session on
 * the camera's client; a worker thread decodes the audio frames with an SDK audio decoder and
 * hands the PCM to the callback. The volumes are kept as set.
 */
public class AudioController implements Runnable
{
	private int readerHandle = 0;
	private int sessionHandle = 0;
	private int decoderHandle = 0;
	private int channel = 0;
	private int volume = 0;
	private int intercomVolume = 0;
	private StreamCallback callback = null;
	private PacketReader header = new PacketReader(64);
	private byte[] pcm = new byte[4096];
	private volatile boolean stopRequested = true;
	private Thread worker = null;

	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	public void setIntercomVolume(int volume)
	{
		intercomVolume = volume;
	}

	public int createReader()
	{
		readerHandle = p2ptransdk.P2PCreateReader();
		return 0;
	}

	public int deleteReader()
	{
		stopSession();
		if (readerHandle != 0)
		{
			p2ptransdk.P2PDeleteObject(readerHandle);
			readerHandle = 0;
		}
		return 0;
	}

	/**
	 * Returns -1 while a session runs or without a reader, else 0.
	 */
	public int startSession(int client, int channel, int prot, int band, StreamCallback cb)
	{
		if (!stopRequested || readerHandle == 0)
			return -1;
		this.channel = channel;
		callback = cb;
		PacketWriter pw = new PacketWriter(12);
		pw.writeInt(2);
		pw.writeInt(0);
		pw.writeInt(0);
		decoderHandle = p2ptransdk.P2PCreateFrameDecoder(20, 0, 1024);
		sessionHandle = p2ptransdk.P2PCreateSession(client, 1, readerHandle, pw.data, pw.data.length, 1, 1);
		stopRequested = false;
		worker = new Thread(this);
		worker.start();
		return 0;
	}

	public int stopSession()
	{
		if (sessionHandle == 0)
			return 0;
		stopRequested = true;
		try
		{
			worker.join();
		}
		catch (InterruptedException e)
		{
		}
		p2ptransdk.P2PDeleteObject(sessionHandle);
		p2ptransdk.P2PDeleteFrameDecoder(decoderHandle);
		sessionHandle = 0;
		decoderHandle = 0;
		return 0;
	}

	@Override
	public void run()
	{
		while (!stopRequested)
		{
			int frame = p2ptransdk.P2PReaderGetFrame(readerHandle);
			if (frame == 0)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}
				continue;
			}
			// Video frames of the session do not decode with the audio decoder and are skipped.
			if (p2ptransdk.P2PFrameDecode(decoderHandle, frame) > 0)
			{
				header.resetPosition();
				p2ptransdk.P2PGetResultHeader(decoderHandle, header.data, 20);
				header.setPosition(16);
				int length = header.readInt();
				if (length >= 0 && length <= pcm.length)
				{
					p2ptransdk.P2PGetResultByteData(decoderHandle, pcm, length);
					callback.onAudioData(pcm, length, channel);
				}
			}
			p2ptransdk.P2PReaderFreeFrame(frame);
		}
	}
}
