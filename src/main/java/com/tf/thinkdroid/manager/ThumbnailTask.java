/*
 * Loads one file's thumbnail off the UI thread, records it in ThumbnailCache, and puts it into an
 * ImageView only if that view still belongs to the same row. The mode field chooses between the
 * regular cache and the recent cache; its default of 0 equals MODE_CACHE.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tf.thinkdroid.common.util.ThumbnailUtils;
import com.tf.thinkdroid.manager.file.FileEntry;

import java.io.File;

/**
 * A class to get thumbnail image of file
 */
public final class ThumbnailTask extends AsyncTask {
	public static int MODE_CACHE = 0;
	public static int MODE_THUMBNAIL = 1;

	private Context context;
	private ImageView imageView;
	private int width;
	private int height;
	private int position;
	private int placeholderResId;

	public int mode;

	public ThumbnailTask(Context context, ImageView imageView, int width, int height, int position,
			int placeholderResId) {
		this.context = context;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
		this.position = position;
		this.placeholderResId = placeholderResId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		FileEntry entry = ((FileEntry[]) params)[0];

		context.getContentResolver();
		// The entry must wrap a java.io.File; any other type throws ClassCastException.
		File file = (File) entry.entry;
		Uri uri = Uri.fromFile(file);

		// request to get a thumbnail image
		Bitmap bitmap = ThumbnailUtils.loadThumbnail(context, uri, width);
		File thumbnailFile = ThumbnailUtils.getThumbnailFile(context, uri);
		// Caches only when a bitmap was produced and its thumbnail file exists, storing the source
		// file's and the thumbnail's modification times with it.
		if (bitmap != null && thumbnailFile.exists()) {
			long fileDate = entry.entry.getLastModified();
			long thumbnailDate = thumbnailFile.lastModified();

			if (mode == MODE_CACHE) {
				ThumbnailCache.cacheThumbnail(entry.entry.getPath(), bitmap, fileDate, thumbnailDate);
			} else {
				ThumbnailCache.cacheRecentThumbnail(entry.entry.getPath(), bitmap, fileDate, thumbnailDate);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result) {

		Bitmap bitmap = (Bitmap) result;
		// The tag must be an Integer row position. A view recycled for another row carries a
		// different tag, so a late result is dropped instead of showing the wrong image.
		if (((Integer) imageView.getTag()) == position && bitmap != null) {
			if (placeholderResId != 0)
				imageView.setBackgroundResource(placeholderResId);
			imageView.setImageBitmap(bitmap);
		}
		// The task is removed from both task registries whether or not the image was applied;
		// cancellation does the same.
		ThumbnailCache.removeTask(this);
		ThumbnailCache.removeRecentTask(this);
	}

	@Override
	protected void onCancelled() {
		ThumbnailCache.removeTask(this);
		ThumbnailCache.removeRecentTask(this);
	}
}
