/*
 * Maps a view point to a table cell by cutting the table's laid-out bounds into equal rows and
 * columns. init prepares the renderer whose layout getCellInfo reads, so it must run first.
 */
package com.tf.thinkdroid.show.graphics;

import com.tf.show.doc.table.CellInfo;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableElementList;
import com.tf.show.doc.table.TableCell;
import com.tf.thinkdroid.show.ShowActivity;

import java.awt.Rectangle;

/**
 * Finds the cell of a table under a point of the slide view.
 */
public final class TableHitTester {

	private final TableShapeRenderer renderer = new TableShapeRenderer();

	public void init(ShowActivity activity, ShowTableShape table) {
		renderer.init(activity, table);
	}

	/** @return the cell at a point of the view at a zoom, null for none */
	public CellInfo getCellInfo(ShowTableShape table, float zoom, float x, float y) {
		Rectangle r = renderer.layout.getBounds(table);
		int rows = renderer.layout.rows;
		int columns = renderer.layout.columns;
		if (rows == 0 || columns == 0 || r.width == 0 || r.height == 0 || zoom <= 0) {
			return null;
		}
		// The point is unzoomed into slide units, then scaled by rows over height; e.g. 4 rows,
		// height 400, 250 below the top gives 2.5, truncated to row 2.
		int row = (int) ((y / zoom - r.y) * rows / r.height);
		int column = (int) ((x / zoom - r.x) * columns / r.width);
		if (row < 0 || row >= rows || column < 0) {
			return null;
		}
		TableElementList<TableCell> cells = table.getTableRowList().get(row).getTableCellList();
		// A column past the end of that row's cell list also gives null.
		return column < cells.size() ? new CellInfo(cells.get(column), row, column) : null;
	}
}
