package com.tf.thinkdroid.show.text;

import android.content.Context;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.tf.drawing.IShape;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Element2;
import com.tf.show.doc.text.Navigable;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.ShapeBoundsHelper;

import java.awt.geom.Rectangle2D;

/**
 * The text of a shape, as the viewer's text actions see it: the shape's text document, the text
 * selected in it, and the shape's place on the slide view (at its zoom).
 */
public class RootView extends View {

	protected DefaultStyledDocument document;
	protected final IShape shape;
	private final Selection selection;
	protected float zoomFactor = 1f;
	/** the width the text is laid out in (setDocument), in pixels at zoom 1 */
	private float layoutWidth;
	/** the text laid out (doLayout), which hitTest reads */
	private StaticLayout layout;

	/** A place in the text: the offset of the character there. */
	public static final class Hit {
		public final int offset;

		Hit(int offset) {
			this.offset = offset;
		}
	}

	/** A view of a text that no shape holds yet: setDocument gives it one. */
	public RootView(Context context) {
		this(context, null, null);
	}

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

	/** Takes a text to lay out in a width and height (pixels at zoom 1) at a zoom. */
	public void setDocument(DefaultStyledDocument document, float width, float height, float zoom) {
		this.document = document;
		this.layoutWidth = width;
		this.zoomFactor = zoom;
		this.layout = null;
	}

	/** Lays the text out in its width, each run in its size (18 points where it has none). */
	public void doLayout() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		Element2 root = document.getDefaultRootElement_2();
		for (int p = 0; p < root.getElementCount(); p++) {
			Element2 paragraph = root.getElement(p);
			for (int r = 0; r < paragraph.getElementCount(); r++) {
				Element2 run = paragraph.getElement(r);
				int end = Math.min(run.getEndOffset(), document.getLength());
				if (end <= run.getStartOffset()) {
					continue;
				}
				try {
					int from = text.length();
					text.append(document.getText(run.getStartOffset(), end - run.getStartOffset()).replace('\u000b', '\n'));
					text.setSpan(new RelativeSizeSpan(AttributeUtil.getFontSize((AttributeSet2) run) / 18f), from, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (BadLocationException e) {
					// a run outside the text adds nothing
				}
			}
		}
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(18f * ActivityReleaser.dpi / 72f * zoomFactor);
		layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint,
			Math.max(1, (int) Math.ceil(layoutWidth * zoomFactor))).build();
	}

	/** @return the place of the character at a point of the laid-out text (pixels at the zoom) */
	public Hit hitTest(float x, float y) {
		int line = layout.getLineForVertical(Math.round(y));
		return new Hit(layout.getOffsetForHorizontal(line, x));
	}

	/** @return the height of the laid-out text, in pixels at zoom 1 */
	public float getLayoutHeight() {
		return layout.getHeight() / zoomFactor;
	}
}
