/*
 * Holds a graphics state's current path in user space, together with the point and shape
 * bookkeeping that GraphicsState updates; getDeviceBounds measures the path in device space.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.tf.thinkdroid.pdf.render.IntRect;

/**
 * The current path of a graphics state, in user space, with what GraphicsState tracks of it
 * (whether it is still an axis-aligned rectangle, its start and current points).
 */
final class PathBuilder {
	final Path path = new Path();
	int pointCount;
	boolean pendingMove;
	float currentX;
	float currentY;
	float startX;
	float startY;
	boolean isRectangle = true;
	boolean lastVertical;
	boolean hasSubpath;
	boolean firstSegment = true;
	int subpathCount;

	/** The path's bounds in device space through the given matrix, widened by pad on each side. */
	IntRect getDeviceBounds(float[] m, float pad) {
		RectF r = new RectF();
		// Works on a copy so the user-space path is not transformed.
		Path p = new Path(path);
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { m[0], m[2], m[4], m[1], m[3], m[5], 0, 0, 1 });
		p.transform(matrix);
		p.computeBounds(r, true);
		int left = (int) Math.floor(r.left - pad);
		int top = (int) Math.floor(r.top - pad);
		// Returns left, top, width and height: edges 10.2 and 20.7 with pad 1 give left 9 and
		// width 13.
		return new IntRect(left, top, (int) Math.ceil(r.right + pad) - left, (int) Math.ceil(r.bottom + pad) - top);
	}
}
