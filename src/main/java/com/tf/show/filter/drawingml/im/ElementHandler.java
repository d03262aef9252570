/*
 * Base class for the per-element handlers. The DrawingMLSaxHandler calls start with the element's
 * attributes and end when the element closes. Handlers pass values to one another through the
 * StyleData that handler owns, and they read the element's ancestry and the current shape from its
 * filterContext.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.IShape;

import org.xml.sax.Attributes;

/**
 * A handler of one DrawingML element, registered by its local name in the DrawingMLSaxHandler.
 * It reads the element's attributes at start and hands what its children left in the StyleData
 * on at end.
 */
abstract class ElementHandler {

	/** the outer shadow's defaults (DrawingML's) */
	protected static final Float defaultScale = Float.valueOf(1f);
	protected static final Double defaultSkew = Double.valueOf(0);
	protected static final Long defaultDistance = Long.valueOf(0);
	protected static final Double defaultDirection = Double.valueOf(0);

	/**
	 * Supplies the StyleData and filterContext that the getters below read.
	 */
	protected final DrawingMLSaxHandler saxHandler;

	/** the local names of the children the element takes */
	protected final String[] childTags;

	protected ElementHandler(DrawingMLSaxHandler saxHandler, String[] childTags) {
		this.saxHandler = saxHandler;
		this.childTags = childTags;
	}

	/**
	 * No-op by default, so a handler with nothing to read at start need not override it.
	 */
	public void start(String tagName, Attributes attributes) {
	}

	public void end(String tagName) {
	}

	protected final StyleData getStyleData() {
		return saxHandler.styleData;
	}

	/**
	 * @return the local name of the element holding this one
	 */
	protected final String getParentTag() {
		String tag = saxHandler.filterContext.getParentTag();
		// A missing parent becomes the empty string, so callers can call equals on the result
		// without a null check.
		return tag == null ? "" : tag;
	}

	/**
	 * @return the local name of the element n levels above this one (1 the parent)
	 */
	protected final String getAncestorTag(int n) {
		String tag = saxHandler.filterContext.getAncestorTag(n);
		return tag == null ? "" : tag;
	}

	/**
	 * @return the shape being read
	 */
	protected final IShape getShape() {
		return saxHandler.filterContext.getShape();
	}

	/**
	 * @return the boolean of an XML schema value ("1", "true"); null for none
	 */
	protected static Boolean parseBoolean(String value) {
		if (value == null) {
			return null;
		}
		// "1", "true" and "TRUE" give true; any other text, such as "0" or "false", gives false.
		return Boolean.valueOf(value.equals("1") || value.equalsIgnoreCase("true"));
	}
}
