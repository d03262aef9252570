/*
 * Static helpers that all work on a Paint the caller passes in: applyFont sets it up from a
 * ColumnFormat, and drawText, drawNumber, drawLines and the rich-text forms place text through
 * alignX and alignY, which share the padding, scaled by fontScale, and the indent, scaled by zoom.
 * drawText and drawRichText can decline to draw text that does not fit and return its negated
 * width instead, so that the caller can draw it across the neighbouring cells. drawBorder restores
 * the paint's style and stroke width and fillPattern its style; everything else set on the paint,
 * including applyFont's changes, stays.
 */
package com.tf.thinkdroid.calcchart.view.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;

import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.spreadsheet.doc.text.FontRun;

import java.util.ArrayList;

/**
 * Drawing helpers of the cell grid and the charts: fonts on paints, border line styles, fill
 * patterns, and text laid out in a cell by its horizontal and vertical alignment.
 * <p>
 * Horizontal alignments are the one-hot values of the cell format's bits 23-29, in the order of
 * a BIFF XF: 0 general, 8388608 left, 16777216 centre, 33554432 right, 67108864 fill, 134217728
 * justify, 268435456 centre across selection, 536870912 distributed. Vertical
 * alignments are the format's: 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed.
 */
public final class PaintUtils {

	public static final int ALIGN_GENERAL = 0;
	public static final int ALIGN_LEFT = 8388608;
	public static final int ALIGN_CENTER = 16777216;
	public static final int ALIGN_RIGHT = 33554432;
	public static final int ALIGN_FILL = 67108864;
	public static final int ALIGN_JUSTIFY = 134217728;

	/** The width of an indent level in points. */
	private static final float INDENT_WIDTH = 9.0F;

	/** Space between the text and the cell's sides, in points. */
	private static final float PADDING = 2.0F;

	/**
	 * One instance for the whole process, with no locking, returned by getMeasurer.
	 */
	private static final TextMeasurer measurer = new TextMeasurer();

	private PaintUtils() {
	}

	public static TextMeasurer getMeasurer() {
		return measurer;
	}

	/** Sets the font (typeface, size at the zoom, underline, strike-out) on the paint. */
	public static void applyFont(Paint paint, ColumnFormat font, float zoom) {
		if (font == null) {
			return;
		}
		// Bold and italic combine as bit flags, so both together give BOLD_ITALIC.
		int style = (font.isBold() ? Typeface.BOLD : 0) | (font.isItalic() ? Typeface.ITALIC : 0);
		// A named family is created plain and restyled on the next line, so the style is applied
		// the same way for named and default fonts.
		Typeface base = font.getName() == null ? Typeface.SANS_SERIF : Typeface.create(font.getName(), Typeface.NORMAL);
		paint.setTypeface(Typeface.create(base, style));
		// Points times zoom: an 11-point font at zoom 2 gives 22 pixels, or about 14.5 as a super-
		// or subscript.
		float size = font.getFontSize() * zoom;
		if (font.isSuperscript() || font.isSubscript()) {
			size *= 0.66F;
		}
		// A size of 0 or less becomes 1.
		paint.setTextSize(size <= 0 ? 1 : size);
		paint.setUnderlineText(font.getUnderline() != ColumnFormat.UNDERLINE_NONE);
		paint.setStrikeThruText(font.isStrikeout());
		paint.setAntiAlias(true);
	}

	public static float superscriptOffset(Paint.FontMetrics metrics) {
		// Android's ascent is negative, so this moves a superscript up: an ascent of -20 gives -8.
		return metrics.ascent * 0.4F;
	}

	public static float subscriptOffset(Paint.FontMetrics metrics) {
		// Descent is positive, so this moves a subscript down: a descent of 5 gives 4.
		return metrics.descent * 0.8F;
	}

	/** Line breaks as single '\n'. */
	public static String normalizeText(String s) {
		if (s == null) {
			return "";
		}
		// A string with no '\r' comes back unchanged. CRLF becomes '\n' before lone '\r's are
		// replaced, so "a\r\nb" gives "a\nb" and not two breaks.
		if (s.indexOf('\r') >= 0) {
			s = s.replace("\r\n", "\n").replace('\r', '\n');
		}
		return s;
	}

	/**
	 * The alignment of general-aligned text: text that starts with a right-to-left character goes
	 * right; other alignments stay.
	 */
	public static int resolveAlignment(String text, boolean centered, boolean right, boolean left, int orientation) {
		// Only general alignment changes, and only when the first character is right-to-left.
		if (orientation == ALIGN_GENERAL && text != null && text.length() > 0 && TextWrapper.isRtlChar(text.charAt(0))) {
			return ALIGN_RIGHT;
		}
		return orientation;
	}

