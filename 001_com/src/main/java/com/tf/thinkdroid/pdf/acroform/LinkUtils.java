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

	/**
	 * value / max as a PDF number with at most the given fractional digits, trailing zeros
	 * dropped: 255 of 255 is "1", 128 of 255 with 10 digits "0.5019607843", 0 is "0".
	 */
	public static String formatComponent(int value, int digits, int max) {
		String s = formatComponentPadded(value, digits, max);
		if (s.indexOf('.') >= 0) {
			int end = s.length();
			while (s.charAt(end - 1) == '0') {
				end--;
			}
			if (s.charAt(end - 1) == '.') {
				end--;
			}
			s = s.substring(0, end);
		}
		return s;
	}

	/** value / max as a PDF number with exactly the given fractional digits: "0.5000000000". */
	public static String formatComponentPadded(int value, int digits, int max) {
		return new java.math.BigDecimal(value).divide(new java.math.BigDecimal(max), digits,
				java.math.RoundingMode.HALF_UP).toPlainString();
	}
}
