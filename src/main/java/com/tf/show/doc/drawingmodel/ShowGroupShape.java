/*
 * Adds to a group shape one public fill, null until set, for children that take the group's fill.
 */
package com.tf.show.doc.drawingmodel;

import com.tf.drawing.FillFormat;
import com.tf.drawing.GroupShape;

/**
 * A group of shapes on a slide, with the fill its children take when they fill with the group's
 * (grpFill).
 */
public class ShowGroupShape extends GroupShape {
	private static final long serialVersionUID = 1L;

	public FillFormat fillFormat;
}
