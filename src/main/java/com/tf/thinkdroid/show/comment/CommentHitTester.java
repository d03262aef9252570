/*
 * Finds the comment whose button bounds, computed at the slide view's current zoom, contain a
 * point on the view.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.RectF;

import com.tf.show.doc.ShowComment;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.widget.SlideView;

import java.util.List;

public final class CommentHitTester {

	SlideView slideView;

	public CommentHitTester(SlideView slideView) {
		this.slideView = slideView;
	}

	public final ShowComment hitTest(float x, float y) {
		Slide slide = slideView.getSlide();
		ShowComment ret = null;
		if (slide != null) {
			List<ShowComment> commentList = slide.commentList;

			RectF bounds = new RectF();

			float zoom = slideView.zoom;
			// Searching from the end makes the last comment in the list win where bounds overlap.
			// Null is returned when no slide is shown or nothing is hit, and one RectF is reused
			// for every bounds computation.
			for (int i = commentList.size() - 1; i >= 0; --i) {
				ShowComment comment = commentList.get(i);
				CommentBounds.computeBounds(comment, bounds, zoom);
				if (bounds.contains(x, y)) {
					ret = comment;
					break;
				}
			}
		}
		return ret;
	}
}
