/*
 * Wraps one fill format in a final field. fillFormatToFillContext only calls the constructor, so
 * both give the same kind of object.
 */
package com.tf.show.doc.table.context;

import com.tf.drawing.FillFormat;

import java.io.Serializable;

/**
 * The fill of a table or a cell.
 */
public class TableFillContext implements Serializable {
	private static final long serialVersionUID = 1L;

	public final FillFormat fillFormat;

	public TableFillContext(FillFormat fillFormat) {
		this.fillFormat = fillFormat;
	}

	public static TableFillContext fillFormatToFillContext(FillFormat fillFormat) {
		return new TableFillContext(fillFormat);
	}
}
