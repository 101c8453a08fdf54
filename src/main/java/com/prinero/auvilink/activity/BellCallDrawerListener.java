package com.prinero.auvilink.activity;

import com.prinero.auvilink.network.OpenGLDrawer;

class BellCallDrawerListener implements OpenGLDrawer.DrawerCallback {
	final BellCallPlayActivity activity;

	BellCallDrawerListener(BellCallPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTap() {
		if (activity.isLandscape) {
			if (this.activity.liveControlLayout.getVisibility() == 0) {
				this.activity.sendControlCommand(2);
			} else {
				this.activity.sendControlCommand(1);
			}
		}
	}
}
