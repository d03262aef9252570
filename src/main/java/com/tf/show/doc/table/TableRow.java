/*
 * Holds a row's height and its cells. The cell list is created with the row and never replaced;
 * only its contents change.
 */
package com.tf.show.doc.table;

import java.io.Serializable;

/**
 * A row of a table on a slide: its cells.
 */
public class TableRow implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the row's height (a:tr h), in twips */
	public int height;

	private final TableElementList<TableCell> cells = new TableElementList<TableCell>();

	public TableElementList<TableCell> getTableCellList() {
		return cells;
	}
}
