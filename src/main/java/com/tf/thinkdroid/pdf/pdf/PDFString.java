/*
 * Wraps a string object's bytes; toString writes them back as a literal string.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A string object. value holds its bytes one char each (0-255), as read from a literal (...) or
 * hexadecimal <...> string.
 */
public final class PDFString {
	public String value;

	public PDFString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('(');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only parentheses and backslash are escaped, so a(b prints as (a\(b).
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append(')').toString();
	}
}
