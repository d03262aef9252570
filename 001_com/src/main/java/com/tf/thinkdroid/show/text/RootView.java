package com.tf.thinkdroid.show.text;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.tf.drawing.IShape;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Navigable;
import com.tf.thinkdroid.show.ShapeBoundsHelper;

import java.awt.geom.Rectangle2D;

/**
 * The text of a shape, as the viewer's text actions see it: the shape's text document, the text
 * selected in it, and the shape's place on the slide view (at its zoom).
 */
public class RootView extends View {

	protected final DefaultStyledDocument document;
	protected final IShape shape;
	private final Selection selection;
	protected float zoomFactor = 1f;

	public RootView(Context context, DefaultStyledDocument document, IShape shape) {
		super(context);
		this.document = document;
		this.shape = shape;
		this.selection = new Selection(new TextRange(0, 0));
	}

	public final DefaultStyledDocument getDocument() {
		return document;
	}

	public final IShape getShape() {
		return shape;
	}

	public final Selection getSelection() {
		return selection;
	}

	/**
	 * @return the bounds of the caret at an offset in the slide view: the shape's text area, a
	 *         line's height, at the side of the text the offset lies on
	 */
	public Rectangle2D.Float getRangeBounds(int offset, Navigable.Direction direction, int side) {
		RectF r = new RectF();
		ShapeBoundsHelper.fillBounds(shape, r, zoomFactor);
		int length = Math.max(1, document.getLength());
		float x = r.left + r.width() * Math.min(offset, length) / length;
		return new Rectangle2D.Float(x, r.top, 1, Math.min(r.height(), 24 * zoomFactor));
	}

	/**
	 * @param mode 0 left, 1 right, 2 up, 3 down (a paragraph before or after)
	 * @return the range moved a step from a range
	 */
	public TextRange navigate(int mode, TextRange range, TextRange anchor) {
		int length = document.getLength();
		int offset;
		switch (mode) {
		case 0:
			offset = Math.max(0, range.endOffset - 1);
			break;
		case 1:
			offset = Math.min(length, range.endOffset + 1);
			break;
		case 2:
			offset = document.getParagraphElement_2(range.endOffset).getStartOffset();
			offset = offset > 0 ? document.getParagraphElement_2(offset - 1).getStartOffset() : 0;
			break;
		default:
			offset = Math.min(length, document.getParagraphElement_2(range.endOffset).getEndOffset());
			break;
		}
		return new TextRange(offset, offset);
	}

	/** Scrolls the slide so that a range is in view. */
	public void scrollToRange(TextRange range) {
		Rectangle2D.Float r = getRangeBounds(range.endOffset, range.endDirection, range.endSide);
		requestRectangleOnScreen(new android.graphics.Rect((int) r.x, (int) r.y, (int) (r.x + r.width),
			(int) (r.y + r.height)));
	}
}
