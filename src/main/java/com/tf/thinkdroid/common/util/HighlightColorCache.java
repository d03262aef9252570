package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * A class providing highlight color including text selection color
 */
public final class HighlightColorCache {
	/**
	 * the highlight color
	 */
	private static Integer color;

	/**
	 * Returns the highlight color.
	 * This is highlight color is consistent with text selection color.
	 *
	 * @param ctx the context
	 * @return the highlight color
	 */
	public static int getHighlightColor(Context ctx) {
		// Cached on the first call even when ctx is null. After that, later calls keep the
		// 0xffbbddff fallback.
		if (color == null) {
			color = 0xffbbddff;
			if (ctx != null) {
				TypedArray ta = ctx.obtainStyledAttributes(android.R.style.TextAppearance, new int[] { android.R.attr.textColorHighlight });
				if (ta != null) {
					// An index count of zero means the style lacks the attribute, so the fallback
					// stays.
					if (ta.getIndexCount() > 0) {
						color = ta.getColor(0, color);
					}
					ta.recycle();
				}
			}
		}
		return color;
	}
}
