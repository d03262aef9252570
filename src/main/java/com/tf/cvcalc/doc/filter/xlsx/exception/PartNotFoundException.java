/*
 * Checked exception whose message is just the missing part's name.
 */
package com.tf.cvcalc.doc.filter.xlsx.exception;

/**
 * Thrown when a part that an OOXML package must hold is missing.
 */
public class PartNotFoundException extends Exception {

	public PartNotFoundException(String partName) {
		super(partName);
	}
}
