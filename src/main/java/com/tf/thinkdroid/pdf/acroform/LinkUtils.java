/*
 * Static helpers shared by the writers: PDF number, string, name, date and colour formatting, zlib
 * compression, URI cleanup for links, and a separator for joining. All are stateless except
 * Separator, whose toString changes state on first use. Numbers are built through BigDecimal, so
 * results are plain decimal text without exponents.
 */
package com.tf.thinkdroid.pdf.acroform;

/**
 * String helpers of the writers and the form code.
 */
public final class LinkUtils {
	private LinkUtils() {
	}

	/** Replaces every occurrence of from in s with to. */
	public static String replace(String s, String from, String to) {
		// A null s is returned unchanged, and so is any s when from is empty, since an empty
		// pattern would match at every index.
		if (s == null || from.isEmpty()) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int start = 0;
		int i;
		// The search resumes after the replaced match, so inserted text is never rescanned:
		// replace("aaa", "a", "aa") gives "aaaaaa".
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
		// Callers pass hundredths with max 100: 7250 gives padded "72.50" and then "72.5".
		String s = formatComponentPadded(value, digits, max);
		if (s.indexOf('.') >= 0) {
			int end = s.length();
			// The loop stops at the dot at the latest, because a '.' is known to be present;
			// results without a dot are left alone.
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
		// Rounds HALF_UP at the requested scale: 1 of 3 with 2 digits is "0.33", 2 of 3 is "0.67".
		// A max of 0 makes divide throw ArithmeticException.
		return new java.math.BigDecimal(value).divide(new java.math.BigDecimal(max), digits,
				java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The text as a PDF string, unencrypted (an encrypted object's strings go through
	 * IndirectObject.writeString): a hex string or a literal with (, ) and \ escaped; text beyond
	 * ASCII goes as UTF-16BE with its byte order mark. Every caller passes null as the second
	 * argument.
	 */
	public static String encodeString(String text, Object unused, boolean hex) {
		byte[] bytes;
		boolean ascii = true;
		// Any char above 127 switches the whole string to UTF-16BE with FE FF in front; otherwise
		// each char becomes one byte.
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
				// Character.forDigit gives lowercase hex digits: a byte of 171 becomes "ab".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.append('>').toString();
		}
		sb.append('(');
		for (byte b : bytes) {
			// Each byte becomes a char from 0 to 255, so DataOutputStream.writeBytes, which keeps
			// only the low byte of each char, writes the exact byte back.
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
		// Bytes are tested rather than chars, so a non-ASCII character becomes its UTF-8 bytes,
		// each escaped: é is "#c3#a9", and a space is "#20".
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
		// Going through Float.toString keeps the short decimal form, so 0.1f stays 0.1 rather than
		// its binary expansion. toPlainString writes 100 rather than 1E+2 after
		// stripTrailingZeros.
		String s = new java.math.BigDecimal(Float.toString(value)).setScale(digits, java.math.RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	/** The time as a PDF date in the device's time zone: D:20261214153000+09'00'. */
	public static String formatDate(long millis, java.util.Locale locale) {
		java.util.Calendar cal = java.util.Calendar.getInstance(locale);
		cal.setTimeInMillis(millis);
		// ZONE_OFFSET plus DST_OFFSET, turned from milliseconds into minutes: +9 hours is 540,
		// written "+09'00'"; -330 gives "-05'30'"; 0 gives "Z".
		int offset = (cal.get(java.util.Calendar.ZONE_OFFSET) + cal.get(java.util.Calendar.DST_OFFSET)) / 60000;
		String zone = offset == 0 ? "Z" : String.format(locale, "%c%02d'%02d'", offset < 0 ? '-' : '+',
				Math.abs(offset) / 60, Math.abs(offset) % 60);
		// Calendar months count from 0, hence the + 1. Calendar.getInstance uses the default time
		// zone, and the locale also decides which digits String.format writes.
		return String.format(locale, "D:%04d%02d%02d%02d%02d%02d", cal.get(java.util.Calendar.YEAR),
				cal.get(java.util.Calendar.MONTH) + 1, cal.get(java.util.Calendar.DAY_OF_MONTH),
				cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE),
				cal.get(java.util.Calendar.SECOND)) + zone;
	}

	/** The bytes compressed with zlib, as a /FlateDecode stream holds them. */
	public static byte[] compress(byte[] data) {
		// A default Deflater writes the zlib wrapper that /FlateDecode expects.
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		deflater.setInput(data);
		deflater.finish();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[4096];
		// Each deflate call fills at most one 4096-byte buffer, so the loop runs until all input
		// marked by finish has been drained. end frees the native compressor memory.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * The colour-setting operator for a content stream: "0.5 g" for a gray, "1 0 0 rg" else (G and
	 * RG for stroking); nothing for no colour.
	 */
	public static String formatColor(Color2 color, boolean stroke) {
		// A null colour, or one whose hasAlpha is false, yields an empty string, so a caller's
		// concatenation simply drops the operator.
		if (color == null || !color.hasAlpha()) {
			return "";
		}
		// Gray colours use the one-operand form with the red component's text; other colours use
		// the colour's own string as the three operands.
		if (color.isGray()) {
			return color.formatRed() + (stroke ? " G" : " g");
		}
		return color + (stroke ? " RG" : " rg");
	}

	/**
	 * A link's URI as an Intent takes it: trimmed, with http:// before a bare address such as
	 * www.example.com; null for none.
	 */
	public static String toUriString(String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return null;
		}
		uri = uri.trim();
		int colon = uri.indexOf(':');
		if (colon <= 0 || uri.substring(0, colon).indexOf('/') >= 0 || uri.substring(0, colon).indexOf('.') >= 0) {
			uri = "http://" + uri;
		}
		return uri;
	}

	/**
	 * Prints nothing the first time and the separator after that, so that appending it before
	 * each item separates the items.
	 */
	public static final class Separator {
		private final String separator;
		/**
		 * An instance serves one sequence; joining another list needs a new Separator.
		 */
		private boolean first = true;

		public Separator(String separator) {
			this.separator = separator;
		}

		public Separator(char separator) {
			this(String.valueOf(separator));
		}

		@Override
		public String toString() {
			// Every conversion to a string counts as a use, so the instance must be converted
			// exactly once per item.
			if (first) {
				first = false;
				return "";
			}
			return separator;
		}

		/** The items between prefix and suffix, separated. */
		public static String join(String prefix, String suffix, String[] items, String separator) {
			// Unlike the instance form, join needs the whole array up front; an empty array gives
			// prefix + suffix.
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
