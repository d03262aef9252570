/*
 * Computes the on-screen rectangle of a comment's button. The comment's twip anchor is scaled by
 * the zoom and converted to pixels to give the top-left corner. The size comes from the measured
 * label text plus padding on every side, and the text size is not zoomed. One lazily created Paint
 * is shared by all calls.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.show.doc.ShowComment;
import com.tf.thinkdroid.show.ShowUtils;

import java.awt.Point;

public final class CommentBounds {
	private static Paint textPaint;

	/**
	 * Returns dest filled in, or a new rect when dest is null. For example, with a label width of
	 * 40 and padding 5, right = left + 50.
	 */
	public static RectF computeBounds(ShowComment comment, RectF dest, float zoom) {
		Point anchor = comment.anchor;
		// A comment without an anchor is placed at the slide origin (0,0).
		if (anchor == null) {
			anchor = new Point();
		}

		final String textContent = comment.getLabel();
		Paint textPaint = getTextPaint();
		Rect rect = new Rect();
		// getTextBounds gives the tight ink height used for the bottom edge, while measureText
		// below gives the advance width used for the right edge.
		textPaint.getTextBounds(textContent, 0, textContent.length(), rect);

		float textWidth = textPaint.measureText(textContent);
		float padding = CommentDimens.getButtonPadding();

		// zooming
		float left = ShowUtils.twipsToPixels((float) (anchor.x * (double) zoom));
		float top = ShowUtils.twipsToPixels((float) (anchor.y * (double) zoom));
		float right = left + textWidth + (padding * 2);
		// don't zoom height
		float bottom = top + rect.height() + (padding * 2);

		if (dest == null) {
			dest = new RectF();
		}

		dest.set(left, top, right, bottom);

		return dest;
	}

	/**
	 * Created on the first call with the button text size from CommentDimens; later calls return
	 * the same instance.
	 */
	static Paint getTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(CommentDimens.getButtonTextSize());
		}
		return  textPaint;
	}
}
