/*
 * One-shot pre-draw hook for AddByVoiceActivity2 that blurs blurLayout into blurBitmap just before
 * the layout is drawn. It unregisters itself first so the blur runs only once, and it returns true
 * so that frame is still drawn.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

import com.prinero.auvilink.utils.BitmapUtils;

class DrawingCachePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final AddByVoiceActivity2 activity;

    DrawingCachePreDrawListener(AddByVoiceActivity2 addByVoiceActivity2) {
        this.activity = addByVoiceActivity2;
    }

    @Override
    public boolean onPreDraw() {
        this.activity.blurLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        this.activity.blurLayout.buildDrawingCache();
        BitmapUtils.applyBlur(this.activity, this.activity.blurBitmap, this.activity.blurLayout);
        return true;
    }
}
