/*
 * Answers whether a context lays out right to left, and makes mirrored bitmaps for such layouts;
 * loadFlippedBitmap decodes a resource and hands it to flipBitmap.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

/** Right-to-left layout helpers. */
public final class RtlUtils {

	private RtlUtils() {
	}

	/** Whether the context's configuration lays views out right to left. */
	public static boolean isRtl(Context context) {
		// A null context counts as left to right.
		if (context == null) {
			return false;
		}
		return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/** A horizontally mirrored copy of the bitmap. */
	public static Bitmap flipBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// A scale of -1 on x mirrors the image; createBitmap places the result back in the
		// source's bounds and, with filter true, smooths it.
		matrix.preScale(-1f, 1f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Decodes a drawable resource and mirrors it. */
	public static Bitmap loadFlippedBitmap(Resources res, int resId) {
		// A resource that fails to decode gives null, which flipBitmap passes through.
		return flipBitmap(BitmapFactory.decodeResource(res, resId));
	}
}
