package com.prinero.auvilink.utils;

/**
 * Made by DeviceLiveListActivity while it loads the cached snapshots; the caller uses no member
 * of it (the snapshots are written by the player screens).
 */
public class BitmapSaver {

	public BitmapSaver() {
	}
}
