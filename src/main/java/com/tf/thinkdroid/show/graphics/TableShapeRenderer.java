package com.tf.thinkdroid.show.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tf.drawing.FillFormat;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableCell;
import com.tf.show.doc.table.TableProperties;
import com.tf.show.doc.table.TableRow;
import com.tf.show.doc.table.context.TableFillContext;
import com.tf.show.doc.table.context.TableLineContext;
import com.tf.show.doc.table.style.TableStyleContext;
import com.tf.show.doc.table.style.TableStyleContext.TableStyleBorderType;
import com.tf.show.doc.table.style.TableStyleElement;
import com.tf.show.doc.table.style.template.DefaultTableStyle;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.MasterStyleContext;
import com.tf.show.doc.text.TextTypeMapper;
import com.tf.thinkdroid.common.app.ActivityReleaser;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a table on a slide: each cell's fill, borders and text, as its own properties and the
 * parts of the table's built-in style that it lies in (the whole table, banded rows and columns,
 * first and last rows and columns, corner cells; a later part over an earlier) give them; a
 * merged cell over the columns and rows it spans.
 */
public class TableShapeRenderer {

	/** a cell's text inset left and right (0.1in) and top and bottom (0.05in), in twips */
	private static final float INSET_X = 144f;
	private static final float INSET_Y = 72f;

	/** the size of text without a size of its own, in points */
	private static final float DEFAULT_TEXT_SIZE = 18f;

	/**
	 * A part of the style that a cell lies in, and the rows and columns that the part spans.
	 */
	private static final class Part {
		final TableStyleContext style;
		final int top, bottom, left, right;

		Part(TableStyleContext style, int top, int bottom, int left, int right) {
			this.style = style;
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}
	}

	/**
	 * Draws the table with its top left corner at (left, top), at k pixels a twip.
	 */
	public void draw(Canvas canvas, ShowTableShape table, float left, float top, float k) {
		List<TableRow> rows = table.getTableRowList();
		List<Integer> widths = table.getColumnWidths();
		int rowCount = rows.size();
		int columnCount = widths.size();
		float y = top;
		for (int r = 0; r < rowCount; r++) {
			TableRow row = rows.get(r);
			float x = left;
			for (int c = 0; c < columnCount && c < row.getTableCellList().size(); c++) {
				TableCell cell = row.getTableCellList().get(c);
				// a merged cell covers the columns and rows it spans; those merged into it are not drawn
				int lastColumn = Math.min(columnCount, c + Math.max(1, cell.gridSpan)) - 1;
				int lastRow = Math.min(rowCount, r + Math.max(1, cell.rowSpan)) - 1;
				float width = 0;
				for (int i = c; i <= lastColumn; i++) {
					width += widths.get(i) * k;
				}
				float height = 0;
				for (int i = r; i <= lastRow; i++) {
					height += rows.get(i).height * k;
				}
				if (!cell.hMerge && !cell.vMerge) {
					List<Part> parts = partsOf(table, r, c, rowCount, columnCount);
					drawCell(canvas, table, cell, parts, new int[] { r, c, lastRow, lastColumn }, new RectF(x, y, x + width, y + height), k);
				}
				x += widths.get(c) * k;
			}
			y += row.height * k;
		}
	}

	/**
	 * @param span the cell's first row and column, and its last
	 */
	private void drawCell(Canvas canvas, ShowTableShape table, TableCell cell, List<Part> parts, int[] span, RectF bounds, float k) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		TableFillContext own = cell.getCellProperties().getFillContext();
		if (own != null) {
			FillFormat fill = own.fillFormat;
			if (fill.isFilled() && fill.getColor() != null) {
				paint.setColor(fill.getColor().toColor(table).getRGB());
				canvas.drawRect(bounds, paint);
			}
		} else {
			TableStyleContext filled = null;
			for (Part part : parts) {
				if (part.style.getBackgroundColor() != null) {
					filled = part.style;
				}
			}
			if (filled != null) {
				paint.setColor(fillColor(table, filled));
				canvas.drawRect(bounds, paint);
			}
		}

