/*
 * Fixed set of equal-size byte buffers handed out by index: allocate creates count slots of
 * slotSize bytes, acquireSlot marks the first free one as in use, and releaseSlot or releaseAll
 * mark slots free again. release drops the buffers and sets count to 0, after which acquireSlot
 * returns -1 until allocate runs again.
 */
package com.prinero.auvilink.network;

import android.util.Log;

public class FramePool
{
	public class FrameSlot
	{
		public byte[] buffer = null;
		public int length = 0;
		public boolean inUse = false;

		int allocate(int slotSize)
		{
			buffer = new byte[slotSize];
			return 0;
		}

		int free()
		{
			buffer = null;
			return 0;
		}

	}

	public FrameSlot[] slots = null;

	public int slotSize = 0;
	public int count;

	FramePool(int slotSize1)
	{
		slotSize = slotSize1;
	}

	int allocate(int count1)
	{
		int i;

		count = count1;
		slots = new FrameSlot[count1];
		for (i = 0; i < count1; i++)
		{
			slots[i] = new FrameSlot();
			slots[i].allocate(slotSize);
		}
		return 0;
	}

	int release()
	{
		for (int i = 0; i < count; i++)
		{
			slots[i].free();
		}
		count = 0;
		slots = null;
		return 0;
	}

	// returns the index of the first free slot and marks it used, or -1
	int acquireSlot(@SuppressWarnings("unused") int fromIndex)
	{
		// fromIndex is ignored and the scan starts at 0 on each call. Example: with slots 0 and 1
		// in use and 2 free, it returns 2.
		for (int i = 0; i < count; i++)
		{
			if (!slots[i].inUse)
			{
				slots[i].inUse = true;

				Log.d("stringmonitor", "i=" + i);

				return i;
			}
		}
		return -1;
	}

	int releaseSlot(int slotIndex)
	{
		// Out-of-range indexes, including -1 from a failed acquire, are ignored.
		if (slotIndex >= 0 && slotIndex < count)
		{
			if (slots[slotIndex].inUse)
			{
				slots[slotIndex].inUse = false;
			}
		}
		return 0;
	}

	int releaseAll()
	{
		for (int i = 0; i < count; i++)
		{
			slots[i].inUse = false;
		}
		return 0;
	}
}
