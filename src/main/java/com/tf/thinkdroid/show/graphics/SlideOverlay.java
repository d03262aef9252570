package com.tf.thinkdroid.show.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.Slide;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.Element2;
import com.tf.show.util.PlaceholderUtil;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.drawing.view.DrawingViewHost;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Paints a slide onto a canvas, in pixels of the screen (a twip is dpi / 1440 pixels): its
 * background, the shapes of its master and layout that are no placeholders, then its own shapes
 * with their text, through the drawing part's renderer (tables through the table renderer).
 */
public class SlideOverlay {

	/** the size of text without a size of its own, in points */
	private static final float DEFAULT_TEXT_SIZE = 18f;

	private final Context context;

	private volatile boolean cancelled;

	public SlideOverlay(Context context) {
		this.context = context;
	}

	/**
	 * Stops a drawing that runs: it ends before the next shape.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * @param thumbnail true for a thumbnail (drawn the same way)
	 * @return true when the whole slide was drawn, false when it was cancelled
	 */
	public boolean draw(Canvas canvas, Slide slide, boolean thumbnail) {
		cancelled = false;
		float k = ActivityReleaser.dpi / 1440f;
		float zoom = ActivityReleaser.dpi / 96f;
		Dimension size = slide.getPaperSize();
		RectF page = new RectF(0, 0, size.width * k, size.height * k);
		Rect clip = new Rect(0, 0, Math.round(page.width()), Math.round(page.height()));
		canvas.drawColor(0xFFFFFFFF);

		IShape background = slide.getSelectedShape();
		if (background != null && background.getFillFormat() != null) {
			// the background is its fill alone
			IShape fill = background.copy();
			LineFormat noLine = new LineFormat();
			noLine.setStroked(false);
			fill.setLineFormat(noLine);
			new ShapeHost(fill, slide).draw(canvas, clip, page, zoom);
		}
		if (slide.showDoc != null && !slide.isMaster()) {
			Slide layout = slide.isLayout() ? null : slide.showDoc.findParentSlide(slide);
			Slide master = layout == null ? slide.showDoc.findParentSlide(slide) : slide.showDoc.findParentSlide(layout);
			if (master != null && !drawShapes(canvas, master, clip, k, zoom, false)) {
				return false;
			}
			if (layout != null && layout != master && !drawShapes(canvas, layout, clip, k, zoom, false)) {
				return false;
			}
		}
		return drawShapes(canvas, slide, clip, k, zoom, true);
	}

	/** @return whether a shape of the slide itself is drawn: the slide show hides those yet to build */
	protected boolean isShown(IShape shape) {
		return true;
	}

	/**
	 * Draws the shapes of a slide; those of a master or layout (withPlaceholders false) but for
	 * its placeholders.
	 */
	private boolean drawShapes(Canvas canvas, Slide slide, Rect clip, float k, float zoom, boolean withPlaceholders) {
		for (int i = 0; i < slide.getShapeList().getShapeCount(); i++) {
			if (cancelled) {
				return false;
			}
			IShape shape = slide.getShapeList().getShapeAt(i);
			if (shape.getBounds() == null || (!withPlaceholders && PlaceholderUtil.isPlaceholder(shape))
					|| (withPlaceholders && !isShown(shape))) {
				continue;
			}
			Rectangle r = shape.getBounds().getRect(shape);
			RectF bounds = new RectF(r.x * k, r.y * k, (r.x + r.width) * k, (r.y + r.height) * k);
			try {
				if (shape instanceof ShowTableShape) {
					new TableShapeRenderer().draw(canvas, (ShowTableShape) shape, bounds.left, bounds.top, k);
					continue;
				}
				new ShapeHost(shape, slide).draw(canvas, clip, bounds, zoom);
			} catch (RuntimeException e) {
				// a shape that cannot be drawn leaves the others
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The drawing part's renderer with the shape's text: its runs in their sizes, colours and
	 * styles, its paragraphs in their alignment with their bullets, what they leave unset taken from their paragraph
	 * and its style.
	 */
	static final class ShapeHost extends DrawingViewHost {

		private final Slide slide;

		ShapeHost(IShape shape, Slide slide) {
			super(shape);
			this.slide = slide;
		}

		@Override
		protected DrawingViewHost createChildView(IShape child) {
			return new ShapeHost(child, slide);
		}

		@Override
		protected float getTextSize() {
			return DEFAULT_TEXT_SIZE;
		}

		@Override
		protected CharSequence getText() {
			DefaultStyledDocument doc = DocumentUtil.getDocument(shape);
			if (doc == null || doc.getLength() == 0) {
				return null;
			}
			SpannableStringBuilder text = new SpannableStringBuilder();
			Element2 root = doc.getDefaultRootElement_2();
			for (int p = 0; p < root.getElementCount(); p++) {
				Element2 paragraph = root.getElement(p);
				int paragraphStart = text.length();
				AttributeSet2 paragraphAttributes = (AttributeSet2) paragraph;
				if (AttributeUtil.hasBullet(paragraphAttributes) && paragraph.getEndOffset() - paragraph.getStartOffset() > 1) {
					// the bullet, in the size and colour of the paragraph's first run
					text.append(AttributeUtil.getBulletChar(paragraphAttributes)).append(' ');
					if (paragraph.getElementCount() > 0) {
						style(text, paragraphStart, text.length(), (AttributeSet2) paragraph.getElement(0));
					}
				}
				for (int r = 0; r < paragraph.getElementCount(); r++) {
					Element2 run = paragraph.getElement(r);
					int start = run.getStartOffset();
					int end = Math.min(run.getEndOffset(), doc.getLength());
					if (end <= start) {
						continue;
					}
					String s;
					try {
						s = doc.getText(start, end - start).replace('\u000b', '\n');
					} catch (BadLocationException e) {
						continue;
					}
					int from = text.length();
					text.append(s);
					style(text, from, text.length(), (AttributeSet2) run);
				}
				if (p < root.getElementCount() - 1 && (text.length() == 0 || text.charAt(text.length() - 1) != '\n')) {
					text.append('\n');
				}
				int alignment = AttributeUtil.getAlignment((AttributeSet2) paragraph);
				if (alignment == 1 || alignment == 2) {
					text.setSpan(new AlignmentSpan.Standard(alignment == 1 ? Layout.Alignment.ALIGN_CENTER
						: Layout.Alignment.ALIGN_OPPOSITE), paragraphStart, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			return text;
		}

		private void style(SpannableStringBuilder text, int from, int to, AttributeSet2 a) {
			int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
			float size = AttributeUtil.getFontSize(a);
			if (size != DEFAULT_TEXT_SIZE) {
				text.setSpan(new RelativeSizeSpan(size / DEFAULT_TEXT_SIZE), from, to, flags);
			}
			Object color = a.getAttribute(AttributeUtil.FONT_COLOR);
			if (color instanceof MSOColor) {
				text.setSpan(new ForegroundColorSpan(((MSOColor) color).toColor(shape).getRGB()), from, to, flags);
			}
			boolean bold = AttributeUtil.isBold(a);
			boolean italic = AttributeUtil.isItalic(a);
			if (bold || italic) {
				text.setSpan(new StyleSpan(bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC),
					from, to, flags);
			}
			if (Boolean.TRUE.equals(a.getAttribute(AttributeUtil.UNDERLINE))) {
				text.setSpan(new UnderlineSpan(), from, to, flags);
			}
		}
	}
}
