package com.prinero.auvilink.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prinero.auvilink.jsx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Adds a camera by the QR code on its label, read from a picture: the one handed in as the
 * intent's data (a file: or content: Uri), or one the user picks. MipcaScanRunnable decodes it
 * off the UI thread; MipcaCaptureHandler gets the text (300) or the failure (303). The text is
 * the camera's uid, which AddDeviceNormalActivity takes to add the camera.
 */
public class MipcaActivityCapture extends BaseActivity {

	private static final int REQUEST_PICTURE = 1;
	/** Pictures are decoded with no side longer than this. */
	private static final int MAX_SIDE = 1024;

	ProgressDialog progressDialog;
	Handler scanHandler = new MipcaCaptureHandler(this);
	/** The picture being decoded. */
	String imagePath;
	/** The copy made of a picked (content:) picture, deleted once read; null for a file. */
	String savePath;
	private MediaPlayer beepPlayer;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_qr_capture);
	}

	@Override
	public void initData() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		beepPlayer = new MediaPlayer();
		beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		beepPlayer.setOnCompletionListener(new MipcaBeepCompletionListener(this));
		try {
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.qr_beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			} finally {
				file.close();
			}
			beepPlayer.prepare();
		} catch (Exception e) {
			// no beep then
			beepPlayer.release();
			beepPlayer = null;
		}
	}

	@Override
	public void initViews() {
		findViewById(R.id.qr_back).setOnClickListener(this);
		findViewById(R.id.qr_pick).setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		if (getIntent().getData() != null) {
			scan(getIntent().getData());
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.qr_back:
			finish();
			break;
		case R.id.qr_pick:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			scan(data.getData());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (beepPlayer != null) {
			beepPlayer.release();
		}
	}

	/** Decodes the picture at uri in the background, a content: picture from a copy in the cache. */
	private void scan(Uri uri) {
		savePath = null;
		if ("file".equals(uri.getScheme())) {
			imagePath = uri.getPath();
		} else {
			File copy = new File(getCacheDir(), "qr_scan");
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(copy);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				showToast(e.toString());
				return;
			}
			imagePath = savePath = copy.getPath();
		}
		progressDialog = ProgressDialog.show(this, null, getString(R.string.qr_decoding));
		new Thread(new MipcaScanRunnable(this)).start();
	}

	/** The QR code in the picture at path, or null when there is none (or no picture). */
	Result decodeImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (NotFoundException e) {
			return null;
		}
	}

	/** BitmapFactory.decodeStream over the file; null when it cannot be read. */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Beeps, drops the copy at savePath and hands the uid in text to the add screen. */
	static void handleScanResult(MipcaActivityCapture activity, String text, String savePath) {
		if (activity.beepPlayer != null) {
			activity.beepPlayer.start();
		}
		if (savePath != null) {
			new File(savePath).delete();
		}
		Intent intent = new Intent(activity, AddDeviceNormalActivity.class);
		intent.putExtra("deviceUid", text.trim());
		activity.startActivity(intent);
		activity.finish();
	}
}
