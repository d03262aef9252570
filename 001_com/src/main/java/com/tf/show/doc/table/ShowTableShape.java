package com.tf.show.doc.table;

import com.tf.show.doc.drawingmodel.ShowAutoShape;

/**
 * A table (graphic frame) on a slide: its rows of cells.
 */
public class ShowTableShape extends ShowAutoShape {
	private static final long serialVersionUID = 1L;

	private final TableElementList<TableRow> rows = new TableElementList<TableRow>();

	public TableElementList<TableRow> getTableRowList() {
		return rows;
	}

	/**
	 * @param withRows also the rows (the same row objects)
	 * @return a copy of the table shape
	 */
	public ShowTableShape copyTable(boolean withRows) {
		ShowTableShape copy = new ShowTableShape();
		copy.putAllFrom(this);
		if (withRows) {
			copy.rows.addAll(rows);
		}
		return copy;
	}
}
