/*
 * An unchecked exception whose int errorType tells the caller why a file could not become a
 * workbook; the message and the cause are optional.
 */
package com.tf.spreadsheet.filter;

/**
 * Thrown when a file cannot be converted into a workbook. errorType tells why: 2 the file is of no
 * format that the filters read, 3 the file cannot be read, 6 the format is too old.
 */
public class ConversionException extends RuntimeException {

	public final int errorType;

	public ConversionException(int errorType) {
		// Leaves the message and the cause null.
		this(errorType, null, null);
	}

	public ConversionException(int errorType, String message, Throwable cause) {
		super(message, cause);
		this.errorType = errorType;
	}
}
