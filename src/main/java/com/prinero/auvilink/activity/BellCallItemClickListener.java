/*
 * List-item click listener that turns the clicked position into a brightness value and sends it to
 * the activity's camera.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prinero.auvilink.network.CameraManager;

class BellCallItemClickListener implements AdapterView.OnItemClickListener {
    final BellCallPlayActivity activity;

    BellCallItemClickListener(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Position 0 gives 98, and each step down the list lowers the value by 14, e.g. position 3
        // gives 56.
        int left = (position * -14) + 98;
        CameraManager.setCameraBrightness(this.activity.uuid, left);

    }
}
