package com.tf.show.doc.drawingmodel;

/**
 * A sound or movie on a slide, shown by its picture.
 */
public class ShowMediaShape extends ShowAutoShape {
	private static final long serialVersionUID = 1L;
}
