/*
 * Gives the parts of a table one common serializable type; it adds no state or behaviour.
 */
package com.tf.show.doc.table;

import java.io.Serializable;

/**
 * A part of a table that a table's XML builds: the table's properties, a row, a cell's
 * properties.
 */
public abstract class TableElement implements Serializable {
	private static final long serialVersionUID = 1L;
}
