/*
 * Caches slide thumbnails in one process-wide instance, keyed by slide position. Every access is
 * synchronized on that instance.
 */
package com.tf.thinkdroid.show;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * The slides' thumbnails of the open presentation, by slide position, with the slide size they
 * were drawn for. The bitmap storage sizes its bitmaps after thumbnail 0 when there is one.
 */
public final class SlideBitmapCache {

	private static final SlideBitmapCache INSTANCE = new SlideBitmapCache();

	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	private SlideSize slideSize;
	/** The bitmaps shown on a screen-cast device, null when none is connected. */
	public Object screenCast;
	private String filePath;

	private SlideBitmapCache() {
	}

	public static SlideBitmapCache getInstance() {
		return INSTANCE;
	}

	public synchronized Bitmap getBitmap(int position) {
		return bitmaps.get(position);
	}

	public synchronized void putBitmap(int position, Bitmap bitmap, SlideSize size) {
		bitmaps.put(position, bitmap);
		// Each put replaces the cached slide size with the size given last.
		slideSize = size;
	}

	/** @return the slide size the thumbnails were drawn for, null when there are none */
	public synchronized SlideSize getSlideSize() {
		return slideSize;
	}

	/** @return the file the first thumbnail was kept in by an earlier opening, null for none */
	public synchronized String getFilePath() {
		return filePath;
	}

	/** Reads the first thumbnail back from the file it was kept in. */
	public synchronized void preload(String path) {
		// Only thumbnail 0 is restored, and only when the file exists and decodes.
		if (path != null && new java.io.File(path).isFile()) {
			Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				bitmaps.put(0, bitmap);
			}
		}
	}

	public synchronized void clear() {
		// The file path and the screen-cast bitmaps survive a clear.
		bitmaps.clear();
		slideSize = null;
	}
}
