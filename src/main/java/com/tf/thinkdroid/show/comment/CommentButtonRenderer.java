/*
 * Draws a comment marker button onto a canvas. The button is a rounded box whose bottom-right
 * corner is cut diagonally like a folded page. It is filled in the author's background color and
 * outlined either in the author's border color or in the selection color and width, with the
 * button text inside. Sizes and colors are read from CommentDimens.resources when an instance is
 * built, so that field must be set first. The path, rectangle and paint are created on first use
 * and reused, and the paint's color, style, stroke width and text size are restored before
 * returning.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.show.doc.ShowComment;
import com.tf.show.doc.ShowCommentStyle;
import com.tf.thinkdroid.show.common.R;

public final class CommentButtonRenderer {
	/** temporary variables **/
	private Path path;
	private RectF bounds;
	private Paint paint;

	private final float cornerRadius = CommentDimens.resources
			.getDimension(R.dimen.show_comment_btn_corner_radius);
	private final float foldedCornerSize = CommentDimens.resources
			.getDimension(R.dimen.show_comment_btn_folded_corner_size);
	private final float borderWidth = CommentDimens.resources
			.getDimension(R.dimen.show_comment_btn_border_width);
	private final float selectionWidth = CommentDimens.resources
			.getDimension(R.dimen.show_comment_btn_selection_width);
	private final int selectionColor = CommentDimens.resources
			.getColor(R.color.show_comment_btn_selection_color);

	private final float textSize = CommentDimens
			.getButtonTextSize();
	private final int textColor = CommentDimens.resources
			.getColor(R.color.show_comment_btn_text_color);

	public final boolean drawButton(Canvas canvas, ShowComment comment,
			RectF bounds) {
		Paint paint = this.paint;
		if (paint == null) {
			paint = this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		int prevColor = paint.getColor();
		Style prevStyle = paint.getStyle();
		float prevWidth = paint.getStrokeWidth();
		float prevTextSize = paint.getTextSize();

		ShowCommentStyle style = ShowCommentStyle.forAuthor(comment.authorId);

		/* Draw Button Base */
		Path p = path;
		if (p == null) {
			p = path = new Path();
		}
		p.reset();
		RectF b = this.bounds;
		if (b == null) {
			b = this.bounds = new RectF();
		}

		float r = cornerRadius;
		float f = foldedCornerSize;
		float l = bounds.left;
		float t = bounds.top;
		float ri = bounds.right;
		float bo = bounds.bottom;

		// Each rounded corner is an arc inscribed in an r-by-r square. The path runs clockwise
		// from the top-left corner, down the right edge to f above the bottom, diagonally to f
		// left of the right edge, then along the bottom. With right 100, bottom 50 and f 10, the
		// cut runs from (100,40) to (90,50).
		b.set(l, t, l + r, t + r);
		p.arcTo(b, 180, 90);
		p.lineTo(ri - r, t);
		b.set(ri - r, t, ri, t + r);
		p.arcTo(b, 270, 90);
		p.lineTo(ri, bo - f);
		p.lineTo(ri - f, bo);
		p.lineTo(l + r, bo);
		b.set(l, bo - r, l + r, bo);
		p.arcTo(b, 90, 90);
		p.close();

		paint.setStyle(Style.FILL);
		paint.setColor(style.backgroundColor);
		canvas.drawPath(p, paint);

		// The path is not reset here, so the stroke pass outlines the whole shape and also draws
		// the fold crease: in the example, from (90,50) up to (90,40) and across to (100,40).
		p.moveTo(bounds.right - foldedCornerSize, bounds.bottom);
		p.lineTo(bounds.right - foldedCornerSize, bounds.bottom
				- foldedCornerSize);
		p.lineTo(bounds.right, bounds.bottom - foldedCornerSize);

		if (comment.isSelected) {
			paint.setStyle(Style.STROKE);
			paint.setColor(selectionColor);
			paint.setStrokeWidth(selectionWidth);
		} else {
			paint.setStyle(Style.STROKE);
			paint.setColor(style.borderColor);
			paint.setStrokeWidth(borderWidth);
		}
		canvas.drawPath(p, paint);

		/* Draw Text */
		paint.setStyle(Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);

		String text = comment.getButtonText();
		Paint textPaint = CommentBounds.getTextPaint();
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		float padding = CommentDimens
				.getButtonPadding();
		float x = bounds.left + padding;
		// Text bounds are measured from the baseline, so their top is negative. With a button top
		// of 0, padding 4 and a bounds top of -12, the baseline lands at 16, which puts the glyph
		// tops on the padding line.
		float y = bounds.top + padding + Math.abs(textBounds.top);

		PointF vPoint = new PointF();
		vPoint.set(x, y);
		canvas.drawText(text, vPoint.x, vPoint.y, paint);

		paint.setColor(prevColor);
		paint.setStyle(prevStyle);
		paint.setStrokeWidth(prevWidth);
		paint.setTextSize(prevTextSize);

		return true;
	}
}
