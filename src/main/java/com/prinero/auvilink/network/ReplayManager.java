package com.prinero.auvilink.network;

/**
 * Readies a replay of a device before its screen opens: the drawer's channel shows that device,
 * and the record list of the device replayed before is dropped, so that only the answer to the new
 * search fills it.
 */
public class ReplayManager
{
	static ReplayManager instance = new ReplayManager();

	public static ReplayManager getInstance()
	{
		return instance;
	}

	public int prepare(int channel, String id)
	{
		DrawerManager.getInstance().setChannelId(channel, id);
		// No list has arrived for this device yet.
		ReplayListStore.getInstance().updateReplayList(null, (short) 0, (short) 0, null);
		return 0;
	}
}
