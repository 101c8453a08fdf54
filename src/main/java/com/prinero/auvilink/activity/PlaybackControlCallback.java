/*
 * Answers the OpenGL drawer's toggle callback for VideoReplayActivity. It calls setControlMode(2)
 * while controlBar is visible and setControlMode(1) when it is hidden or gone.
 */
package com.prinero.auvilink.activity;

import android.view.View;

import com.prinero.auvilink.network.OpenGLDrawer;

class PlaybackControlCallback implements OpenGLDrawer.DrawerCallback {
    final VideoReplayActivity activity;

    PlaybackControlCallback(VideoReplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onControlToggled() {
        if (this.activity.controlBar.getVisibility() == View.VISIBLE) {
            this.activity.setControlMode(2);
        } else {
            this.activity.setControlMode(1);
        }
    }
}
