/*
 * Radio-group listener for the call screen's bitrate choices. Each of the three known buttons sets
 * the bitrate label to its localized name and sends a short code to the device through the
 * activity. Every change, known button or not, then asks the activity to hide the choices.
 */
package com.prinero.auvilink.activity;

import android.widget.RadioGroup;

import com.prinero.auvilink.jsx.R;

class BellCallBitrateListener implements RadioGroup.OnCheckedChangeListener {
    final BellCallPlayActivity activity;

    BellCallBitrateListener(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.bitrate_low:
                this.activity.bitrateText.setText(this.activity.getResources().getString(R.string.fluency));
                // The codes do not follow button order: low sends 2, normal sends 0 and high sends
                // 1.
                this.activity.sendBitrate((short) 2);
                break;
            case R.id.bitrate_normal:
                this.activity.bitrateText.setText(this.activity.getResources().getString(R.string.standard_definition));
                this.activity.sendBitrate((short) 0);
                break;
            case R.id.bitrate_high:
                this.activity.bitrateText.setText(this.activity.getResources().getString(R.string.high_definition));
                this.activity.sendBitrate((short) 1);
                break;
        }
        this.activity.sendMessageNow(BellCallPlayActivity.MSG_HIDE_BITRATE);
    }
}
