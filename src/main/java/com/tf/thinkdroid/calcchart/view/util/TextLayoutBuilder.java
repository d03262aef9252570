package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Paint;

import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of rich text: runs of text (FontText), each with its own font, on a base font at a zoom.
 * Builders are pooled: obtain takes one, recycle gives it and its runs back.
 */
public final class TextLayoutBuilder {

	private static final int MAX_POOL_SIZE = 20;
	private static final ArrayList<TextLayoutBuilder> pool = new ArrayList<TextLayoutBuilder>();

	/** The font that the runs' own fonts are applied on. */
	public Paint baseFont;

	public float zoomFactor;

	private final ArrayList<FontText> runs = new ArrayList<FontText>();

	public TextLayoutBuilder(Paint baseFont, float zoomFactor) {
		this.baseFont = PaintFactory.createPaint();
		this.baseFont.set(baseFont);
		this.zoomFactor = zoomFactor;
	}

	public static TextLayoutBuilder obtain(Paint baseFont, float zoomFactor) {
		synchronized (pool) {
			if (!pool.isEmpty()) {
				TextLayoutBuilder b = pool.remove(pool.size() - 1);
				b.baseFont.set(baseFont);
				b.zoomFactor = zoomFactor;
				return b;
			}
		}
		return new TextLayoutBuilder(baseFont, zoomFactor);
	}

	public static void recycle(TextLayoutBuilder builder) {
		builder.runs.clear();
		synchronized (pool) {
			if (pool.size() < MAX_POOL_SIZE && !pool.contains(builder)) {
				pool.add(builder);
			}
		}
	}

	public static void recycleAll(List<TextLayoutBuilder> builders) {
		for (int i = 0; i < builders.size(); i++) {
			recycle(builders.get(i));
		}
		builders.clear();
	}

	public final void append(FontText text) {
		runs.add(text);
	}

	/** Appends the text in the font. */
	public final void append(String text, ColumnFormat font) {
		runs.add(FontText.obtain(baseFont, text, font, zoomFactor));
	}

	public final FontText getRun(int index) {
		return runs.get(index);
	}

	public final FontText getFontText(int index) {
		return runs.get(index);
	}

	/** The width of the runs. */
	public final float getWidth() {
		float w = 0;
		for (int i = 0; i < runs.size(); i++) {
			w += runs.get(i).textWidth;
		}
		return w;
	}

	/** The height of the tallest run. */
	public final float getHeight() {
		float h = 0;
		for (int i = 0; i < runs.size(); i++) {
			h = Math.max(h, runs.get(i).lineHeight);
		}
		return h;
	}

	/** The text of the runs. */
	public final String getText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < runs.size(); i++) {
			sb.append(runs.get(i).content);
		}
		return sb.toString();
	}

	/** Draws the runs from x on the baseline y. */
	public final float draw(android.graphics.Canvas canvas, float x, float y, int defaultColor,
			com.tf.spreadsheet.doc.format.ColorTable colors) {
		float pos = x;
		for (int i = 0; i < runs.size(); i++) {
			FontText run = runs.get(i);
			Paint p = run.paint;
			int color = run.cellFont == null || run.cellFont.color == 0x7fff || colors == null
					? defaultColor : 0xFF000000 | colors.getColor((byte) run.cellFont.color);
			p.setColor(color);
			canvas.drawText(run.content, pos, y + run.baselineOffset, p);
			pos += run.textWidth;
		}
		return pos - x;
	}
}
