/*
 * Stores one fill context for a cell. A new properties object has none, and setting null clears
 * any fill set before.
 */
package com.tf.show.doc.table;

import com.tf.show.doc.table.context.TableFillContext;

/**
 * A cell's properties (tcPr): its fill.
 */
public class TableCellProperties extends TableElement {
	private static final long serialVersionUID = 1L;

	private TableFillContext fillContext;

	public void setFillContext(TableFillContext fillContext) {
		this.fillContext = fillContext;
	}

	/**
	 * @return the cell's own fill; null when the table style gives it
	 */
	public TableFillContext getFillContext() {
		return fillContext;
	}

}
