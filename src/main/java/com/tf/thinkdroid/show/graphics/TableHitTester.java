package com.tf.thinkdroid.show.graphics;

import com.tf.show.doc.table.CellInfo;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableElementList;
import com.tf.show.doc.table.TableCell;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;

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
		// the point's offset in the table is walked down the rows' heights and across the columns' widths
		float k = ShowUtils.twipsToPixels(1);
		float top = y / zoom - r.y;
		int row = top < 0 ? -1 : 0;
		while (row >= 0 && row < rows && top >= table.getTableRowList().get(row).height * k) {
			top -= table.getTableRowList().get(row++).height * k;
		}
		float left = x / zoom - r.x;
		int column = left < 0 ? -1 : 0;
		while (column >= 0 && column < columns && left >= table.getColumnWidths().get(column) * k) {
			left -= table.getColumnWidths().get(column++) * k;
		}
		if (row < 0 || row >= rows || column < 0) {
			return null;
		}
		TableElementList<TableCell> cells = table.getTableRowList().get(row).getTableCellList();
		return column < cells.size() ? new CellInfo(cells.get(column), row, column) : null;
	}
}
