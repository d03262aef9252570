/*
 * Holds a table's own fill, its style id and the built-in style resolved from that id. Six flags
 * turn on the style's first and last rows, first and last columns, and banding. On a new object
 * all flags are false and all references are null.
 */
package com.tf.show.doc.table;

import com.tf.show.doc.table.context.TableFillContext;
import com.tf.show.doc.table.style.template.DefaultTableStyle;

/**
 * A table's own properties (tblPr): its fill, its style, and which of the style's parts it
 * shows (a first and last row and column, banded rows and columns).
 */
public class TableProperties extends TableElement {
	private static final long serialVersionUID = 1L;

	public TableFillContext fillContext;

	public boolean firstRow;
	public boolean lastRow;
	public boolean firstColumn;
	public boolean lastColumn;
	public boolean bandRow;
	public boolean bandColumn;

	/** the style's id (a:tableStyleId); null for none */
	public String styleId;

	/** the built-in style that the id names; null for none */
	public DefaultTableStyle tableStyle;
}
