/*
 * Shows one picture in a pager page. newInstance stores the url in the fragment arguments,
 * onCreate reads it back, onCreateView finds the image and spinner views, and onActivityCreated
 * starts the load. The load listener shows the spinner when loading starts and hides it on both
 * success and failure.
 */
package com.prinero.auvilink.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prinero.auvilink.activity.ImagePagerActivity;
import com.prinero.auvilink.jsx.R;

/**
 * One page of ImagePagerActivity: the picture at "url", loaded with the pager's display options,
 * with a spinner while it loads.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	private String imageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		// Arguments carry the url instead of a constructor parameter because the system recreates
		// fragments through the empty constructor and restores only their arguments.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave imageUrl null, and that null is then what the loader is given as
		// the address.
		imageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
		imageView = (ImageView) v.findViewById(R.id.image_detail);
		progressBar = (ProgressBar) v.findViewById(R.id.image_loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so imageView and progressBar are already set when the loader
		// and its listener use them.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, ImagePagerActivity.displayOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
