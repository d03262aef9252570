/*
 * Drawable that paints a rounded rectangle filled with fillColor and outlined with strokeColor;
 * both are set by the owner and are zero until then. The path is built only when bounds are set,
 * so draw shows nothing before setBounds runs. Draw fills, then strokes, then restores the paint's
 * previous color, style and width.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.tf.thinkdroid.show.common.R;

final class RoundRectBackground extends Drawable {
	private Path path = new Path();
	private Paint paint = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	private final float borderWidth = CommentDimens.resources
	.getDimension(R.dimen.show_comment_content_bg_border_width);
	private final float cornerRadius = CommentDimens.resources
	.getDimension(R.dimen.show_comment_content_bg_corner_radius);
	int strokeColor;
	int fillColor;

	@Override
	public final void draw(Canvas canvas) {
		Path p = path;
		Paint paint = this.paint;

		int prevColor = paint.getColor();
		Style prevStyle = paint.getStyle();
		float prevWidth = paint.getStrokeWidth();

		paint.setColor(fillColor);
		paint.setStyle(Style.FILL);
		canvas.drawPath(p, paint);

		paint.setColor(strokeColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawPath(p, paint);

		paint.setColor(prevColor);
		paint.setStyle(prevStyle);
		paint.setStrokeWidth(prevWidth);
	}

	@Override
	public final void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		Path p = path;
		p.reset();
		RectF rect = new RectF(copyBounds());
		// Insetting by half the border width keeps the centered stroke inside the bounds: bounds
		// from 0 to 100 with a border of 2 give a path from 1 to 99.
		rect.left += borderWidth / 2;
		rect.right -= borderWidth / 2;
		rect.top += borderWidth / 2;
		rect.bottom -= borderWidth / 2;
		p.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
	}

	/**
	 * Alpha and color filter requests leave drawing unchanged; colors come only from the two color
	 * fields.
	 */
	@Override
	public final void setAlpha(int alpha) {

	}

	@Override
	public final void setColorFilter(ColorFilter cf) {

	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
