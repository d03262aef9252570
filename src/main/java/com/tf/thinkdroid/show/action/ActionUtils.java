/*
 * Supplies slide-show actions with a shape's id and with the text's start offset inside its text
 * bounds.
 */
package com.tf.thinkdroid.show.action;

import com.tf.drawing.IShape;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.text.RootView;

import java.awt.Insets;

/**
 * What the slide show's actions ask of a shape: its id, and where its laid-out text starts in its
 * text bounds.
 */
public final class ActionUtils {

	private ActionUtils() {
	}

	/** @return the shape's id */
	public static Integer getShapeId(IShape shape) {
		// The cast keeps only the low 32 bits of the long id.
		return Integer.valueOf((int) shape.getShapeID());
	}

	/**
	 * @param insets the text's insets, in master units (576 an inch)
	 * @param verticalAlign 0 top, 1 middle, 2 bottom
	 * @param textWidth the width of the text bounds, in pixels at zoom 1
	 * @param textHeight the height of the text bounds, in pixels at zoom 1
	 * @param rotation the text's rotation (the slide show's text is laid out unrotated)
	 * @return where the laid-out text starts from the text bounds' corner, x and y, in pixels at
	 *         zoom 1: inside the insets, moved down as far as the vertical alignment asks
	 */
	public static float[] getTextOffset(RootView rootView, Insets insets, int verticalAlign, float textWidth,
			float textHeight, int rotation) {
		// For example, at 240 dpi a unit is 240/576 of a pixel, so a top inset of 72 gives 30.
		float pixelsPerUnit = ActivityReleaser.dpi / 576f;
		float y = insets.top * pixelsPerUnit;
		// The space left below the laid-out text. For example, with bounds 100 high and a layout
		// 60 high, middle alignment adds 20 and bottom alignment adds 40.
		float extra = textHeight - rootView.getLayoutHeight();
		if (verticalAlign == 1) {
			y += extra / 2;
		} else if (verticalAlign == 2) {
			y += extra;
		}
		return new float[] { insets.left * pixelsPerUnit, y };
	}
}