		TableStyleBorderType[] edges = { TableStyleBorderType.LeftBorder, TableStyleBorderType.TopBorder,
			TableStyleBorderType.RightBorder, TableStyleBorderType.BottomBorder };
		for (TableStyleBorderType edge : edges) {
			TableLineContext line = null;
			for (Part part : parts) {
				TableStyleBorderType type = borderOf(part, edge, span);
				if (part.style.hasLineContext(type)) {
					line = part.style.getLineContext(type);
				}
			}
			if (line != null && line.getLineWidth() > 0 && line.getLineColor() != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth((float) (line.getLineWidth() * 20 * k));
				paint.setColor(new MSOColor(line.getLineColor()).toColor(table).getRGB());
				float x0 = edge == TableStyleBorderType.RightBorder ? bounds.right : bounds.left;
				float y0 = edge == TableStyleBorderType.BottomBorder ? bounds.bottom : bounds.top;
				float x1 = edge == TableStyleBorderType.LeftBorder ? bounds.left : bounds.right;
				float y1 = edge == TableStyleBorderType.TopBorder ? bounds.top : bounds.bottom;
				canvas.drawLine(x0, y0, x1, y1, paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}
		drawText(canvas, table, cell, parts, bounds, k);
	}

	private void drawText(Canvas canvas, ShowTableShape table, TableCell cell, List<Part> parts, RectF bounds, float k) {
		DefaultStyledDocument doc = cell.getTextBody().doc;
		if (doc == null || doc.getLength() == 0) {
			return;
		}
		AttributeSet2 run = doc.getCharacterElement(0).getAttributes();
		Object color = run.getAttribute(AttributeUtil.FONT_COLOR);
		boolean bold = AttributeUtil.isBold(run);
		int key = MasterStyleContext.keyOf(TextTypeMapper.OTHER, 0);
		for (Part part : parts) {
			if (part.style.style != null && part.style.style.getStyle(key) != null) {
				AttributeSet2 style = part.style.style.getStyle(key);
				Object styleColor = style.getAttribute(AttributeUtil.FONT_COLOR);
				if (styleColor != null && run.getAttribute(AttributeUtil.FONT_COLOR) == null) {
					color = styleColor;
				}
				if (style.getAttribute(AttributeUtil.BOLD) != null && run.getAttribute(AttributeUtil.BOLD) == null) {
					bold = Boolean.TRUE.equals(style.getAttribute(AttributeUtil.BOLD));
				}
			}
		}
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color instanceof MSOColor ? ((MSOColor) color).toColor(table).getRGB() : 0xFF000000);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		float size = run.getAttribute(AttributeUtil.FONT_SIZE) != null ? AttributeUtil.getFontSize(run) : DEFAULT_TEXT_SIZE;
		paint.setTextSize(size * ActivityReleaser.dpi / 72f);
		int width = Math.max(1, Math.round(bounds.width() - 2 * INSET_X * k));
		String text = DocumentUtil.getPlainText(doc).replace('\u000b', '\n');
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
			.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		canvas.save();
		canvas.clipRect(bounds);
		canvas.translate(bounds.left + INSET_X * k, bounds.top + INSET_Y * k);
		layout.draw(canvas);
		canvas.restore();
	}

