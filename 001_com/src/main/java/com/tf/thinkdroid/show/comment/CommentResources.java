package com.tf.thinkdroid.show.comment;

import android.content.res.Resources;

/** The resources the comment painters read their sizes and colours from (the last viewer's). */
public final class CommentResources {

	public static Resources resources;

	private CommentResources() {
	}
}
