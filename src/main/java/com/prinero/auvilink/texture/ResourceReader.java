/*
 * Reads a raw resource as text, appending '\n' after every line, so a resource without a final
 * newline gains one; returns null if a read fails.
 */
package com.prinero.auvilink.texture;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 资源读取
 */
public class ResourceReader {
	public static String readRawResource(Context context, int shader_res_id) {
		final InputStream inputStream = context.getResources().openRawResource(shader_res_id);
		// No charset is given, so the platform default charset decodes the bytes.
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		String line;
		final StringBuilder bodyBuild = new StringBuilder();
		String body = null;

		try {
			while ((line = bufferedReader.readLine()) != null) {
				bodyBuild.append(line);
				bodyBuild.append('\n');
			}
			body = bodyBuild.toString();
		} catch (IOException e) {
		}

		return body;
	}
}
