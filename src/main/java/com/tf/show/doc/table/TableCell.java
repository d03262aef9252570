/*
 * Holds one cell's text body and properties, each created with the cell and never replaced, plus
 * its span and merge fields. A new cell spans one column and one row and is not merged into any
 * other cell.
 */
package com.tf.show.doc.table;

import com.tf.show.doc.text.DefaultStyledDocument;

import java.io.Serializable;

/**
 * A cell of a table on a slide, with its text; a merged cell spans columns and rows, over the
 * cells merged into it.
 */
public class TableCell implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TextBody textBody = new TextBody();

	private final TableCellProperties cellProperties = new TableCellProperties();

	/** the columns and rows the cell spans (gridSpan, rowSpan) */
	public int gridSpan = 1, rowSpan = 1;

	/** whether the cell is merged into the one left of it (hMerge) or above it (vMerge) */
	public boolean hMerge, vMerge;

	/**
	 * The text of a cell.
	 */
	public static class TextBody implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Null until a text document is set; each cell's TextBody is a separate object.
		 */
		public DefaultStyledDocument doc;
	}

	public TextBody getTextBody() {
		return textBody;
	}

	public TableCellProperties getCellProperties() {
		return cellProperties;
	}
}
