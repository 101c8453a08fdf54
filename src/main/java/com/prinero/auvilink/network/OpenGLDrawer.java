package com.prinero.auvilink.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.prinero.auvilink.bean.HttpDeviceImageBean;
import com.prinero.auvilink.event.DeviceEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;

import de.greenrobot.event.EventBus;

/**
 * The video view of the play screens. It keeps the last YUV 4:2:0 frame it is handed as a Bitmap
 * and draws it scaled to the view with a Canvas, so it needs no GL context; a Timer posts a
 * refresh through DrawerHandler every 40 ms. Scrolls and taps go to SwipeGestureListener.
 * A snapshot (setCapture) is the next frame as JPEG <external storage>/YeeLens/Photo/<name>.jpg;
 * with setSaveBmp, release writes the last frame as the device thumbnail
 * <external storage>/YeeLens/LastBmp/<uuid> and records it in the "lastimg" DB.
 */
public class OpenGLDrawer extends View
{
	/**
	 * Receives taps on the video. The replay screen's callback names the method onControlToggled,
	 * the door-bell screen's onTap; a tap calls onTap, which by default calls onControlToggled.
	 */
	public interface DrawerCallback
	{
		default void onTap()
		{
			onControlToggled();
		}

		default void onControlToggled()
		{
		}
	}

	Handler handler = new DrawerHandler(this);
	boolean frameReceived = false;
	boolean playingPosted = false;

	private final Timer timer = new Timer();
	private final SwipeGestureListener gestures = new SwipeGestureListener();
	private final GestureDetector detector;
	private final Rect target = new Rect();
	private Bitmap frame = null;
	private int[] pixels = new int[0];
	private String uuid = "";
	private String bitName = "";
	private boolean mirrored = false;
	private boolean capture = false;
	private boolean saveBmp = false;

	public OpenGLDrawer(Context context)
	{
		super(context);
		detector = new GestureDetector(context, gestures);
		timer.schedule(new DrawerTimerTask(this), 40, 40);
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * mirrored draws the picture flipped left to right; the device type does not change drawing.
	 */
	public void configure(boolean mirrored, String deviceType)
	{
		this.mirrored = mirrored;
	}

	public void setup(boolean mirrored, String deviceType)
	{
		configure(mirrored, deviceType);
	}

	public void setGestureCallback(GestureCallback callback)
	{
		gestures.setListener(callback);
	}

	public void setOnSingleTouchListener(final DrawerCallback callback)
	{
		gestures.setListener(new GestureCallback()
		{
			@Override
			public void onTap()
			{
				callback.onTap();
			}

			@Override
			public void onSwipe(int direction)
			{
			}
		});
	}

	public void setBitName(String name)
	{
		bitName = name;
	}

	public void setCapture(boolean capture)
	{
		this.capture = capture;
	}

	public void setSaveBmp(boolean save)
	{
		saveBmp = save;
	}

	/**
	 * Converts the frame (Y plane, then the quarter-size U and V planes) into the Bitmap. jniId
	 * is not used.
	 */
	public void drawFrame(byte[] yuv, int width, int height, int jniId)
	{
		synchronized (this)
		{
			if (pixels.length != width * height)
				pixels = new int[width * height];
			int uStart = width * height;
			int vStart = uStart + uStart / 4;
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					int c = (y / 2) * (width / 2) + x / 2;
					int l = (yuv[y * width + x] & 0xff) << 10;
					int u = (yuv[uStart + c] & 0xff) - 128;
					int v = (yuv[vStart + c] & 0xff) - 128;
					int r = clamp(l + 1436 * v);
					int g = clamp(l - 352 * u - 731 * v);
					int b = clamp(l + 1815 * u);
					pixels[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
				}
			}
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height)
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.setPixels(pixels, 0, width, 0, 0, width, height);
			frameReceived = true;
		}
		if (capture)
		{
			capture = false;
			if (save("YeeLens/Photo/" + bitName + ".jpg"))
				EventBus.getDefault().post(new DeviceEvent("com.auvilink.short.success"));
		}
	}

	private static int clamp(int v)
	{
		return Math.max(0, Math.min(255, v >> 10));
	}

	/** Called by DrawerHandler on the UI thread. */
	void refresh()
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		synchronized (this)
		{
			if (frame == null)
				return;
			canvas.save();
			if (mirrored)
				canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
			target.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frame, null, target, null);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * Stops the refresh timer; with setSaveBmp, the last frame becomes the device's thumbnail and
	 * "com.auvilink.save.success" is posted with its "deviceId".
	 */
	public void release()
	{
		timer.cancel();
		if (!saveBmp || TextUtils.isEmpty(uuid) || !save("YeeLens/LastBmp/" + uuid))
			return;
		saveBmp = false;
		try
		{
			HttpDeviceImageBean image = new HttpDeviceImageBean();
			image.setDeviceId(uuid);
			image.setImageUrl(new File(Environment.getExternalStorageDirectory(), "YeeLens/LastBmp/" + uuid).getAbsolutePath());
			DbUtils db = DbUtils.create(getContext(), "lastimg");
			db.delete(HttpDeviceImageBean.class, WhereBuilder.b("deviceId", "=", uuid));
			db.save(image);
			DeviceEvent event = new DeviceEvent("com.auvilink.save.success");
			Bundle bundle = new Bundle();
			bundle.putString("deviceId", uuid);
			event.setExtras(bundle);
			EventBus.getDefault().post(event);
		}
		catch (Exception e)
		{
			Log.e("OpenGLDrawer", "thumbnail not recorded", e);
		}
	}

	public void stopDraw()
	{
		release();
	}

	/** Writes the current frame as JPEG under external storage; false without a frame. */
	private boolean save(String path)
	{
		synchronized (this)
		{
			if (frame == null)
				return false;
			File file = new File(Environment.getExternalStorageDirectory(), path);
			file.getParentFile().mkdirs();
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return true;
			}
			catch (Exception e)
			{
				Log.e("OpenGLDrawer", "cannot write " + file, e);
				return false;
			}
		}
	}
}
