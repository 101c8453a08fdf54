/*
 * Writes the activity's lastImageBean to the database off the UI thread, reading the field only
 * when run starts.
 */
package com.prinero.auvilink.activity;

class BellCallImageSaveThread extends Thread {
	final BellCallPlayActivity activity;

	BellCallImageSaveThread(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.saveImageToDb(this.activity.lastImageBean);
	}
}
