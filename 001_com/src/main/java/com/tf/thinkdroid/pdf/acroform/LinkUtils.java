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

	/**
	 * The text as a PDF string: through owner (encrypted with its object's key when the document
	 * is) when there is one, else as a hex string or a literal with (, ) and \ escaped; text
	 * beyond ASCII goes as UTF-16BE with its byte order mark.
	 */
	public static String encodeString(String text, IndirectObject owner, boolean hex) {
		if (owner != null) {
			return "(" + new String(owner.resolver.encodeString(text, owner.objectNumber, owner.generation),
					java.nio.charset.StandardCharsets.ISO_8859_1) + ")";
		}
		byte[] bytes;
		boolean ascii = true;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 127) {
				ascii = false;
				break;
			}
		}
		if (ascii) {
			bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		} else {
			byte[] utf16 = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
			bytes = new byte[utf16.length + 2];
			bytes[0] = (byte) 0xFE;
			bytes[1] = (byte) 0xFF;
			System.arraycopy(utf16, 0, bytes, 2, utf16.length);
		}
		StringBuilder sb = new StringBuilder(bytes.length + 2);
		if (hex) {
			sb.append('<');
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.append('>').toString();
		}
		sb.append('(');
		for (byte b : bytes) {
			char c = (char) (b & 0xff);
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append(')').toString();
	}

	/** A name's text (without its slash) with delimiters, whitespace, # and bytes beyond ASCII as #xx. */
	public static String escapeName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (byte b : name.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 32 || c >= 127 || "#()<>[]{}/%".indexOf(c) >= 0) {
				sb.append('#').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** The number with at most the given fractional digits, trailing zeros dropped: 1.5, 12, 0.125. */
	public static String formatFloat(float value, int digits) {
		String s = new java.math.BigDecimal(Float.toString(value)).setScale(digits, java.math.RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	/**
	 * Prints nothing the first time and the separator after that, so that appending it before
	 * each item separates the items.
	 */
	public static final class Separator {
		private final String separator;
		private boolean first = true;

		public Separator(String separator) {
			this.separator = separator;
		}

		public Separator(char separator) {
			this(String.valueOf(separator));
		}

		@Override
		public String toString() {
			if (first) {
				first = false;
				return "";
			}
			return separator;
		}

		/** The items between prefix and suffix, separated. */
		public static String join(String prefix, String suffix, String[] items, String separator) {
			StringBuilder sb = new StringBuilder(prefix);
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(items[i]);
			}
			return sb.append(suffix).toString();
		}
	}
}
