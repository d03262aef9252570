package com.tf.show.doc.drawingmodel;

import com.tf.drawing.AutoShape;

/**
 * A shape on a slide: an AutoShape that can let its text go when its slide is unloaded.
 */
public class ShowAutoShape extends AutoShape {
	private static final long serialVersionUID = 1L;

	/**
	 * Lets go of the shape's text document.
	 */
	public void dispose() {
		if (getClientTextbox() instanceof ShowClientTextbox) {
			ShowClientTextbox textbox = (ShowClientTextbox) getClientTextbox();
			if (textbox.textDoc != null) {
				textbox.textDoc.dispose();
				textbox.textDoc = null;
			}
		}
	}
}
