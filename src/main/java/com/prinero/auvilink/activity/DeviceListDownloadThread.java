/*
 * Worker thread that downloads the update file from the activity's update URL while reporting
 * progress into the given dialog. It then waits three seconds, hands the file to the activity's
 * installer and closes the dialog.
 */
package com.prinero.auvilink.activity;

import android.app.ProgressDialog;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.FileDownloader;

import java.io.File;

class DeviceListDownloadThread extends Thread {
	final DeviceListActivity activity;
	private final ProgressDialog progressDialog;

	DeviceListDownloadThread(DeviceListActivity activity, ProgressDialog pd) {
		this.activity = activity;
		this.progressDialog = pd;
	}

	@Override
	public void run() {
		File apkFile;
		try {
			apkFile = FileDownloader.download(this.activity.updateUrl,
					this.progressDialog);
			sleep(3000);
			this.activity.installApk(apkFile);
			this.progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			this.progressDialog.dismiss();
			this.activity.uiHandler.obtainMessage(DeviceListActivity.MSG_TOAST,
					this.activity.getResources().getString(R.string.net_error)).sendToTarget();
		}
	}
}
