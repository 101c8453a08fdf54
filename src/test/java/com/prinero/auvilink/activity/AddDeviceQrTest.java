package com.prinero.auvilink.activity;

import static org.junit.Assert.assertEquals;

import com.prinero.auvilink.AppDriver;
import com.prinero.auvilink.jsx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Adding by QR code: a picture of the label, decoded, hands its uid to the add screen (pictures need native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceQrTest {
	private final AppDriver app = new AppDriver();

	@After
	public void closeScreens() {
		app.closeAll();
	}

	@Test
	public void qrPictureGivesItsUidToTheAddScreen() throws Exception {
		// a visitor: the add screen's QR way, a camera
		app.start(LoginActivity.class, null);
		app.click(R.id.login_visitor);
		app.waitFor(DeviceListActivity.class);
		app.click(R.id.add_device);
		app.waitFor(AddDeviceActivity.class);
		app.click(R.id.btn_decode);
		app.click(R.id.add_camera);
		app.waitFor(MipcaActivityCapture.class);
		// the user picks a picture of the label
		app.click(R.id.qr_pick);
		app.pick(AppDriver.CAMERA);
		app.waitFor(AddDeviceNormalActivity.class);
		assertEquals(AppDriver.CAMERA, app.text(R.id.edit_device_uid));
	}
}