	/**
	 * @return the colour of a part's fill: its scheme colour tinted towards white, at its opacity
	 */
	private static int fillColor(ShowTableShape table, TableStyleContext style) {
		int rgb = new MSOColor(style.getBackgroundColor()).toColor(table).getRGB();
		float tint = style.tint;
		int red = Math.round(((rgb >> 16) & 0xFF) * tint + 255 * (1 - tint));
		int green = Math.round(((rgb >> 8) & 0xFF) * tint + 255 * (1 - tint));
		int blue = Math.round((rgb & 0xFF) * tint + 255 * (1 - tint));
		return (style.alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/**
	 * @return the border of a part that an edge of the cell (its first and last row and column)
	 *         is: an outer border of the part at its rim, else an inside one
	 */
	private static TableStyleBorderType borderOf(Part part, TableStyleBorderType edge, int[] span) {
		switch (edge) {
		case LeftBorder:
			return span[1] == part.left ? edge : TableStyleBorderType.InsideVerticalBorder;
		case RightBorder:
			return span[3] == part.right ? edge : TableStyleBorderType.InsideVerticalBorder;
		case TopBorder:
			return span[0] == part.top ? edge : TableStyleBorderType.InsideHorizontalBorder;
		default:
			return span[2] == part.bottom ? edge : TableStyleBorderType.InsideHorizontalBorder;
		}
	}

	/**
	 * @return the parts of the table's style that the cell (r, c) lies in, the earliest first
	 */
	private static List<Part> partsOf(ShowTableShape table, int r, int c, int rows, int columns) {
		List<Part> parts = new ArrayList<Part>();
		TableProperties p = table.getTableProperties();
		DefaultTableStyle style = p.tableStyle;
		if (style == null) {
			return parts;
		}
		int last = rows - 1;
		int lastColumn = columns - 1;
		int firstBody = p.firstRow ? 1 : 0;
		int lastBody = p.lastRow ? last - 1 : last;
		int firstBodyColumn = p.firstColumn ? 1 : 0;
		int lastBodyColumn = p.lastColumn ? lastColumn - 1 : lastColumn;
		add(parts, style, TableStyleElement.Whole_Table, 0, last, 0, lastColumn);
		if (p.bandRow && r >= firstBody && r <= lastBody) {
			add(parts, style, (r - firstBody) % 2 == 0 ? TableStyleElement.Band_1_Horizontal : TableStyleElement.Band_2_Horizontal,
				r, r, 0, lastColumn);
		}
		if (p.bandColumn && c >= firstBodyColumn && c <= lastBodyColumn) {
			add(parts, style, (c - firstBodyColumn) % 2 == 0 ? TableStyleElement.Band_1_Vertical : TableStyleElement.Band_2_Vertical,
				0, last, c, c);
		}
		if (p.lastColumn && c == lastColumn) {
			add(parts, style, TableStyleElement.Last_Colume, 0, last, c, c);
		}
		if (p.firstColumn && c == 0) {
			add(parts, style, TableStyleElement.First_Colume, 0, last, c, c);
		}
		if (p.lastRow && r == last) {
			add(parts, style, TableStyleElement.Last_Row, r, r, 0, lastColumn);
		}
		if (p.firstRow && r == 0) {
			add(parts, style, TableStyleElement.First_Row, r, r, 0, lastColumn);
		}
		if (p.lastRow && p.lastColumn && r == last && c == lastColumn) {
			add(parts, style, TableStyleElement.SouthEast_Cell, r, r, c, c);
		}
		if (p.lastRow && p.firstColumn && r == last && c == 0) {
			add(parts, style, TableStyleElement.SouthWest_Cell, r, r, c, c);
		}
		if (p.firstRow && p.lastColumn && r == 0 && c == lastColumn) {
			add(parts, style, TableStyleElement.NorthEast_Cell, r, r, c, c);
		}
		if (p.firstRow && p.firstColumn && r == 0 && c == 0) {
			add(parts, style, TableStyleElement.NorthWest_Cell, r, r, c, c);
		}
		return parts;
	}

	private static void add(List<Part> parts, DefaultTableStyle style, TableStyleElement element, int top, int bottom, int left, int right) {
		TableStyleContext context = style.getStyle(element);
		if (context != null) {
			parts.add(new Part(context, top, bottom, left, right));
		}
	}

	/** The table's bounds on the slide, in pixels at zoom 1, and its grid. */
	public final class Grid {
		private final java.awt.Rectangle bounds = new java.awt.Rectangle();
		int rows;
		int columns;

		public java.awt.Rectangle getBounds(ShowTableShape table) {
			return bounds;
		}
	}

	/** The layout of the table given to init. */
	public final Grid layout = new Grid();

	/**
	 * Lays a table out for hit tests: its place on the slide, its rows' heights and its
	 * columns' widths summed, in pixels.
	 */
	public void init(com.tf.thinkdroid.show.ShowActivity activity, ShowTableShape table) {
		com.tf.drawing.ShapeBounds b = table.getBounds();
		float k = com.tf.thinkdroid.show.ShowUtils.twipsToPixels(1);
		int width = 0;
		for (Integer w : table.getColumnWidths()) {
			width += w.intValue();
		}
		int height = 0;
		for (TableRow row : table.getTableRowList()) {
			height += row.height;
		}
		if (b instanceof com.tf.drawing.RectangularBounds) {
			java.awt.Rectangle r = ((com.tf.drawing.RectangularBounds) b).getRect(table);
			layout.bounds.setBounds(Math.round(r.x * k), Math.round(r.y * k), Math.round(width * k), Math.round(height * k));
		}
		layout.rows = table.getTableRowList().size();
		layout.columns = table.getColumnWidths().size();
	}
}
