/*
 * One-shot pre-draw hook for AddConfigActivity that blurs wifiListLayout into blurBitmap just
 * before the layout is drawn. It unregisters itself first so the blur runs only once, and it
 * returns true so that frame is still drawn.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

import com.prinero.auvilink.utils.BitmapUtils;

class ConfigPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final AddConfigActivity activity;

    ConfigPreDrawListener(AddConfigActivity addConfigActivity) {
        this.activity = addConfigActivity;
    }

    @Override
    public boolean onPreDraw() {
        this.activity.wifiListLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        this.activity.wifiListLayout.buildDrawingCache();
        BitmapUtils.applyBlur(this.activity, this.activity.blurBitmap, this.activity.wifiListLayout);
        return true;
    }
}
