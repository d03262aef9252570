/*
 * A transient tool for a single annotation that was tapped or just created. It draws a dashed
 * frame around the annotation's screen rectangle and sets mode 3 on a press or tap, leaving all
 * other handling to the view. hasPendingChanges reports a created annotation always, and an
 * existing one only when it needs regenerating.
 */
package com.tf.thinkdroid.pdf.app;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tf.thinkdroid.pdf.acroform.Annotation2;

/**
 * Works on one annotation that was tapped or just made (kind 4): it frames the annotation on the
 * page while the view shows the annotation's context menu.
 */
public final class AnnotationEditTool extends ToolBase {
	final Annotation2 annotation;
	private final boolean created;
	private final Paint paint = new Paint();

	AnnotationEditTool(RenderView view, Annotation2 annotation, boolean created) {
		super(view);
		this.annotation = annotation;
		this.created = created;
		// A 2-pixel stroke, dashed 6 on and 4 off, so the frame is drawn as an outline only.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF1E88E5);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
	}

	@Override
	public int getKind() {
		return 4;
	}

	@Override
	public boolean isPanning() {
		return true;
	}

	@Override
	public boolean isTransient() {
		return true;
	}

	@Override
	public boolean hasPendingChanges() {
		return created || annotation.needsRegen();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returns false so the event is not consumed and the view keeps handling it; only a press
		// sets mode 3.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mode = 3;
		}
		return false;
	}

	@Override
	public void onTap(MotionEvent e) {
		mode = 3;
		view.invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = view.getAnnotScreenRect(annotation.getPage(), annotation.getBounds());
		// Grows the rectangle by 4 pixels on each side, so the frame sits outside the annotation
		// rather than on its edge.
		r.inset(-4, -4);
		canvas.drawRect(r, paint);
	}
}
