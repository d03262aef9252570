/*
 * Collects touch points into strokes and draws them over the page. A down event starts a stroke,
 * moves add points once the finger has passed the touch slop, and the up event hands the whole
 * tool to the view. Points are stored in page coordinates and mapped back to the screen on every
 * draw, so strokes follow zoom and scroll.
 */
package com.tf.thinkdroid.pdf.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.util.Vector;

/**
 * The freehand pen: each touch draws a stroke, kept in page coordinates until the view turns the
 * strokes into a drawing annotation (kind 3).
 */
public final class PenTool extends ToolBase {
	final Vector<Vector<PdfPoint>> strokes = new Vector<Vector<PdfPoint>>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The last accepted screen position, which the slop is measured against.
	 */
	private float lastX;
	private float lastY;

	PenTool(RenderView view) {
		super(view);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public int getKind() {
		return 3;
	}

	@Override
	public boolean allowsTextSelection() {
		return false;
	}

	@Override
	public boolean allowsScroll() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Events with more than one finger are not taken, and the method returns false.
		if (isMultiTouch(e)) {
			return false;
		}
		int page = view.getRenderState().currentPage;
		Point p = view.getPointForEvent(page, e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Vector<PdfPoint> stroke = new Vector<PdfPoint>();
			stroke.addElement(new PdfPoint(p.x, p.y));
			strokes.addElement(stroke);
			lastX = e.getX();
			lastY = e.getY();
			mode = 3;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until a down event has started a stroke.
			if (!strokes.isEmpty() && isBeyondSlop(lastX, lastY, e.getX(), e.getY())) {
				strokes.lastElement().addElement(new PdfPoint(p.x, p.y));
				lastX = e.getX();
				lastY = e.getY();
				view.invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			view.onDrawingPath(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = 4;
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(view.getFreehandColor());
		// The stroke is a quarter of the freehand width, at least 1: a width of 10 draws 2, and a
		// width of 3 draws 1.
		paint.setStrokeWidth(Math.max(1, view.getFreehandWidth() / 4));
		int page = view.getRenderState().currentPage;
		for (Vector<PdfPoint> stroke : strokes) {
			Path path = new Path();
			for (int i = 0; i < stroke.size(); i++) {
				PdfPoint p = stroke.elementAt(i);
				// A zero-sized rectangle maps one page point to the screen; its left and top are
				// that point.
				Rect r = view.getScreenRect(page, new IntRect(p.x, p.y, 0, 0));
				if (i == 0) {
					path.moveTo(r.left, r.top);
				} else {
					path.lineTo(r.left, r.top);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
