package com.prinero.auvilink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prinero.auvilink.jsx.R;

/**
 * Asks whether to install the new firmware the camera reported. The buttons only call the
 * listener; the listener closes the dialog.
 */
public class FirmwareUpgradeDialog extends Dialog implements View.OnClickListener {

	private final ConfirmDialogListener listener;

	public FirmwareUpgradeDialog(Context context, ConfirmDialogListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_firmware_upgrade);
		findViewById(R.id.firmware_upgrade_confirm).setOnClickListener(this);
		findViewById(R.id.firmware_upgrade_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.firmware_upgrade_confirm) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}
}
