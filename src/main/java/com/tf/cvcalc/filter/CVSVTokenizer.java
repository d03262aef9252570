/*
 * Splits the whole row in the constructor, in one left-to-right pass, and keeps the values for
 * getTokens.
 */
package com.tf.cvcalc.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one row of character separated values into its values. A value enclosed in quotes may
 * hold the separator and line breaks, and a doubled quote inside it stands for one quote.
 */
public class CVSVTokenizer {

	private final List<String> tokens = new ArrayList<String>();

	public CVSVTokenizer(String row, String separator) {
		int len = row.length();
		int sepLen = separator.length();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (i < len) {
			char c = row.charAt(i);
			if (quoted) {
				if (c == CVSVMark.QUOTE) {
					// Inside quotes, a doubled quote adds one quote and a single quote closes the
					// value, so a,"b,""c""",d gives a, then b,"c", then d.
					if (i + 1 < len && row.charAt(i + 1) == CVSVMark.QUOTE) {
						value.append(c);
						i += 2;
						continue;
					}
					quoted = false;
				} else {
					value.append(c);
				}
				i++;
			} else if (row.startsWith(separator, i)) {
				tokens.add(value.toString());
				value.setLength(0);
				i += sepLen;
			} else {
				// A quote opens a quoted value only when everything before it in the value is
				// blank, and that blank is dropped. Elsewhere quotes are kept as text, and text
				// after a closing quote is appended to the value.
				if (c == CVSVMark.QUOTE && value.toString().trim().length() == 0) {
					value.setLength(0);
					quoted = true;
				} else {
					value.append(c);
				}
				i++;
			}
		}
		// The last value is always added, so an empty row gives one empty value and a trailing
		// separator gives an empty last value.
		tokens.add(value.toString());
	}

	/**
	 * @return the values of the row, as strings, in their order
	 */
	public Object[] getTokens() {
		return tokens.toArray();
	}
}
