/*
 * Rewinds the scan beep player to its start each time it finishes, so the next start plays the
 * whole sound again.
 */
package com.prinero.auvilink.activity;

import android.media.MediaPlayer;

class MipcaBeepCompletionListener implements MediaPlayer.OnCompletionListener {
    final MipcaActivityCapture activity;

    MipcaBeepCompletionListener(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
