/*
 * Fills the ShowTableShape that is the context's current shape, and ignores every event while the
 * current shape is anything else. Row and cell elements go onto the end of the table's lists, so
 * each cell lands in the row opened most recently. Each a:tc gets a fresh text document, set as
 * context.textDoc for the other handlers to fill; presentationHandler.finishText closes it when
 * the cell ends. tblPr and tcPr push their property objects on the context's TableBuilder for as
 * long as the element is open.
 */
package com.tf.show.filter.xml.im;

import com.tf.common.openxml.NsHandler;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableCell;
import com.tf.show.doc.table.TableProperties;
import com.tf.show.doc.table.TableRow;
import com.tf.show.doc.text.DefaultStyledDocument;

import org.xml.sax.Attributes;

/**
 * Reads the DrawingML table (a:tbl) of the graphic frame being read into its ShowTableShape: its
 * properties and style id, its columns' widths, its rows and their cells, whose text the
 * DrawingML handlers read into the cell's document, and the columns and rows that they span or
 * are merged into.
 */
class TableHandler implements NsHandler {

	private final ShowImportContext context;
	private final PresentationMLSaxHandler presentationHandler;

	/** the style id's text while a:tableStyleId is read; null elsewhere */
	private StringBuilder styleId;

	TableHandler(ShowImportContext context, PresentationMLSaxHandler presentationHandler) {
		this.context = context;
		this.presentationHandler = presentationHandler;
	}

	private ShowTableShape table() {
		// Checked on every event, so a table element outside a table graphic frame does nothing.
		return context.getShape() instanceof ShowTableShape ? (ShowTableShape) context.getShape() : null;
	}

	@Override
	public void start(String uri, String localName, Attributes attributes) {
		ShowTableShape table = table();
		if (table == null) {
			return;
		}
		if (localName.equals("tblPr")) {
			TableProperties properties = table.getTableProperties();
			properties.firstRow = isSet(attributes.getValue("firstRow"));
			properties.lastRow = isSet(attributes.getValue("lastRow"));
			properties.firstColumn = isSet(attributes.getValue("firstCol"));
			properties.lastColumn = isSet(attributes.getValue("lastCol"));
			properties.bandRow = isSet(attributes.getValue("bandRow"));
			properties.bandColumn = isSet(attributes.getValue("bandCol"));
			context.tableBuilder.push(properties);
		} else if (localName.equals("tableStyleId")) {
			// The text may arrive in several character events; charactersForNsHandler appends them
			// until the element ends.
			styleId = new StringBuilder();
		} else if (localName.equals("gridCol")) {
			// Widths are appended in document order, one per gridCol.
			table.getColumnWidths().add(Integer.valueOf(toTwips(attributes.getValue("w"))));
		} else if (localName.equals("tr")) {
			TableRow row = new TableRow();
			row.height = toTwips(attributes.getValue("h"));
			table.getTableRowList().add(row);
		} else if (localName.equals("tc") && !table.getTableRowList().isEmpty()) {
			TableCell cell = new TableCell();
			// An absent span counts as 1; a non-numeric value throws NumberFormatException.
			cell.gridSpan = attributes.getValue("gridSpan") == null ? 1 : Integer.parseInt(attributes.getValue("gridSpan"));
			cell.rowSpan = attributes.getValue("rowSpan") == null ? 1 : Integer.parseInt(attributes.getValue("rowSpan"));
			cell.hMerge = isSet(attributes.getValue("hMerge"));
			cell.vMerge = isSet(attributes.getValue("vMerge"));
			DefaultStyledDocument doc = new DefaultStyledDocument();
			doc.setShapeObject(table);
			cell.getTextBody().doc = doc;
			table.getTableRowList().get(table.getTableRowList().size() - 1).getTableCellList().add(cell);
			// Points the DrawingML text handlers at this cell's document and resets their text
			// state, so nothing carries over from the previous cell.
			context.textDoc = doc;
			context.styleData.textState.reset();
		} else if (localName.equals("tcPr")) {
			// The cell added last is the one this tcPr belongs to.
			context.tableBuilder.push(currentCell(table).getCellProperties());
		}
	}

	@Override
	public void end(String uri, String localName) {
		if (table() == null) {
			return;
		}
		if (localName.equals("tblPr") || localName.equals("tcPr")) {
			context.tableBuilder.pop();
		} else if (localName.equals("tableStyleId") && styleId != null) {
			// Trimmed so that whitespace around the id inside the element is dropped.
			table().getTableProperties().styleId = styleId.toString().trim();
			styleId = null;
		} else if (localName.equals("tc")) {
			// Ends the cell's text while context.textDoc still points at this cell's document.
			presentationHandler.finishText();
		}
	}

	@Override
	public void charactersForNsHandler(char[] chars, int start, int length) {
		if (styleId != null) {
			styleId.append(chars, start, length);
		}
	}

	private static TableCell currentCell(ShowTableShape table) {
		TableRow row = table.getTableRowList().get(table.getTableRowList().size() - 1);
		return row.getTableCellList().get(row.getTableCellList().size() - 1);
	}

	private static boolean isSet(String value) {
		// Anything else, an absent attribute included, is false.
		return "1".equals(value) || "true".equals(value);
	}

	private static int toTwips(String emu) {
		// An absent length gives 0; a non-numeric one throws NumberFormatException.
		return emu == null ? 0 : (int) Math.round(Long.parseLong(emu) / PresentationMLSaxHandler.EMU_PER_TWIP);
	}
}
