package com.tf.thinkdroid.pdf.acroform;

/**
 * String helpers of the writers and the form code.
 */
public final class LinkUtils {
	private LinkUtils() {
	}

	/** Replaces every occurrence of from in s with to. */
	public static String replace(String s, String from, String to) {
		if (s == null || from.isEmpty()) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int start = 0;
		int i;
		while ((i = s.indexOf(from, start)) >= 0) {
			sb.append(s, start, i).append(to);
			start = i + from.length();
		}
		return sb.append(s, start, s.length()).toString();
	}
}
