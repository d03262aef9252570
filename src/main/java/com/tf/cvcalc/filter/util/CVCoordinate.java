/*
 * A mutable pair of a row or column index and an offset inside it.
 */
package com.tf.cvcalc.filter.util;

/**
 * A position on a sheet as a row or column index and the offset into it.
 */
public class CVCoordinate {

	public int index;

	public int offset;
}
