/*
 * Copies a slide's shapes, in the slide's own index order, into a new list, leaving hidden shapes
 * out unless they are asked for.
 */
package com.tf.thinkdroid.show;

import com.tf.drawing.IShape;
import com.tf.show.doc.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * The shapes of a slide as a list, in their drawing order.
 */
public final class ShapeListUtils {

	private ShapeListUtils() {
	}

	/**
	 * @param hidden whether hidden shapes are listed too
	 */
	public static List<IShape> getShapes(Slide slide, boolean hidden) {
		List<IShape> shapes = new ArrayList<IShape>();
		// The count is read once, before the loop starts.
		for (int i = 0, n = slide.getShapeList().getShapeCount(); i < n; i++) {
			IShape shape = slide.getShapeList().getShape(i);
			if (hidden || !shape.isHidden()) {
				shapes.add(shape);
			}
		}
		return shapes;
	}
}
