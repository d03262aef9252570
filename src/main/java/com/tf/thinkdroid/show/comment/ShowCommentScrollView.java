/*
 * Scroll view for a comment's text, whose height the popup sets directly through its layout
 * params.
 */
package com.tf.thinkdroid.show.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The scroller of a comment's text in its popup: its height is set by the popup (the text's
 * height while it is edited, else as tall as its content allows).
 */
public final class ShowCommentScrollView extends ScrollView {

	/** The height the text took while it was edited. */
	public int editHeight;

	public ShowCommentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Before the view has a parent it has no layout params, and the call then leaves the
		// height as it is.
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
	}
}
