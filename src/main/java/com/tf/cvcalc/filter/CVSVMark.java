package com.tf.cvcalc.filter;

/**
 * Separator marks of character separated values, the base of the text loaders.
 */
public class CVSVMark {

	/** separator of comma separated values */
	public static final String COMMA_SEPARATOR = ","; //$NON-NLS-1$

	/** the quote that encloses a value holding separators, quotes or line breaks */
	public static final char QUOTE = '"';
}
