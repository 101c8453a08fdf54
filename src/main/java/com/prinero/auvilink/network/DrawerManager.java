/*
 * Singleton sink for decoded streams: start builds one AudioPlayer and one OpenGLDrawer per
 * channel, and the StreamCallback methods forward video to drawer 0 and audio to player 0,
 * dropping data while those are null. Channel ids are tracked apart in channelIds, where a null
 * entry marks a free channel.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.util.Log;

public class DrawerManager implements StreamCallback
{
	public boolean running = false;
	public int channelCount = 1;
	public String[] channelIds = new String[1];
	public OpenGLDrawer[] drawers = new OpenGLDrawer[1];
	public AudioPlayer[] audioPlayers =new AudioPlayer[1];
	private Context context;

	static DrawerManager instance = new DrawerManager();

	public static DrawerManager getInstance()
	{
		return instance;
	}

	public int start(Context cts)
	{
		running = true;
		context = cts;
		int i = 0;
		while (i < channelCount)
		{
			// A player from an earlier start that was not stopped is stopped before it is replaced.
			if (audioPlayers[i] != null)
				audioPlayers[i].stop();
			audioPlayers[i] = new AudioPlayer();
			
			audioPlayers[i].start(8000);
			drawers[i] = new OpenGLDrawer(context);
			drawers[i].setFocusable(true);
			drawers[i].requestFocus();

			i++;
		}

		return 0;
	}

	/**
	 * Stops each player and clears a drawer slot only when its player is non-null; the players
	 * stay in the array, so the next start stops them again before replacing them.
	 */
	public int stop()
	{
		running = false;

		for (int i = 0; i < channelCount; i++)
		{
			if (audioPlayers[i] != null)
			{
				audioPlayers[i].stop();
				drawers[i] = null;
			}
		}

		return 0;
	}

	/**
	 * channel must be below the array length (1), or the store throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int setChannelId(int channel, String id)
	{
		channelIds[channel] = id;
		return 0;
	}

	public int clearChannel(int channel)
	{
		channelIds[channel] = null;
		return 0;
	}

	/**
	 * Clears only the first channel whose id matches ignoring case; a null id matches nothing.
	 */
	public int removeChannel(String id)
	{
		for (int i = 0; i < channelCount; i++)
		{
			if (channelIds[i] != null && channelIds[i].equalsIgnoreCase(id))
			{
				channelIds[i] = null;
				break;
			}
		}
		return 0;
	}

	public int countActiveChannels()
	{
		int count = 0;
		for (int i = 0; i < channelCount; i++)
		{
			if (channelIds[i] != null)
			{
				count++;
			}
		}
		return count;
	}

	public String getChannelId(int channel)
	{
		return channelIds[channel];
	}

	@Override
	public int onVideoData(byte[] data, int width, int height, int type, int jni_id)
	{
		Log.d("ImageDrawerManager", "HandleStream=" + Integer.toString(width) + "x" + Integer.toString(height));

		// Only channel 0 is drawn; frames that arrive before start or after stop are dropped.
		if (data != null && drawers[0] != null)
		{
			drawers[0].drawFrame(data, width, height, jni_id);
		}
		return 0;
	}

	@Override
	public int onAudioData(byte[] data, int length, int jni_object)
	{
		Log.d("ImageDrawerManager", "OnAudioData=" + Integer.toString(length));
		if (data != null && audioPlayers[0] != null)
		{
			
			audioPlayers[0].enqueue(data, 0, length);
		}
		return 0;
	}
}
