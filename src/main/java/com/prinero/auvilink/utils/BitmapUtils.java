package com.prinero.auvilink.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * The blurred screen shown behind pop-up panels: a capture of the window, shrunk and drawn back
 * filtered under the panel.
 */
public class BitmapUtils {
    private static final float BLUR_SCALE = 8f;

    /** The window of the activity as drawn now. */
    public static Bitmap captureScreen(Context context) {
        View decor = ((Activity) context).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sets as the view's background the blurred part of the capture that lies under it. */
    public static void applyBlur(Context context, Bitmap screen, View view) {
        if (screen == null) {
            return;
        }
        Bitmap overlay = Bitmap.createBitmap(Math.max(1, (int) (view.getMeasuredWidth() / BLUR_SCALE)),
                Math.max(1, (int) (view.getMeasuredHeight() / BLUR_SCALE)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / BLUR_SCALE, -view.getTop() / BLUR_SCALE);
        canvas.scale(1 / BLUR_SCALE, 1 / BLUR_SCALE);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(screen, 0, 0, paint);
        view.setBackground(new BitmapDrawable(context.getResources(), overlay));
    }
}
