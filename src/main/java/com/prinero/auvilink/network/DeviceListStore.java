package com.prinero.auvilink.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the latest device list. Every access locks the instance.
 */
public class DeviceListStore
{
	DeviceListState state = new DeviceListState();

	public static DeviceListStore instance = new DeviceListStore();

	public static DeviceListStore getInstance()
	{
		return instance;
	}

	/**
	 * A list can arrive in pages. An itemStart of 0 or less starts a new list and records
	 * currentId; any other value appends. itemCount must not exceed items.length.
	 */
	public int updateDeviceList(String currentId, short itemStart, short itemCount, DeviceEntry[] items)
	{
		synchronized (this)
		{

			if (itemStart <= 0)
			{
				state.entries.clear();
				state.currentId = currentId;
			}

			for (int i = 0; i < itemCount; i++)
			{
				// Entry objects are new, but their StreamParams and extraValues are the caller's
				// objects.
				DeviceEntry item = new DeviceEntry();

				item.mainParams = items[i].mainParams;
				item.subParams = items[i].subParams;
				item.channel = items[i].channel;
				item.name = items[i].name;
				item.extraValues = items[i].extraValues;

				state.entries.add(item);
			}

			return 0;

		}
	}

	/**
	 * Returns a separate String, or null before the first list has arrived.
	 */
	public String getStateName()
	{
		String name;
		synchronized (this)
		{
			if (state.currentId == null)
				name = null;
			else
				name = new String(state.currentId);
		}

		return name;
	}

	/**
	 * The caller gets new entry objects to iterate without holding the lock. Their StreamParams
	 * and extraValues are the store's own objects.
	 */
	public DeviceListState getStateCopy()
	{
		DeviceListState copy = new DeviceListState();
		synchronized (this)
		{

			copy.currentId = state.currentId;

			for (int i = 0; i < state.entries.size(); i++)
			{
				DeviceEntry src = state.entries.get(i);
				DeviceEntry clone = new DeviceEntry();

				clone.mainParams = src.mainParams;
				clone.subParams = src.subParams;
				clone.channel = src.channel;
				clone.name = src.name;
				clone.extraValues = src.extraValues;

				copy.entries.add(clone);
			}

		}

		return copy;
	}

	public static class StreamParams
	{
		public int param0;
		public int param1;
		public int param2;
		public int param3;
		public int param4;
		public int param5;
		public int param6;

		/**
		 * params needs at least 7 elements; any extra are ignored.
		 */
		StreamParams(int[] params)
		{
			param0 = params[0];
			param1 = params[1];
			param2 = params[2];
			param3 = params[3];
			param4 = params[4];
			param5 = params[5];
			param6 = params[6];
		}
	}

	public static class DeviceEntry
	{
		public String name;
		public int channel;
		public StreamParams mainParams;
		public StreamParams subParams;
		public int[] extraValues;
	}

	public static class DeviceListState
	{
		public String currentId = null;
		public List<DeviceEntry> entries = new ArrayList<DeviceEntry>();
	}
}
