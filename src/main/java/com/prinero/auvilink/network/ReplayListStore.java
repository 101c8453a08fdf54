package com.prinero.auvilink.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the latest replay list. Every access locks the instance.
 */
public class ReplayListStore
{
	ReplayList state = new ReplayList();

	public static ReplayListStore instance = new ReplayListStore();

	public static ReplayListStore getInstance()
	{
		return instance;
	}

	/**
	 * A list can arrive in pages. An itemStart of 0 or less starts a new list and records
	 * currentId; any other value appends. itemCount must not exceed items.length.
	 */
	public int updateReplayList(String currentId, short itemStart, short itemCount, ReplayRecord[] items)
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
				// Entry objects are new, but their RecordTime and extraValues are the caller's
				// objects.
				ReplayRecord item = new ReplayRecord();

				item.beginTime = items[i].beginTime;
				item.endTime = items[i].endTime;
				item.fileSize = items[i].fileSize;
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
	 * The caller gets new entry objects to iterate without holding the lock. Their RecordTime
	 * and extraValues are the store's own objects.
	 */
	public ReplayList getStateCopy()
	{
		ReplayList copy = new ReplayList();
		synchronized (this)
		{

			copy.currentId = state.currentId;

			for (int i = 0; i < state.entries.size(); i++)
			{
				ReplayRecord src = state.entries.get(i);
				ReplayRecord clone = new ReplayRecord();

				clone.beginTime = src.beginTime;
				clone.endTime = src.endTime;
				clone.fileSize = src.fileSize;
				clone.name = src.name;
				clone.extraValues = src.extraValues;

				copy.entries.add(clone);
			}

		}

		return copy;
	}

	public static class RecordTime
	{
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
		public int millisecond;

		/**
		 * params needs at least 7 elements; any extra are ignored.
		 */
		RecordTime(int[] params)
		{
			year = params[0];
			month = params[1];
			day = params[2];
			hour = params[3];
			minute = params[4];
			second = params[5];
			millisecond = params[6];
		}
	}

	public static class ReplayRecord
	{
		public String name;
		public int fileSize;
		public RecordTime beginTime;
		public RecordTime endTime;
		public int[] extraValues;
	}

	public static class ReplayList
	{
		public String currentId = null;
		public List<ReplayRecord> entries = new ArrayList<ReplayRecord>();
	}
}
