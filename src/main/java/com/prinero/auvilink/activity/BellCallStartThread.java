package com.prinero.auvilink.activity;

class BellCallStartThread extends Thread {
	final BellCallPlayActivity activity;

	BellCallStartThread(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.saveImageToDb(this.activity.lastImageBean);
	}
}
