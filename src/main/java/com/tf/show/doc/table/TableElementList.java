/*
 * An ArrayList under its own name; it adds no behaviour of its own.
 */
package com.tf.show.doc.table;

import java.util.ArrayList;

/**
 * The rows of a table, or the cells of a row, in order.
 */
public class TableElementList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
