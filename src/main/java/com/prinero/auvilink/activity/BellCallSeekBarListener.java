/*
 * Seek-bar listener for the call screen. The left bar drives camera brightness and the right bar
 * drives the activity's volume, on every progress change, whether from the user or from code.
 * Touch start and stop are ignored.
 */
package com.prinero.auvilink.activity;

import android.util.Log;
import android.widget.SeekBar;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.network.CameraManager;

class BellCallSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BellCallPlayActivity activity;

    BellCallSeekBarListener(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_left:
                // Brightness is progress times 14 minus 84, so progress 0 gives -84 and progress 7
                // gives 14.
                CameraManager.setCameraBrightness(this.activity.uuid, (progress * 14) - 84);
                Log.d(this.activity.TAG, "progress1:" + progress);
                return;
            case R.id.seekbar_right:
                this.activity.setVolume(progress);
                Log.d(this.activity.TAG, "progress2:" + progress);
                return;
            default:
                return;
        }
    }
}
