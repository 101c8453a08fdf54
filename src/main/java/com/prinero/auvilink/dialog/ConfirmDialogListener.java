package com.prinero.auvilink.dialog;

/**
 * What a two-button dialog does with the user's answer.
 */
public abstract class ConfirmDialogListener {

	public abstract void onCancel();

	public abstract void onConfirm();
}
