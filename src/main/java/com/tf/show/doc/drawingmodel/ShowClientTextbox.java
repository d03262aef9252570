/*
 * Holds a shape's text document in a public field. The no-argument constructor leaves it null, and
 * ShowAutoShape.dispose disposes it and sets it back to null.
 */
package com.tf.show.doc.drawingmodel;

import com.tf.drawing.ClientTextbox;
import com.tf.show.doc.text.DefaultStyledDocument;

/**
 * The text of a shape on a slide.
 */
public class ShowClientTextbox extends ClientTextbox {
	private static final long serialVersionUID = 1L;

	public DefaultStyledDocument textDoc;

	public ShowClientTextbox() {
	}

	public ShowClientTextbox(DefaultStyledDocument textDoc) {
		this.textDoc = textDoc;
	}
}
