package com.tf.thinkdroid.calc.action;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tf.cvcalc.doc.HeaderField;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;
import com.tf.thinkdroid.calcchart.view.util.TextMeasurer;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Cell Text Layout
 */
public final class CellTextLayout {

	/**
	 * The segments which can contain some control cords.
	 */
	private HeaderField[] segments = null;

	/**
	 * The horizontal alignment (-1: left, 0: center, 1: right)
	 */
	int horizontalAlign = -1;

	/**
	 * The vertical alignment (0: middle, 1: bottom, otherwise top)
	 */
	int verticalAlign = -1;

	/**
	 * The current page number.
	 */
	int pageNumber;

	/**
	 * The current pages count.
	 */
	int pageCount;

	/**
	 * The spreadsheet document
	 */
	Workbook document = null;

	/**
	 * The format table
	 */
	transient FormatTable formats = null;

	/**
	 * The list of the text lines
	 */
	private Vector lines = new Vector();

	/**
	 * The cell text height
	 */
	private int totalHeight = 0;

	/**
	 * The print layout parameters
	 */
	SpreadsheetPrintTask layoutParams = null;

	/**
	 * The available width
	 */
	private int availableWidth = 0;

	/**
	 * The available height
	 */
	private int availableHeight = 0;

	/** The {@link Canvas} for the printing */
	Canvas canvas = null;

	/** The {@link Paint.FontMetrics} */
	Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	/** The {@link Paint} */
	Paint paint = PaintFactory.createPaint();

	/**
	 * Creates an instance.
	 * @param sheet
	 * 		The sheet
	 * @param layoutParams
	 * 		The print layout parameters for the spreadsheet
	 */
	public CellTextLayout(Sheet sheet, SpreadsheetPrintTask layoutParams) {
		this.document = sheet.getWorkbook();
		this.formats = document.formatTable;

		this.layoutParams = layoutParams;
	}

	/**
	 * Sets the segments which can contain some control cords.
	 * @param headerFields
	 * 		The segments array
	 */
	final public void setSegments(HeaderField[] headerFields) {
		// Each field is split at every "\n" into text pieces with a separate "\n" segment between
		// them, e.g. "ab\ncd" gives "ab", "\n", "cd". A null array yields an empty one.
		ArrayList list = new ArrayList();
		if (headerFields != null) {
			for (int i = 0; i < headerFields.length; i++) {
				HeaderField field = headerFields[i];
				String value = field.value.toString();

				while (true) {
					int index = value.indexOf("\n");
					HeaderField segment = (HeaderField) field.clone();
					if (index == -1) {
						// A non-String value with no newline keeps its original object, so layout
						// can still resolve it as a field code.
						if (field.value instanceof String) {
							segment.value = value;
						}
						list.add(segment);

						break;
					}

					segment.value = value.substring(0, index);

					list.add(segment);

					HeaderField newlineSegment = (HeaderField) field.clone();
					newlineSegment.value = "\n";
					list.add(newlineSegment);

					value = value.substring(index + 1);
				}
			}
		}

		int size = list.size();

		segments = new HeaderField[size];

		for (int i = 0; i < size; i++) {
			segments[i] = (HeaderField) list.get(i);
		}
	}

