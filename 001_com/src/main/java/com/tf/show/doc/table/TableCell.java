package com.tf.show.doc.table;

import com.tf.show.doc.text.DefaultStyledDocument;

import java.io.Serializable;

/**
 * A cell of a table on a slide, with its text.
 */
public class TableCell implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TextBody textBody = new TextBody();

	private final TableCellProperties cellProperties = new TableCellProperties();

	/**
	 * The text of a cell.
	 */
	public static class TextBody implements Serializable {
		private static final long serialVersionUID = 1L;

		public DefaultStyledDocument doc;
	}

	public TextBody getTextBody() {
		return textBody;
	}

	public TableCellProperties getCellProperties() {
		return cellProperties;
	}
}
