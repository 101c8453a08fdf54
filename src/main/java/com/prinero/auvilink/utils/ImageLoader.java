package com.prinero.auvilink.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows a picture by URI ("file://" + path for the saved device snapshots) through
 * Universal-Image-Loader. The loader is set up with defaults on first use when no screen has set
 * it up before.
 */
public class ImageLoader {

	public static void displayImage(String uri, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		synchronized (ImageLoader.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
			}
		}
		loader.displayImage(uri, imageView);
	}
}