	/**
	 * Layout the text
	 */
	final void layout(Canvas canvas) {
		lines.removeAllElements();

		double leftInset = layoutParams.getMarginLeft();

		// Calculates the available width.
		availableWidth = (int) (canvas.getWidth() - leftInset);
		availableHeight = (int) (canvas.getHeight() - layoutParams.getMarginTop() - layoutParams.getMarginBottom());

		boolean newline = false;
		TextLine line = new TextLine();

		// Lines were already cleared above, so a null segment array leaves nothing to draw.
		if (segments == null) {
			return;
		}

		for (int i = 0; i < segments.length; i++) {
			// A "\n" segment closes the current line even when it is empty.
			if (segments[i].value.equals("\n")) {
				// Starts another text line.
				lines.addElement(line);
				line = new TextLine();
			} else {
				HeaderField segment = segments[i];
				int consumeAvailableWidth = (int) (availableWidth);
				fontMetrics = new Paint.FontMetrics();

				TextMeasurer measurer = new TextMeasurer();
				paint = layoutParams.paint;

				line.format = (ColumnFormat) formats.get(segment.code);
				PaintUtils.applyFont(paint, line.format, (float) layoutParams.getActiveScale());
				paint.getFontMetrics(fontMetrics);
				measurer.setPaint(paint);

				// Retrieves segment text.
				Object segmentText = segment.value;
				if (segmentText instanceof String) {
					line.text = segmentText.toString();
				} else if (segmentText.equals(HeaderField.TYPE_ONE)) {
					line.text = String.valueOf(pageNumber);
				} else if (segmentText.equals(HeaderField.TYPE_BOOLEAN)) {
					line.text = String.valueOf(pageCount);
				} else {
					line.text = HeaderField.resolveText(document, segment, true);
				}

				line.metrics = fontMetrics;

				// Calculates segment width.
				measurer.setPaint(paint);
				line.textWidth = (int) measurer.measure(line.text);
				// True when the segment fits in the width left on the line. Otherwise wrapText
				// breaks it, adds the full lines itself and leaves the rest in the current line.
				newline = consumeAvailableWidth >= line.width + line.textWidth;

				if (!newline) {
					wrapText(line);
					newline = true;
				} else {
					line.addRun(line.text, line.align, line.textWidth, line.format, line.font, line.metrics);
				}
			}
		}

		// The last line is saved here once any segment has been laid out on it.
		if (newline) { // Save the fully formatted current line
			lines.addElement(line);
		}

		// Sets the total text height.
		totalHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			totalHeight += ((TextLine) lines.elementAt(i)).height;
		}
	}

	/**
	 * Wraps the current text line if it is too long.
	 * @param line
	 * 		The current line
	 */
	private final void wrapText(TextLine line) {
		Paint.FontMetrics fm = line.metrics;
		TextMeasurer measurer = new TextMeasurer();

		int anchor = line.width;
		ColumnFormat format = line.format;
		Font font = line.font;
		byte align = line.align;
		String text = line.text;

		int lineWidth = anchor;
		int candidateStart = 0;

		int i;
		// Characters are measured one at a time. With availableWidth 100, anchor 0 and 30 per
		// character, the fourth character gives 120, so the first three go on one line (width 90)
		// and the next line starts at 30.
		for (i = 0; i < text.length(); i++) {
			// Calculates the next expected width.
			measurer.setPaint(paint);
			int len = (int) measurer.measure(text.substring(i, i + 1));
			int candidateWidth = lineWidth + len;

			if (candidateWidth > availableWidth) {
				String sText = text.substring(candidateStart, i); // Candidate text
				if (sText.length() != 0) {
					// The run width excludes the anchor, which is width already on the line,
					// because addRun adds the run width to the line width.
					line.addRun(sText, align, lineWidth - anchor, format, font, fm);
				}

				// Starts another line.
				TextLine full = new TextLine();
				full.runs = line.runs;
				full.width = line.width;
				full.height = line.height;
				lines.addElement(full);
				// Later runs go to the caller's line, which is emptied and is not yet in the list.
				line.runs = new Vector();
				line.width = 0;
				line.height = 0;

				candidateStart = i;
				lineWidth = len;
				anchor = 0;
			} else {
				lineWidth = candidateWidth;
			}
		}

		if (i != candidateStart) { // Add the rest to the current line, which the caller saves
			String sText = text.substring(candidateStart, i); // Candidate text
			line.addRun(sText, align, lineWidth - anchor, format, font, fm);
		}
	}

	/**
	 * Draws the text
	 */
	final void draw(Canvas canvas) {
		int anchorY = (int) layoutParams.getMarginTop();
		int bottomInset = (int) layoutParams.getMarginBottom();
		int leftInset = (int) layoutParams.getMarginLeft();
		fontMetrics = new Paint.FontMetrics();

		TextMeasurer measurer = new TextMeasurer();

		TextLine line;

		switch (verticalAlign) {
			case 0: // middle
				// Half of the free height in unscaled units, e.g. height 600, scale 1, totalHeight
				// 100 gives 250.
				anchorY = ((int) (canvas.getHeight() / layoutParams.scale) - totalHeight) >> 1;
				break;
			case 1: // bottom
				anchorY = (int) ((canvas.getHeight() / layoutParams.scale) - bottomInset - totalHeight);
				break;
			default:
				break;
		}

		int count = lines.size();
		if (count == 0) {
			return;
		}

		int y = anchorY;
		int anchorX = 0;

		for (int i = 0; i < count; i++) {
			line = (TextLine) lines.elementAt(i);
			switch (horizontalAlign) {
				case -1: // left
					anchorX = leftInset;
					break;
				case 0: // center
					// Centres the line in the unscaled width, e.g. 800 wide and a 200-wide line
					// gives 300.
					anchorX = ((int) (canvas.getWidth() / layoutParams.scale) - line.width) >> 1;
					break;
				case 1: // right
					anchorX = (int) ((canvas.getWidth() / layoutParams.scale) - leftInset - line.width);
					break;
				default:
					break;
			}

			// y is advanced before drawing because drawText places text on the baseline.
			y += line.height;

			for (int j = 0; j < line.runs.size(); j++) {
				TextRun run = (TextRun) line.runs.elementAt(j);

				ColumnFormat format = run.format;
				PaintUtils.applyFont(paint, format, (float) layoutParams.getActiveScale());
				paint.getFontMetrics(fontMetrics);
				measurer.setPaint(paint);

				if (format.isSuperscript()) {
					// Raised text moves up by one full line height (descent minus ascent plus
					// leading).
					y -= (int) (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading);
				}

				canvas.drawText(run.text, (float) anchorX, (float) y, paint);

				int offset = run.width;

				// Draws strike-through if necessary.
				if (format.isStrikeout()) {
					int strikeY = y + (int) (fontMetrics.ascent / 2.5);
					if (format.isSuperscript()) {
						strikeY = (int) (strikeY + fontMetrics.ascent * 0.3333);
					}
					canvas.drawLine((float) anchorX, strikeY, (float) anchorX + offset, strikeY, layoutParams.paint);
				}

				// Draws underline if necessary.
				switch (format.getUnderline()) {
					// Styles 1 and 33 draw one line at the descent below the baseline. Styles 2
					// and 34 also draw a second line on the baseline.
					case 1:
					case 33: {
						int underlineY = (int) (y + fontMetrics.descent);
						canvas.drawLine((float) anchorX, underlineY, (float) anchorX + offset, underlineY, layoutParams.paint);
						break;
					}
					case 2:
					case 34: {
						int underlineY = (int) (y + fontMetrics.descent);
						canvas.drawLine((float) anchorX, underlineY, (float) anchorX + offset, underlineY, layoutParams.paint);
						canvas.drawLine((float) anchorX, y, (float) anchorX + offset, y, layoutParams.paint);
						break;
					}
					default:
						break;
				}

				if (format.isSuperscript()) {
					y += (int) (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading);
				}

				anchorX += run.width;
			}
		}
	}

	/**
	 * Simple contained class for the text run
	 */
	private static final class TextRun {

		String text;
		ColumnFormat format;
		java.awt.Font font;
		int decoration;
		int width;
	}

	/**
	 * Simple contained class for the text line
	 */
	private final class TextLine {

		Vector runs = new Vector();
		int width = 0;
		int height = 0;

		transient int textWidth = 0;
		transient Paint.FontMetrics metrics = null;
		transient java.awt.Font font = null;
		transient byte align = 0;
		transient String text = "";
		transient ColumnFormat format = null;

		public final void addRun(String text, byte align, int width, ColumnFormat format, java.awt.Font font, Paint.FontMetrics fm) {
			TextRun run = new TextRun();

			run.text = text;
			run.format = format;
			run.font = font;
			run.decoration = align;
			run.width = width;
			this.runs.addElement(run);

			this.width += width;

			// The line height comes from the metrics of the last run added, not the tallest.
			this.height = (int) (fm.descent - fm.ascent + fm.leading);
		}
	}
}
