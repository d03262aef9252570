/*
 * Records a drag on the current page as two points in page coordinates and tells the listener when
 * a drag ends away from where it began. Each draw maps both points back to the screen and paints
 * the shape between them. Touch handling sets the inherited mode to 3 on down and 4 on up or
 * cancel. The view reads the result through getRect, which orders a rectangle's or oval's corners
 * but keeps a line's signed extent.
 */
package com.tf.thinkdroid.pdf.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.tf.thinkdroid.pdf.render.IntRect;

/**
 * Draws a shape by dragging (kind 2): 0 a rectangle, 1 an oval, 2 a line, 3 an arrow, in the
 * given line width and colours, from the touch down to the touch up in page coordinates; the
 * listener is told when the drag ends, and the view reads the rectangle.
 */
public final class ShapeTool extends ToolBase {
	public interface OnShapeCompleteListener {
		void onShapeComplete();
	}

	private final int shape;
	private final float thickness;
	private final int color;
	private final int fillColor;
	private final OnShapeCompleteListener listener;
	private Point start;
	private Point end;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	ShapeTool(RenderView view, int shape, float thickness, int color, int fillColor, OnShapeCompleteListener listener) {
		super(view);
		this.shape = shape;
		this.thickness = thickness;
		this.color = color;
		this.fillColor = fillColor;
		this.listener = listener;
	}

	@Override
	public int getKind() {
		return 2;
	}

	@Override
	public boolean allowsTextSelection() {
		return false;
	}

	@Override
	public boolean allowsScroll() {
		return false;
	}

	/** The dragged rectangle in page coordinates; a line keeps its direction in its sign. */
	IntRect getRect() {
		if (start == null || end == null) {
			// Before any touch down there is no drag, so this is an empty rectangle.
			return new IntRect();
		}
		if (shape >= 2) {
			// For a line or arrow (shape 2 or 3), width and height may be negative. Start 50,40
			// and end 10,60 give 50,40,-40,20, so the direction from start to end is kept.
			return new IntRect(start.x, start.y, end.x - start.x, end.y - start.y);
		}
		// A rectangle or oval is normalised: the same points give 10,40,40,20, whichever way the
		// drag went.
		return new IntRect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x),
				Math.abs(end.y - start.y));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A multi-touch event is not consumed.
		if (isMultiTouch(e)) {
			return false;
		}
		// Each event is mapped onto the page currently in view.
		Point p = view.getPointForEvent(view.getRenderState().currentPage, e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start = p;
			end = p;
			mode = 3;
			break;
		case MotionEvent.ACTION_MOVE:
			end = p;
			view.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			end = p;
			// A tap with no movement, where start equals end, completes no shape.
			if (start != null && (start.x != end.x || start.y != end.y) && listener != null) {
				listener.onShapeComplete();
			}
			mode = 4;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = 4;
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (start == null || end == null) {
			return;
		}
		int page = view.getRenderState().currentPage;
		// Zero-sized rectangles map just the two points to the screen; their left and top are the
		// mapped points.
		Rect a = view.getScreenRect(page, new IntRect(start.x, start.y, 0, 0));
		Rect b = view.getScreenRect(page, new IntRect(end.x, end.y, 0, 0));
		// The box is ordered so that the direction of the drag doesn't matter for a rectangle or
		// oval.
		RectF box = new RectF(Math.min(a.left, b.left), Math.min(a.top, b.top), Math.max(a.left, b.left), Math.max(a.top, b.top));
		// Keeps the stroke at least 1 wide.
		paint.setStrokeWidth(Math.max(1, thickness));
		// Only a rectangle or oval is filled, and only for a non-zero fill colour. The fill is
		// drawn before the stroke, so the outline sits on top.
		if (fillColor != 0 && shape < 2) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			if (shape == 0) {
				canvas.drawRect(box, paint);
			} else {
				canvas.drawOval(box, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		if (shape == 0) {
			canvas.drawRect(box, paint);
		} else if (shape == 1) {
			canvas.drawOval(box, paint);
		} else {
			canvas.drawLine(a.left, a.top, b.left, b.top, paint);
			if (shape == 3) {
				// The arrow head is two strokes back from the end point, at the line's angle plus
				// or minus 0.5 radians. Their length is max(10, 4 × thickness), so thickness 3
				// gives 12.
				double angle = Math.atan2(b.top - a.top, b.left - a.left);
				float size = Math.max(10, thickness * 4);
				for (double side : new double[] { -0.5, 0.5 }) {
					canvas.drawLine(b.left, b.top, (float) (b.left - size * Math.cos(angle + side)),
							(float) (b.top - size * Math.sin(angle + side)), paint);
				}
			}
		}
	}
}
