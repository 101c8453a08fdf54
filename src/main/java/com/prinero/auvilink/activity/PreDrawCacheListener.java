/*
 * Blurs the add-device background once, just before its first draw. It removes itself first so the
 * blur does not repeat. It builds the drawing cache for BitmapUtils.applyBlur, then returns true
 * to let the frame draw.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

class PreDrawCacheListener implements ViewTreeObserver.OnPreDrawListener {

    final AddDeviceActivity owner;

    PreDrawCacheListener(AddDeviceActivity activity) {
        owner = activity;
    }

    @Override
    public boolean onPreDraw() {
        owner.blurLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.blurLayout.buildDrawingCache();
        com.prinero.auvilink.utils.BitmapUtils.applyBlur(owner, owner.blurBitmap, owner.blurLayout);
        return true;
    }
}
