/*
 * Polling thread that drains search reports from the P2P reader given to start and forwards each
 * device's UID and IP to the handler as a NearbyDeviceBean in a message with what 1009. run calls
 * readFrame without pause while frames arrive and sleeps 10 ms when none is ready; stop sets the
 * flag and waits for the thread to end without interrupting it.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prinero.auvilink.bean.NearbyDeviceBean;

import p2ptran.sdk.p2ptransdk;

public class NearbySearchReader implements Runnable
{
	PacketReader buffer = new PacketReader(100000);
	/**
	 * Static, so each new instance replaces the handler used by all of them.
	 */
	static Handler handler = null;

	private int readerHandle = 0;

	private volatile boolean running = false;
	private volatile boolean stopRequested = true;

	private Thread thread = null;
	private Context context;

	NearbySearchReader(Handler handler1,Context cts)
	{
		context = cts;
		handler = handler1;
	}

	int start(int handle)
	{
		running = true;
		stopRequested = false;
		readerHandle = handle;

		thread = new Thread(this);
		thread.start();

		return 0;
	}

	int stop()
	{
		stopRequested = true;

		try
		{
			thread.join();
			while (running)
				Thread.sleep(1);
		}
		catch (InterruptedException e)
		{
		}

		return 0;
	}

	// reads one search report (device UID and IP) and posts it to the handler
	public int readFrame()
	{
		int frameHandle = p2ptransdk.P2PReaderGetFrame(readerHandle);
		if (frameHandle == 0)
			return 0;

		int msg = p2ptransdk.P2PFrameGetMsg(frameHandle);

		switch (msg)
		{
		case 3:
		{
			int length = p2ptransdk.P2PFrameGetLength(frameHandle);
			// A length that does not fit the buffer skips the report; the break leaves the switch,
			// so the frame is still freed below.
			if (length < 0 || length > buffer.data.length)
				break;
			p2ptransdk.P2PFrameGetData(frameHandle, buffer.data, length);
			buffer.resetPosition();

			String deviceUid = buffer.readStringAt(64);
			String deviceIp = buffer.readStringAt(32);

			Log.d("xm", deviceUid);
			Log.d("xm", deviceIp);

			Message msg1 = new Message();
			msg1.what = 1009;
			NearbyDeviceBean ndb = new NearbyDeviceBean();
			ndb.setDeviceIp(deviceIp);
			ndb.setDeviceUid(deviceUid);
			msg1.obj = ndb;
			handler.sendMessage(msg1);
		}
			break;
		default:
			break;
		}

		// Every frame taken, of any message type, is freed here.
		p2ptransdk.P2PReaderFreeFrame(frameHandle);

		// 1 means a frame was consumed, so run reads again without sleeping.
		return 1;
	}

	@Override
	public void run()
	{

		while (!stopRequested)
		{
			try
			{
				if (readFrame() <= 0)
				{
					Thread.sleep(10);
				}
			}
			catch (InterruptedException e)
			{
			}

		}
		running = false;
	}
}
