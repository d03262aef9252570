package com.tf.show.doc.table;

import com.tf.show.doc.table.context.TableFillContext;

/**
 * A table's own properties (tblPr): its fill.
 */
public class TableProperties extends TableElement {
	private static final long serialVersionUID = 1L;

	public TableFillContext fillContext;
}
