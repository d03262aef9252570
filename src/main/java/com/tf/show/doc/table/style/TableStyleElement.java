/*
 * Lists the table parts a style styles. EnumMap keys such as DefaultTableStyle.styles iterate in
 * this declared order, from Whole_Table to NorthWest_Cell.
 */
package com.tf.show.doc.table.style;

/**
 * The parts of a table that a table style styles, from the whole table to its corner cells.
 * A later part's style goes over an earlier's.
 */
public enum TableStyleElement {
	Whole_Table, Band_1_Horizontal, Band_2_Horizontal, Band_1_Vertical, Band_2_Vertical, Last_Colume, First_Colume, Last_Row, First_Row, SouthEast_Cell, SouthWest_Cell, NorthEast_Cell, NorthWest_Cell
}
