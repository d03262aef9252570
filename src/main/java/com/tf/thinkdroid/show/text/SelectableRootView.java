/*
 * A RootView whose zoom can be changed after it is built, with a call to redraw it.
 */
package com.tf.thinkdroid.show.text;

import android.content.Context;

import com.tf.drawing.IShape;
import com.tf.show.doc.text.DefaultStyledDocument;

/**
 * A shape's text that the user selects in: it follows the slide view's zoom.
 */
public class SelectableRootView extends RootView {

	public SelectableRootView(Context context, DefaultStyledDocument document, IShape shape) {
		super(context, document, shape);
	}

	public void setZoomFactor(float zoom) {
		// Changes only the zoom. hitTest keeps reading the old layout until doLayout runs again.
		this.zoomFactor = zoom;
	}

	/** Brings the selection's drawing up to date (after a zoom). */
	public void update() {
		invalidate();
	}
}
