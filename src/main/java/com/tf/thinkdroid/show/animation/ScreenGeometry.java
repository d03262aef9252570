/*
 * Maps between a slide and a view that shows it fitted and centred. getScale and getOffset give
 * that fit; findShapeAt hit-tests the slide's shapes, converting their twip bounds to pixels and
 * scaling them. findShapeAt takes a point already relative to the slide's corner, so the offset
 * must be taken off a view point first.
 */
package com.tf.thinkdroid.show.animation;

import android.graphics.Point;
import android.view.View;

import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShape;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Where the slide stands on a slide show's screen: the slide show view fits the slide into the
 * screen keeping its aspect ratio and centres it, so a view over the same screen finds the slide's
 * shapes at their pixel bounds times the scale, plus the offset.
 */
final class ScreenGeometry {

	private ScreenGeometry() {
	}

	/** @return the scale at which the slide (in pixels at zoom 1) fits into the view */
	static float getScale(ShowActivity activity, View view) {
		Dimension slide = activity.getDocumentState().getSession().accessor.getSlideSize(1f);
		// An empty slide size or a view not yet laid out gives scale 1.
		if (slide.width <= 0 || slide.height <= 0 || view.getWidth() == 0 || view.getHeight() == 0) {
			return 1;
		}
		// Example: a 960 x 540 slide in a 1280 x 800 view gives min(1.333, 1.481) = 1.333, so the
		// width fills.
		return Math.min((float) view.getWidth() / slide.width, (float) view.getHeight() / slide.height);
	}

	/** @return the top-left corner of the slide fitted at a scale in the view */
	static Point getOffset(ShowActivity activity, float scale, View view) {
		Dimension slide = activity.getDocumentState().getSession().accessor.getSlideSize(1f);
		float marginX = view.getWidth() - slide.width * scale;
		float marginY = view.getHeight() - slide.height * scale;
		// Continuing the example, the horizontal margin is 0 and the vertical one 800 - 720 = 80,
		// giving (0, 40); a negative margin clamps to 0.
		return new Point(marginX > 0 ? (int) (marginX / 2) : 0, marginY > 0 ? (int) (marginY / 2) : 0);
	}

	/**
	 * @param x the point's place from the slide's left edge, in pixels at the scale
	 * @param y the point's place from the slide's top edge, in pixels at the scale
	 * @return the topmost shape of the slide under the point, null for none
	 */
	static IShape findShapeAt(ShowActivity activity, Slide slide, float scale, int x, int y) {
		if (slide == null) {
			return null;
		}
		DrawingObject shapes = slide.getShapeList();
		// From last to first, so the shape highest in the list is found before those under it.
		for (int i = shapes.getShapeCount() - 1; i >= 0; i--) {
			IShape shape = shapes.getShape(i);
			// Shapes with no bounds cannot be hit and are skipped.
			if (shape.getBounds() == null) {
				continue;
			}
			Rectangle r = shape.getBounds().getRect(shape);
			float left = ShowUtils.twipsToPixels(r.x) * scale;
			float top = ShowUtils.twipsToPixels(r.y) * scale;
			// The edges count as inside, so a point on a shape's border hits it.
			if (x >= left && y >= top && x <= left + ShowUtils.twipsToPixels(r.width) * scale
					&& y <= top + ShowUtils.twipsToPixels(r.height) * scale) {
				return shape;
			}
		}
		return null;
	}
}
