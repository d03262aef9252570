/*
 * Stores a stroke's points in order and draws them as one path with round caps and joins. The
 * stroke can be remapped to a new stage size by transforming every point in place.
 */
package com.tf.thinkdroid.show.notepad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke drawn with the pen over a slide of the slide show: its points, in the stage's pixels,
 * and its paint.
 */
public final class PenShape {

	public final List<PointF> points = new ArrayList<PointF>();
	public final Paint paint;

	public PenShape(int color, float width) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(width);
	}

	public void addPoint(float x, float y) {
		points.add(new PointF(x, y));
	}

	public void draw(Canvas canvas) {
		if (points.isEmpty()) {
			return;
		}
		Path path = new Path();
		PointF first = points.get(0);
		path.moveTo(first.x, first.y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		// A lone point gives a path with no segment, so a 0.1 px segment is added to let the round
		// cap paint a dot.
		if (points.size() == 1) {
			path.lineTo(first.x + 0.1f, first.y);
		}
		canvas.drawPath(path, paint);
	}

	/** Maps the stroke from one stage size to another (the screen turned). */
	public void rescale(RectF from, RectF to) {
		Matrix m = new Matrix();
		// FILL scales x and y separately, so strokes stretch with the stage. For example, going
		// from 800×480 to 480×800 moves the point (400, 240) to (240, 400).
		m.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
		// One buffer is reused for every point, and each PointF is overwritten in place.
		float[] xy = new float[2];
		for (PointF p : points) {
			xy[0] = p.x;
			xy[1] = p.y;
			m.mapPoints(xy);
			p.set(xy[0], xy[1]);
		}
	}
}
