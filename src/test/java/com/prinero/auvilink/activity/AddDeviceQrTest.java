package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.jsx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Adding by QR code: a picture of the label, decoded, hands its uid to the add screen (pictures need native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceQrTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppDriver app = new AppDriver();

	@After
	public void closeScreens() {
		app.closeAll();
	}

	@Test
	public void qrPictureGivesItsUidToTheAddScreen() throws Exception {
		BitMatrix code = new QRCodeWriter().encode(AppDriver.CAMERA, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap label = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				label.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		File picture = new File(context.getCacheDir(), "label.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			label.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// a visitor: the add screen's QR way, a camera
		app.start(LoginActivity.class, null);
		app.click(R.id.login_visitor);
		app.waitFor(DeviceListActivity.class);
		app.click(R.id.add_device);
		app.waitFor(AddDeviceActivity.class);
		app.click(R.id.btn_decode);
		app.click(R.id.add_camera);
		MipcaActivityCapture capture = app.waitFor(MipcaActivityCapture.class);
		// the user picks the picture
		app.click(R.id.qr_pick);
		shadowOf(capture).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		app.waitFor(AddDeviceNormalActivity.class);
		assertEquals(AppDriver.CAMERA, app.text(R.id.edit_device_uid));
	}
}
