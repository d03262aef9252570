/*
 * Extends a shape's client data with its placeholder and hyperlink; clone copies the placeholder
 * so that each copy can change its own.
 */
package com.tf.show.doc.drawingmodel;

import com.tf.drawing.ClientData;

/**
 * What a shape on a slide carries besides its drawing: its placeholder and its hyperlink.
 */
public class ShowClientData extends ClientData {
	private static final long serialVersionUID = 1L;

	/** the placeholder the shape is; null for a shape of its own */
	public PlaceholderProperty phProp;

	/** the hyperlink followed on a click, as an index into the document's external objects */
	public Integer hlinkClickID;

	@Override
	public Object clone() {
		ShowClientData c = (ShowClientData) super.clone();
		// hlinkClickID is an immutable Integer, so the shallow copy can share it without either
		// copy changing the other.
		if (phProp != null) {
			c.phProp = phProp.clone();
		}
		return c;
	}
}
