/*
 * Reads the picture paths once, in initData, into photoList, which PhotoAdapter shows through
 * ImageLoader; pictures saved later appear only when the screen is created again. The viewer
 * receives the whole list and the tapped index, so both screens keep the same order.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The screenshots taken on the video screens (OpenGLDrawer writes them as YeeLens/Photo/*.jpg under
 * external storage), newest first, in a grid. A tap opens PhotoViewActivity at that picture.
 */
public class PhotoActivity extends BaseActivity {

	ArrayList<String> photoList = new ArrayList<String>();
	private GridView photoGrid;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_photo);
	}

	@Override
	public void initData() {
		// listFiles gives null when the folder is missing or cannot be read; the list then stays
		// empty and the grid shows photo_empty instead.
		File[] files = new File(Environment.getExternalStorageDirectory(), "YeeLens/Photo").listFiles();
		photoList.clear();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Swapped arguments give descending order: a file modified at 2000 ms sorts
					// before one modified at 1000 ms.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File file : files) {
				// Subfolders are skipped, so every index in photoList refers to a file.
				if (file.isFile()) {
					photoList.add(file.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.photo_title), 0);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		photoGrid.setEmptyView(findViewById(R.id.photo_empty));
		photoGrid.setAdapter(new PhotoAdapter());
		photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		if (v.getId() == R.id.common_header_left) {
			finish();
		}
	}

	/**
	 * index is the grid position, which matches the photoList index because the adapter returns
	 * photoList.get(position) for each cell.
	 */
	static void onItemSelected(PhotoActivity activity, int index, ArrayList<String> photoList) {
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		intent.putStringArrayListExtra("photoList", photoList);
		intent.putExtra("position", index);
		activity.startActivity(intent);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is, so its size and scale type stay as they were set
			// when it was first made.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(PhotoActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each cell is a third of the screen wide with a 4:3 shape: on a 1080-pixel-wide
				// screen it is 360 by 270.
				int size = getScreenWidth() / 3;
				imageView.setLayoutParams(new GridView.LayoutParams(size, size * 3 / 4));
			}
			ImageLoader.displayImage("file://" + photoList.get(position), imageView);
			return imageView;
		}
	}
}
