/*
 * Keeps a table's rows, its properties and its column widths, and copies a table with or without
 * its rows.
 */
package com.tf.show.doc.table;

import com.tf.show.doc.drawingmodel.ShowAutoShape;

import java.util.ArrayList;
import java.util.List;

/**
 * A table (graphic frame) on a slide: its rows of cells.
 */
public class ShowTableShape extends ShowAutoShape {
	private static final long serialVersionUID = 1L;

	private final TableElementList<TableRow> rows = new TableElementList<TableRow>();

	private TableProperties tableProperties = new TableProperties();

	/** the widths of the table's columns (a:gridCol), in twips */
	private final List<Integer> columnWidths = new ArrayList<Integer>();

	public TableElementList<TableRow> getTableRowList() {
		return rows;
	}

	public TableProperties getTableProperties() {
		return tableProperties;
	}

	public List<Integer> getColumnWidths() {
		return columnWidths;
	}

	/**
	 * @param withRows also the rows (the same row objects)
	 * @return a copy of the table shape
	 */
	public ShowTableShape copyTable(boolean withRows) {
		ShowTableShape copy = new ShowTableShape();
		copy.putAllFrom(this);
		// The copy shares the same TableProperties object, so changing its flags or style also
		// changes the original table.
		copy.tableProperties = tableProperties;
		// The width list is a new list, and its Integer entries are immutable.
		copy.columnWidths.addAll(columnWidths);
		if (withRows) {
			// Without rows, the copy's row list stays empty. With them, the list is separate but
			// the rows are shared, so editing a cell of the copy edits the original's cell.
			copy.rows.addAll(rows);
		}
		return copy;
	}
}
