/*
 * Converts a shape's slide bounds, read in twips, into a pixel rectangle at a given zoom by
 * scaling every edge with one factor. The second overload then grows that rectangle by a slack on
 * each side.
 */
package com.tf.thinkdroid.show;

import android.content.Context;
import android.graphics.RectF;

import com.tf.drawing.IShape;
import com.tf.show.util.ShowUtils2;

import java.awt.Rectangle;

/**
 * A shape's bounds on a slide view: its bounds on the slide (twips) in pixels at the view's
 * zoom, optionally widened as a touch's slack.
 */
public final class ShapeBoundsHelper {

	private ShapeBoundsHelper() {
	}

	/** Sets a rectangle to a shape's bounds at a zoom. */
	public static void fillBounds(IShape shape, RectF bounds, float zoom) {
		Rectangle r = ShowUtils2.getBoundsRectangle(shape);
		// Pixels per twip at this zoom, applied to both corners. For example, a shape at x 1440
		// and width 720 gets the edges 1440k and 2160k.
		float k = ShowUtils.twipsToPixels(1) * zoom;
		bounds.set(r.x * k, r.y * k, (r.x + r.width) * k, (r.y + r.height) * k);
	}

	/** Sets a rectangle to a shape's bounds at a zoom, widened by dx and dy on each side. */
	public static void fillBounds(Context context, IShape shape, RectF bounds, float zoom, int dx, int dy) {
		fillBounds(shape, bounds, zoom);
		expandRect(bounds, dx, dy);
	}

	/**
	 * A negative inset grows each side, so dx 10 widens the rectangle by 20 in all.
	 */
	public static void expandRect(RectF bounds, int dx, int dy) {
		bounds.inset(-dx, -dy);
	}
}