	/** How far text of the width reaches past its cell with the alignment and indent. */
	public static float getOverflowWidth(float textExtent, int cellWidth, int orientation, int indent, float fontScale,
			float zoom) {
		// The width needed is the text, the indent at the zoom and padding on both sides. Example:
		// text 100, indent 1 at zoom 2 (18), padding at fontScale 1 (4) and a cell of 90 give an
		// overflow of 32.
		float need = textExtent + indent * INDENT_WIDTH * zoom + 2 * PADDING * fontScale;
		return Math.max(0.0F, need - cellWidth);
	}

	public static float getTextIndent(int indent, float zoom) {
		return indent * INDENT_WIDTH * zoom;
	}

	/** Draws the text centred in the box (header labels). */
	public static void drawCenteredText(Canvas canvas, Paint paint, String text, int x, int y, int width, int height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float tw = paint.measureText(text);
		float tx = x + (width - tw) / 2.0F;
		// Centres the ascent-to-descent box: with a height of 20, ascent -12 and descent 4 the box
		// is 16 high with its top at y + 2, so the baseline is y + 14.
		float ty = y + (height - (fm.descent - fm.ascent)) / 2.0F - fm.ascent;
		canvas.drawText(text, tx, ty, paint);
	}

	/**
	 * Draws a border line in the style: 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double,
	 * 7 hair, 8 medium dashed, 9 dash-dot, 10 medium dash-dot, 11 dash-dot-dot, 12 medium
	 * dash-dot-dot, 13 slanted dash-dot.
	 */
	public static void drawBorder(Canvas canvas, Paint paint, byte style, int x1, int y1, int x2, int y2) {
		float width;
		PathEffect effect = null;
		// Line width first: 2 for the medium styles, 3 for thick, and 1 for every style not
		// listed.
		switch (style) {
			case 2:
			case 8:
			case 10:
			case 12:
			case 13:
				width = 2.0F;
				break;
			case 5:
				width = 3.0F;
				break;
			default:
				width = 1.0F;
				break;
		}
		switch (style) {
			case 3:
			case 8:
				// Dashes scale with the width: style 8 gives 8 pixels on and 4 off.
				effect = new DashPathEffect(new float[] { 4 * width, 2 * width }, 0);
				break;
			case 4:
				effect = new DashPathEffect(new float[] { 1, 1 }, 0);
				break;
			case 7:
				effect = new DashPathEffect(new float[] { 1, 2 }, 0);
				break;
			case 9:
			case 10:
			case 13:
				// Dash-dot patterns are a long dash, a gap, a dot and a gap, each a multiple of
				// the width; dash-dot-dot adds a second dot and gap.
				effect = new DashPathEffect(new float[] { 4 * width, width, width, width }, 0);
				break;
			case 11:
			case 12:
				effect = new DashPathEffect(new float[] { 4 * width, width, width, width, width, width }, 0);
				break;
			default:
				break;
		}
		// The caller's style and width are saved here and put back at the end, so the paint can go
		// on to the next edge.
		Paint.Style oldStyle = paint.getStyle();
		float oldWidth = paint.getStrokeWidth();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setPathEffect(effect);
		// The two lines are offset only for horizontal or vertical edges; a slanted edge gets a
		// single thin line.
		if (style == 6) {
			// double: two thin lines a pixel apart on each side of the edge
			paint.setStrokeWidth(1.0F);
			if (y1 == y2) {
				canvas.drawLine(x1, y1 - 1, x2, y2 - 1, paint);
				canvas.drawLine(x1, y1 + 1, x2, y2 + 1, paint);
			} else if (x1 == x2) {
				canvas.drawLine(x1 - 1, y1, x2 - 1, y2, paint);
				canvas.drawLine(x1 + 1, y1, x2 + 1, y2, paint);
			} else {
				canvas.drawLine(x1, y1, x2, y2, paint);
			}
		} else {
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
		// The path effect is cleared, not restored.
		paint.setPathEffect(null);
		paint.setStrokeWidth(oldWidth);
		paint.setStyle(oldStyle);
	}

	/**
	 * Fills the cell with its pattern: solid fill in the pattern (foreground) colour; the other
	 * patterns as the foreground mixed into the background by the pattern's density.
	 */
	public static void fillPattern(Canvas canvas, Paint paint, CellFormat format, ColorTable colors, int x, int y,
			int width, int height) {
		// the palette holds RGB; the paint needs it opaque
		int fore = 0xFF000000 | colors.getColor(format.patternColor);
		int back = 0xFF000000 | colors.getColor(format.fillColor);
		int color;
		int pattern = format.fillPattern;
		// Pattern 1 fills with the foreground only; the others blend it in by a fixed share, so
		// pattern 2 gives half foreground and half background.
		if (pattern == 1) {
			color = fore;
		} else {
			float density;
			switch (pattern) {
				case 2: density = 0.5F; break;
				case 3: density = 0.75F; break;
				case 4: density = 0.25F; break;
				case 17: density = 0.125F; break;
				case 18: density = 0.0625F; break;
				// Any other pattern value gets 0.4.
				default: density = 0.4F; break;
			}
			color = mix(fore, back, density);
		}
		Paint.Style old = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(old);
	}

	private static int mix(int fore, int back, float f) {
		// Each channel mixes on its own: foreground red 200 and background red 100 at f 0.25 give
		// 50 + 75 = 125, truncated toward zero.
		int r = (int) (((fore >> 16) & 0xff) * f + ((back >> 16) & 0xff) * (1 - f));
		int g = (int) (((fore >> 8) & 0xff) * f + ((back >> 8) & 0xff) * (1 - f));
		int b = (int) ((fore & 0xff) * f + (back & 0xff) * (1 - f));
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	/** The x where text of the width starts in the cell. */
	private static float alignX(int orientation, float textWidth, float indent, float pad, int x, int width, boolean rtl,
			boolean number) {
		int h = orientation;
		// General alignment puts numbers right and text left, swapped when rtl; explicit
		// alignments ignore rtl.
		if (h == ALIGN_GENERAL) {
			h = number ? ALIGN_RIGHT : ALIGN_LEFT;
			if (rtl) {
				h = h == ALIGN_RIGHT ? ALIGN_LEFT : ALIGN_RIGHT;
			}
		}
		// centre across selection (268435456) centres the text in the run of cells it spans
		if (h == ALIGN_CENTER || h == 268435456) {
			return x + (width - textWidth) / 2.0F;
		}
		if (h == ALIGN_RIGHT) {
			// Right alignment keeps the padding and indent on the right side.
			return x + width - pad - indent - textWidth;
		}
		// Left and every other value start after the padding and indent.
		return x + pad + indent;
	}

	/** The baseline of a block of lines of the height in the cell. */
	private static float alignY(int vertical, float blockHeight, Paint.FontMetrics fm, int y, int height, float pad) {
		float top;
		switch (vertical) {
			// Top and bottom keep the padding; centre, justify and distributed centre the block
			// without it.
			case 0:
				top = y + pad;
				break;
			case 1:
			case 3:
			case 4:
				top = y + (height - blockHeight) / 2.0F;
				break;
			default:
				top = y + height - pad - blockHeight;
				break;
		}
		// Subtracting the negative ascent turns the block's top into its first baseline.
		return top - fm.ascent;
	}

	/**
	 * Draws one line of text in the cell. Returns the width of the text when it was drawn; when it
	 * does not fit and deferOverflow is set (text, not numbers), nothing is drawn and the negated
	 * width is returned so that the caller draws it over the neighbouring cells.
	 */
	public static float drawText(Canvas canvas, Paint paint, String s, ColumnFormat font, float zoom, int indent,
			float fontScale, int orientation, int vertical, int shift, int x, int y, int width, int height,
			boolean wrap, boolean deferOverflow, boolean number, boolean rtl) {
		if (s == null || s.length() == 0) {
			return 0.0F;
		}
		applyFont(paint, font, zoom);
		float pad = PADDING * fontScale;
		float ind = indent * INDENT_WIDTH * zoom;
		// Wrapped text goes to drawLines, is never deferred and reports the full cell width.
		if (wrap && !number) {
			ArrayList<String> lines = wrapLines(s, paint, width - 2 * pad - ind);
			drawLines(canvas, paint, lines.toArray(new String[lines.size()]), font, zoom, indent, fontScale, orientation,
					vertical, x, y, width, height, false, rtl);
			return width;
		}
		float tw = paint.measureText(s);
		// Fill repeats the text as long as a whole further copy fits inside the padding: "ab"
		// measuring 10 in a cell of 45 with padding 2 gives four copies, 40 pixels; tw > 0 keeps
		// text measuring 0 from looping forever. A deferred fill returns at least the cell width.
		if (orientation == ALIGN_FILL) {
			if (deferOverflow) {
				return -Math.max(tw, width);
			}
			StringBuilder sb = new StringBuilder(s);
			while (tw > 0 && paint.measureText(sb.toString() + s) <= width - 2 * pad) {
				sb.append(s);
			}
			s = sb.toString();
			tw = paint.measureText(s);
		}
		// shift narrows the cell from the left; numbers never defer and draw even when too wide.
		float available = width - shift - 2 * pad - ind;
		if (tw > available && deferOverflow && !number) {
			// The indent is part of the returned width, so the caller can size the overflow.
			return -(tw + ind);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float tx = alignX(orientation, tw, ind, pad, x + shift, width - shift, rtl, number);
		float ty = alignY(vertical, fm.descent - fm.ascent, fm, y, height, pad);
		canvas.drawText(s, tx, ty, paint);
		// A drawn text reports at least 1, never 0 or less.
		return tw + ind <= 0 ? 1.0F : tw + ind;
	}

	/** Draws a number (already fitted to the cell, or '#'s), right-aligned unless set otherwise. */
	public static float drawNumber(Canvas canvas, Paint paint, String s, ColumnFormat font, float zoom, int indent,
			float fontScale, int orientation, int vertical, int shift, int x, int y, int width, int height,
			boolean formatted, boolean rtl) {
		// Numbers go through drawText with wrapping and deferring off.
		return drawText(canvas, paint, s, font, zoom, indent, fontScale, orientation, vertical, shift, x, y, width, height,
				false, false, true, rtl);
	}

	/** Draws the lines one under the other, aligned in the cell; with wrap, long lines wrap. */
	public static void drawLines(Canvas canvas, Paint paint, String[] lines, ColumnFormat font, float zoom, int indent,
			float fontScale, int orientation, int vertical, int x, int y, int width, int height, boolean wrap,
			boolean rtl) {
		applyFont(paint, font, zoom);
		float pad = PADDING * fontScale;
		float ind = indent * INDENT_WIDTH * zoom;
		ArrayList<String> all = new ArrayList<String>();
		for (String line : lines) {
			if (wrap) {
				// Each given line wraps on its own, so its existing breaks stay.
				all.addAll(wrapLines(line, paint, width - 2 * pad - ind));
			} else {
				all.add(line);
			}
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Lines are spaced by the ascent-to-descent height plus the font's leading.
		float lineHeight = fm.descent - fm.ascent + fm.leading;
		float baseline = alignY(vertical, lineHeight * all.size(), fm, y, height, pad);
		for (String line : all) {
			float tw = paint.measureText(line);
			// Justified lines are drawn left-aligned, without stretching.
			float tx = alignX(orientation == ALIGN_JUSTIFY ? ALIGN_LEFT : orientation, tw, ind, pad, x, width, rtl, false);
			canvas.drawText(line, tx, baseline, paint);
			baseline += lineHeight;
		}
	}

	/** Splits the text into lines no wider than the width, at spaces where it can. */
	static ArrayList<String> wrapLines(String s, Paint paint, float width) {
		ArrayList<String> result = new ArrayList<String>();
		// The limit of -1 keeps trailing empty paragraphs, so "a\n" gives two lines, the second
		// empty.
		for (String paragraph : s.split("\n", -1)) {
			// A width of 0 or less leaves every paragraph whole.
			if (width <= 0 || paint.measureText(paragraph) <= width) {
				result.add(paragraph);
				continue;
			}
			TextWrapper wrapper = new TextWrapper(paragraph, paint, width);
			while (wrapper.hasNext()) {
				String line = wrapper.nextLine();
				// A null line ends the paragraph even when hasNext still reports more.
				if (line == null) {
					break;
				}
				result.add(line);
			}
		}
		return result;
	}

	/** Draws one line of rich text; as drawText, a line that does not fit may be deferred. */
	public static float drawRichText(Canvas canvas, Paint paint, TextLayoutBuilder layout, ColumnFormat font,
			ColorTable colors, float zoom, int indent, float fontScale, int orientation, int vertical, int x, int y,
			int width, int height, boolean wrap, boolean deferOverflow, boolean rtl) {
		float pad = PADDING * fontScale;
		float ind = indent * INDENT_WIDTH * zoom;
		float tw = layout.getWidth();
		// Deferral here depends only on the width; numbers and fill are not told apart.
		if (tw > width - 2 * pad - ind && deferOverflow) {
			return -(tw + ind);
		}
		applyFont(paint, font, zoom);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// A line is never less tall than the base font's ascent-to-descent height.
		float lh = Math.max(layout.getHeight(), fm.descent - fm.ascent);
		float tx = alignX(orientation, tw, ind, pad, x, width, rtl, false);
		float ty = alignY(vertical, lh, fm, y, height, pad);
		layout.draw(canvas, tx, ty, paint.getColor(), colors);
		return tw + ind <= 0 ? 1.0F : tw + ind;
	}

	/** Draws lines of rich text one under the other. */
	public static void drawRichTextLines(Canvas canvas, Paint paint, ArrayList<TextLayoutBuilder> lines,
			ColumnFormat font, ColorTable colors, float zoom, int indent, float fontScale, int orientation,
			int vertical, int x, int y, int width, int height, boolean wrap, boolean rtl) {
		applyFont(paint, font, zoom);
		float pad = PADDING * fontScale;
		float ind = indent * INDENT_WIDTH * zoom;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The heights are summed first so the whole block is aligned before any line is drawn.
		float total = 0;
		for (TextLayoutBuilder line : lines) {
			total += Math.max(line.getHeight(), fm.descent - fm.ascent);
		}
		float baseline = alignY(vertical, total, fm, y, height, pad);
		for (TextLayoutBuilder line : lines) {
			float lh = Math.max(line.getHeight(), fm.descent - fm.ascent);
			float tx = alignX(orientation, line.getWidth(), ind, pad, x, width, rtl, false);
			line.draw(canvas, tx, baseline, paint.getColor(), colors);
			baseline += lh;
		}
	}

	/**
	 * Lays out a rich text of a chart: from each run's start on, the text takes the run's font of
	 * the font table (before the first run, font). A text of one line goes into layout and null is
	 * returned; a text of several lines gives one layout a line, layout the first.
	 */
	public static ArrayList<TextLayoutBuilder> buildLayouts(TextLayoutBuilder layout, FormatTable fonts,
			ColumnFormat font, String text, FontRun[] runs, float zoom) {
		ArrayList<TextLayoutBuilder> lines = new ArrayList<TextLayoutBuilder>();
		lines.add(layout);
		TextLayoutBuilder line = layout;
		int start = 0;
		int n = text.length();
		while (start < n) {
			ColumnFormat runFont = font;
			int end = n;
			// With runs in order of start, the last run at or before start gives the font and the
			// nearest later run ends the piece: runs at 0 and 5 over "hello world" give the pieces
			// [0, 5) and [5, 11).
			for (FontRun run : runs) {
				if (run.start <= start) {
					runFont = fonts.get(run.font);
				} else if (run.start < end) {
					end = run.start;
				}
			}
			int nl = text.indexOf('\n', start);
			// A break inside the piece closes the line there; the '\n' itself is dropped and a new
			// TextLayoutBuilder on layout's base font takes the rest.
			if (nl >= 0 && nl < end) {
				if (nl > start) {
					line.append(text.substring(start, nl), runFont);
				}
				line = new TextLayoutBuilder(layout.baseFont, zoom);
				lines.add(line);
				start = nl + 1;
				continue;
			}
			line.append(text.substring(start, end), runFont);
			start = end;
		}
		// A single line returns null, since its text is already in layout.
		return lines.size() > 1 ? lines : null;
	}

	/**
	 * Splits rich text into runs of its fonts. One line fills layout and gives null; text with
	 * line breaks gives a builder a line.
	 */
	public static ArrayList<TextLayoutBuilder> buildRichTextLines(TextLayoutBuilder layout,
			com.tf.spreadsheet.doc.format.FormatTable fonts, ColumnFormat font, String s,
			com.tf.spreadsheet.doc.text.FontRun[] runs, float zoom) {
		ArrayList<TextLayoutBuilder> lines = null;
		TextLayoutBuilder line = layout;
		int start = 0;
		int n = s.length();
		while (start < n) {
			int end = n;
			ColumnFormat runFont = font;
			// The scan stops at the first run that starts after start, so runs must be sorted by
			// start here; a font missing from the table falls back to font.
			for (int i = 0; i < runs.length; i++) {
				if (runs[i].start <= start) {
					ColumnFormat f = fonts.get(runs[i].font);
					runFont = f != null ? f : font;
				} else {
					end = Math.min(end, runs[i].start);
					break;
				}
			}
			int nl = s.indexOf('\n', start);
			if (nl >= 0 && nl < end) {
				if (nl > start) {
					line.append(s.substring(start, nl), runFont);
				}
				if (lines == null) {
					lines = new ArrayList<TextLayoutBuilder>();
				}
				lines.add(line);
				// Later lines come from TextLayoutBuilder.obtain on layout's base font.
				line = TextLayoutBuilder.obtain(layout.baseFont, zoom);
				start = nl + 1;
				continue;
			}
			line.append(s.substring(start, end), runFont);
			start = end;
		}
		// The last line joins the list only when a break occurred; with no break, lines stays null
		// and layout holds the whole text.
		if (lines != null) {
			lines.add(line);
		}
		return lines;
	}
}
