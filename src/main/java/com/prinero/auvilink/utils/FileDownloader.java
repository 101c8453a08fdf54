package com.prinero.auvilink.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package to update.apk in external storage, showing the byte count in the dialog
 * (max = content length in KB, progress = KB read). Runs on the caller's (background) thread.
 */
public class FileDownloader {

	public static File download(String url, ProgressDialog progressDialog) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("download failed: HTTP " + conn.getResponseCode());
		}
		int length = conn.getContentLength();
		if (progressDialog != null && length > 0) {
			progressDialog.setMax(length / 1024);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int total = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
				if (progressDialog != null) {
					progressDialog.setProgress(total / 1024);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
