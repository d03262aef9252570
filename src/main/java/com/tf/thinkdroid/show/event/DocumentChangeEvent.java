/*
 * An immutable value handed to DocumentChangeListener.onDocumentChanged, carrying a kind and a
 * slide, plus an optional nested shape change or comment change.
 */
package com.tf.thinkdroid.show.event;

import com.tf.drawing.IShape;
import com.tf.show.doc.Slide;

/**
 * A change of the document: its kind ({@link #_nType}: 1 and 2 a slide's contents, 4 and 5 its
 * look, 6 a slide to show again, 9 a shape, 11 a comment), the slide, and the shape or comment
 * change it comes with.
 */
public class DocumentChangeEvent {

	/** A change of a shape: its kind (8 a selection, which draws nothing new) and the shape. */
	public static final class ShapeChange {
		public final int type;
		public final IShape shape;

		public ShapeChange(int type, IShape shape) {
			this.type = type;
			this.shape = shape;
		}
	}

	public final Object source;
	public final int _nType;
	public final Slide _slide;
	/**
	 * The constructor checks nothing, so either nested change may be null; readers must test them
	 * before use.
	 */
	public final ShapeChange _shapeChangeEvent;
	public final CommentChangeEvent _commentChangeEvent;

	public DocumentChangeEvent(Object source, int type, Slide slide, ShapeChange shapeChange,
			CommentChangeEvent commentChange) {
		this.source = source;
		this._nType = type;
		this._slide = slide;
		this._shapeChangeEvent = shapeChange;
		this._commentChangeEvent = commentChange;
	}
}
