/*
 * Reads the placeholder property that a shape keeps in its ShowClientData and answers questions
 * about it: whether a shape is a placeholder, its type and index, and which shapes on a slide
 * match a type or another placeholder. Only the slide's top-level shape list is searched; shapes
 * inside groups are not visited.
 */
package com.tf.show.util;

import com.tf.drawing.ClientData;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.PlaceholderProperty;
import com.tf.show.doc.drawingmodel.ShowClientData;

/**
 * Finds a slide's placeholders, by the type their placeholder property holds.
 */
public final class PlaceholderUtil {

	/**
	 * Type codes as compared with PlaceholderProperty.type; getPlaceholderType answers -1 for
	 * shapes that are not placeholders, so -1 never collides with these.
	 */
	public static final int TITLE = 1;
	public static final int BODY = 2;
	public static final int DATE = 3;
	public static final int SLIDE_NUMBER = 4;
	public static final int FOOTER = 5;
	public static final int HEADER = 6;
	public static final int CENTER_TITLE = 7;
	public static final int SUBTITLE = 8;
	public static final int OBJECT = 9;
	public static final int CHART = 10;
	public static final int TABLE = 11;
	public static final int CLIP_ART = 12;
	public static final int DIAGRAM = 13;
	public static final int MEDIA = 14;
	public static final int SLIDE_IMAGE = 15;
	public static final int PICTURE = 16;

	private PlaceholderUtil() {
	}

	/**
	 * @return the shape's placeholder property; null when it is no placeholder
	 */
	public static PlaceholderProperty getPlaceholderProperty(IShape shape) {
		// A null shape, or client data of another kind, gives null, so every method below treats
		// it as no placeholder.
		ClientData data = shape == null ? null : shape.getClientData();
		return data instanceof ShowClientData ? ((ShowClientData) data).phProp : null;
	}

	public static boolean isPlaceholder(IShape shape) {
		return getPlaceholderProperty(shape) != null;
	}

	/**
	 * @return the slide's first placeholder of the type; null when it has none
	 */
	public static IShape findPlaceholder(Slide slide, int type) {
		for (int i = 0; i < slide.getShapeList().getShapeCount(); i++) {
			IShape shape = slide.getShapeList().getShapeAt(i);
			PlaceholderProperty ph = getPlaceholderProperty(shape);
			if (ph != null && ph.type == type) {
				return shape;
			}
		}
		return null;
	}

	/**
	 * @return the placeholder type of the shape; -1 when it is no placeholder
	 */
	public static int getPlaceholderType(IShape shape) {
		PlaceholderProperty ph = getPlaceholderProperty(shape);
		return ph == null ? -1 : ph.type;
	}

	/**
	 * @return the placeholder index of the shape; -1 when it is no placeholder
	 */
	public static int getPlaceholderIndex(IShape shape) {
		PlaceholderProperty ph = getPlaceholderProperty(shape);
		return ph == null ? -1 : ph.idx;
	}

	public static void setPlaceholderIndex(IShape shape, int idx) {
		PlaceholderProperty ph = getPlaceholderProperty(shape);
		if (ph != null) {
			// The index is stored as a short, so values outside its range wrap, e.g. 40000 becomes
			// -25536.
			ph.idx = (short) idx;
		}
	}

	/**
	 * @return 1 for the placeholders each slide keeps its own (date, footer, slide number,
	 *         header), 0 for the others
	 */
	public static int getPlaceholderCategory(int type) {
		// For example FOOTER (5) gives 1 and TITLE (1) gives 0; any unknown type also gives 0.
		return type == DATE || type == FOOTER || type == SLIDE_NUMBER || type == HEADER ? 1 : 0;
	}

	public static boolean isFooterPlaceholder(IShape shape) {
		return isPlaceholder(shape) && getPlaceholderCategory(getPlaceholderType(shape)) == 1;
	}

	/**
	 * @return all placeholders of the type on the slide
	 */
	public static DrawingObject findPlaceholdersByType(Slide slide, int type) {
		// Shapes are collected in slide order; with no match the range comes back empty, never
		// null.
		ShapeRange found = new ShapeRange();
		for (int i = 0; i < slide.getShapeList().getShapeCount(); i++) {
			IShape shape = slide.getShapeList().getShapeAt(i);
			if (getPlaceholderType(shape) == type) {
				found.add(shape);
			}
		}
		return found;
	}

	/**
	 * @return the placeholder of the slide that the shape's placeholder follows: the one of the
	 *         same index, else the first of the same type (a title matches a centred title, a body
	 *         an object); null when none
	 */
	public static IShape findMatchingPlaceholder(Slide slide, IShape shape) {
		PlaceholderProperty ph = getPlaceholderProperty(shape);
		if (ph == null || slide == null) {
			return null;
		}
		IShape byType = null;
		for (int i = 0; i < slide.getShapeList().getShapeCount(); i++) {
			IShape other = slide.getShapeList().getShapeAt(i);
			PlaceholderProperty o = getPlaceholderProperty(other);
			if (o == null) {
				continue;
			}
			// Only a positive index can match, so placeholders with index 0 or -1 fall through to
			// type matching; an index match wins at once, even when a type match was seen earlier.
			if (ph.idx > 0 && o.idx == ph.idx) {
				return other;
			}
			// Only the first shape of the same kind is remembered, e.g. for an OBJECT with index 3
			// on a slide holding a title (index 0) and a body (index 1) but no index 3, the body
			// is returned.
			if (byType == null && sameKind(o.type, ph.type)) {
				byType = other;
			}
		}
		return byType;
	}

	private static boolean sameKind(int a, int b) {
		return kind(a) == kind(b);
	}

	/**
	 * SUBTITLE also folds into BODY; every other type stands as its own kind.
	 */
	private static int kind(int type) {
		switch (type) {
		case CENTER_TITLE:
			return TITLE;
		case OBJECT:
		case SUBTITLE:
			return BODY;
		default:
			return type;
		}
	}
}
