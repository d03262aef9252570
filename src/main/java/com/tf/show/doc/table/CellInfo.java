/*
 * Bundles a hit cell with its row and column in final fields, so a result cannot change after it
 * is made.
 */
package com.tf.show.doc.table;

/**
 * A cell of a table found by a hit test: the cell and its row and column.
 */
public final class CellInfo {

	public final TableCell selectedCell;
	public final int row;
	public final int column;

	public CellInfo(TableCell selectedCell, int row, int column) {
		this.selectedCell = selectedCell;
		this.row = row;
		this.column = column;
	}
}
