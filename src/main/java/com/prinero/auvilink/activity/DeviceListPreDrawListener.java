/*
 * One-shot pre-draw listener that, just before the blur layout first draws, caches its drawing and
 * applies a blur from the shared blurBitmap onto it.
 */
package com.prinero.auvilink.activity;

import android.view.ViewTreeObserver;

import com.prinero.auvilink.utils.BitmapUtils;

class DeviceListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DeviceListActivity activity;

    DeviceListPreDrawListener(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver vto = this.activity.blurLayout.getViewTreeObserver();
        // Removing itself first stops the blur from running again on every later frame.
        vto.removeOnPreDrawListener(this);
        this.activity.blurLayout.buildDrawingCache();
        BitmapUtils.applyBlur(this.activity, DeviceListActivity.blurBitmap, this.activity.blurLayout);
        return true;
    }
}
