/*
 * Blurs the event settings background once, just before the layout's first draw, writing the
 * result into the shared static blurBitmap.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

import com.prinero.auvilink.utils.BitmapUtils;

class EventSettingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final EventSettingActivity activity;

    EventSettingPreDrawListener(EventSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so it runs for one frame only; left registered, it
        // would rebuild the cache and blur again on every draw.
        this.activity.blurLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        this.activity.blurLayout.buildDrawingCache();
        BitmapUtils.applyBlur(this.activity, EventSettingActivity.blurBitmap, this.activity.blurLayout);
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
