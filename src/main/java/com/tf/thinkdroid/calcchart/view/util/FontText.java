/*
 * Holds a string together with its own Paint and cell format, and caches the zoomed width, line
 * height and baseline shift used to lay it out. setZoomFactor applies the cell font at the given
 * zoom to the private Paint and recomputes those cached values. Instances come from obtain, which
 * reuses a recycled instance when one is pooled, and can be handed back with recycle. The
 * substring methods return this for the whole text and otherwise obtain a new instance for the
 * slice.
 */
package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Paint;

import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.util.ArrayList;

/**
 * A character sequence that can have its own font
 */
public final class FontText implements CharSequence {
	/**
	 * Recycled instances; obtain removes from the end, so the most recently recycled one is reused
	 * first.
	 */
	private static ArrayList<FontText> pool = new ArrayList<FontText>();
	/**
	 * Shared by every instance; setZoomFactor sets its paint right before measuring, so it holds
	 * whichever paint was zoomed last.
	 */
	private static TextMeasurer measurer = new TextMeasurer();
	private static final int MAX_POOL_SIZE = 50;

	public Paint paint;
	public ColumnFormat cellFont;
	/** scaled width of the text */
	float textWidth;
	/** scaled line height of the text */
	float lineHeight;
	/**
	 * Vertical shift for superscript or subscript text, 0 for normal text; set in setZoomFactor.
	 */
	float baselineOffset;
	String content;
	float zoomFactor;
	
	/**
	 * Reused buffer so recomputing metrics does not allocate each time.
	 */
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	public FontText(Paint baseFont, String text, ColumnFormat cellFF, float zoomFactor) {
		validateArgs(baseFont, text, cellFF, zoomFactor);
		content = text;
		cellFont = cellFF;
		paint = PaintFactory.createPaint();
		// Copies the base font so applying the cell font and zoom leaves the caller's Paint
		// unchanged.
		paint.set(baseFont);
		setZoomFactor(zoomFactor);
	}
	
	private static void validateArgs(Paint baseFont, String text, ColumnFormat cellFF,
			float zoomFactor) {
		if (baseFont == null) {
			throw new IllegalArgumentException("baseFont is null");
		}
		if (text == null) {
			throw new IllegalArgumentException("content is null");
		}
		if (cellFF == null) {
			throw new IllegalArgumentException("cellFont is null");
		}
		if (zoomFactor <= 0) {
			throw new IllegalArgumentException(
					"invalid zoomFactor: " + zoomFactor);
		}
	}

	/**
	 * The result shares this instance's cellFont object rather than a copy.
	 */
	final FontText substringFrom(int start) {
		if (start == 0) {
			return this;
		}
		return obtain(paint, content.substring(start), cellFont, zoomFactor);
	}
	
	final FontText substringRange(int start, int end) {
		if (start == 0 && end == content.length()) {
			return this;
		}
		return obtain(paint, content.substring(start, end), cellFont, zoomFactor);
	}

	@Override
	public final CharSequence subSequence(int start, int end) {
		if (start == 0 && end == content.length()) {
			return this;
		}
		Paint paint = PaintFactory.createPaint();
		paint.set(this.paint);
		// substringFrom and substringRange share this ColumnFormat with the result; here the result
		// gets its own clone.
		ColumnFormat cloned = (ColumnFormat) cellFont.clone();
		return obtain(paint, content.substring(start, end), cloned, zoomFactor);
	}

	@Override
	public final char charAt(int index) {
		return content.charAt(index);
	}

	@Override
	public final int length() {
		return content.length();
	}

	@Override
	public final String toString() {
		return content;
	}
	
	/**
	 * Needs content and cellFont already assigned, because it measures content and reads the cell
	 * font's super/subscript flags.
	 */
	public final void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
		PaintUtils.applyFont(paint, cellFont, zoomFactor);
		measurer.setPaint(paint);
		textWidth = measurer.measure(content);

		// update cached values		
		final Paint.FontMetrics metrics = fontMetrics;
		// Metrics are read after applyFont so they reflect the zoomed font; e.g. ascent -10,
		// descent 3 and leading 1 give a lineHeight of 14.
		paint.getFontMetrics(fontMetrics);
		lineHeight = metrics.leading + metrics.descent - metrics.ascent;
		if (cellFont.isSuperscript()) {
			baselineOffset = PaintUtils.superscriptOffset(metrics);
		} else if (cellFont.isSubscript()) {
			baselineOffset = PaintUtils.subscriptOffset(metrics);
		} else {
			baselineOffset = 0;
		}
	}

	public static FontText obtain(
			Paint baseFont, String text, ColumnFormat cellFont, float zoomFactor) {
		if (!pool.isEmpty()) {
			FontText t = pool.remove(pool.size() - 1);
			validateArgs(baseFont, text, cellFont, zoomFactor);
			t.content = text;
			t.cellFont = cellFont;
			// A pooled instance keeps its own Paint object and copies baseFont's settings into it.
			t.paint.set(baseFont);
			t.setZoomFactor(zoomFactor);
			return t;
		} else {
			return new FontText(baseFont, text, cellFont, zoomFactor);
		}
	}
	
	public static void recycle(FontText text) {
		// With 50 instances already pooled, the passed instance is not kept.
		if (pool.size() < MAX_POOL_SIZE) {
			pool.add(text);
		}
	}
}
