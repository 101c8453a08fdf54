package com.prinero.auvilink.activity;

import com.prinero.auvilink.texture.MyTextureView;

class BellCallTextureListener implements MyTextureView.OnSingleTouchListener {
    final BellCallPlayActivity activity;

    BellCallTextureListener(BellCallPlayActivity bellCallPlayActivity) {
        this.activity = bellCallPlayActivity;
    }

    @Override
    public void onSingleTouch() {
        if (this.activity.isLandscape) {
            if (this.activity.liveControlLayout.getVisibility() == 0) {
                this.activity.sendControlCommand(2);
            } else {
                this.activity.sendControlCommand(1);
            }
        }
    }
}
