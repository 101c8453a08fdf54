/*
 * Blurs the background layout once, just before its first draw. The listener removes itself first
 * so that later frames do not redo the blur. It builds the drawing cache so BitmapUtils.applyBlur
 * has content to work from. It returns true so the draw goes ahead.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

class AddGuideActivity3PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final AddGuideActivity3 owner;

    AddGuideActivity3PreDrawListener(AddGuideActivity3 activity) {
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
