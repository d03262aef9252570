/*
 * Reads comment layout sizes from the shared static resources, which must be assigned before any
 * getter runs and before any class that reads it in field initializers is created, or a
 * NullPointerException follows.
 */
package com.tf.thinkdroid.show.comment;

import android.content.res.Resources;

import com.tf.thinkdroid.show.common.R;

public final class CommentDimens {
	public static Resources resources;

	public static float getButtonTextSize() {
		return resources.getDimension(R.dimen.show_comment_btn_text_size);
	}

	public static float getButtonPadding() {
		return resources.getDimension(R.dimen.show_comment_btn_padding);
	}

	public static float getContentPadding() {
		return resources.getDimension(R.dimen.show_comment_content_padding);
	}

	public static float getContentWidth() {
		return resources.getDimension(R.dimen.show_comment_content_width);
	}
}
