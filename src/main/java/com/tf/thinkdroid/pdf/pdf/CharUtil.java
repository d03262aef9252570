/*
 * nextToken skips white space and comments, records where the token starts, then chooses by the
 * first byte. That byte starts a literal or hex string, a name, a dictionary bracket or other
 * delimiter, a number, or otherwise a keyword running up to the next delimiter. Names and keywords
 * are interned strings, so callers compare them with ==. Strings come back as PDFString with one
 * char per byte.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The tokenizer: reads the tokens of PDF syntax (numbers, names, strings, keywords and the
 * delimiters [ ] << >> { }) from a stream into a PdfNumber, whose type is 1 for an integer, 2 for
 * a real, 3 for a string, 5 for a name, 11 for a keyword or delimiter and 13 at the end.
 */
final class CharUtil {
	static final int INT = 1;
	static final int REAL = 2;
	static final int STRING = 3;
	static final int NAME = 5;
	static final int KEYWORD = 11;
	static final int EOF = 13;

	final XRefTable xref;
	final PdfInput stream;
	/** Where the last token read began. */
	int tokenStart;
	private final StringBuilder buf = new StringBuilder(64);

	CharUtil(XRefTable xref, PdfInput stream) {
		this.xref = xref;
		this.stream = stream;
	}

	static boolean isWhitespace(int c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0;
	}

	static boolean isDelimiter(int c) {
		return isWhitespace(c) || c == '(' || c == ')' || c == '<' || c == '>' || c == '['
				|| c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
	}

	/** Reads the next token into t. */
	void nextToken(PdfNumber t) {
		int c;
		// skip white space and comments
		while (true) {
			c = stream.peekByte();
			if (c == -1) {
				break;
			}
			if (c == '%') {
				// The comment's line end is left for the white-space branch to consume.
				while (c != -1 && c != '\r' && c != '\n') {
					stream.readByte();
					c = stream.peekByte();
				}
			} else if (isWhitespace(c)) {
				stream.readByte();
			} else {
				break;
			}
		}
		// tokenStart is taken after white space and comments, so it points at the token's first
		// byte.
		tokenStart = stream.getPosition();
		t.value = null;
		if (c == -1) {
			t.type = EOF;
			return;
		}
		stream.readByte();
		buf.setLength(0);
		switch (c) {
		case '(':
			readLiteral(t);
			return;
		case '/':
			buf.append('/');
			while ((c = stream.peekByte()) != -1 && !isDelimiter(c)) {
				stream.readByte();
				// #xx in a name gives one byte: /A#20B reads as "/A B". A # followed by a single
				// hex digit gives that digit's value, and a # followed by no hex digit stays a #.
				if (c == '#' && isHex(stream.peekByte())) {
					int h = hex(stream.readByte());
					int l = stream.peekByte();
					if (isHex(l)) {
						stream.readByte();
						c = (h << 4) | hex(l);
					} else {
						c = h;
					}
				}
				buf.append((char) c);
			}
			t.type = NAME;
			t.value = buf.toString().intern();
			return;
		case '<':
			if (stream.peekByte() == '<') {
				stream.readByte();
				keyword(t, "<<");
			} else {
				readHex(t);
			}
			return;
		case '>':
			if (stream.peekByte() == '>') {
				stream.readByte();
				keyword(t, ">>");
			} else {
				keyword(t, ">");
			}
			return;
		case '[':
		case ']':
		case '{':
		case '}':
		case ')':
			keyword(t, String.valueOf((char) c));
			return;
		default:
			break;
		}
		if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.') {
			buf.append((char) c);
			// After the first character, only digits, dots and minus signs continue a number; a +
			// ends it.
			while ((c = stream.peekByte()) != -1 && ((c >= '0' && c <= '9') || c == '.' || c == '-')) {
				buf.append((char) stream.readByte());
			}
			String s = buf.toString();
			try {
				if (s.indexOf('.') < 0) {
					long v = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
					// Integers outside int range become reals: 3000000000 reads as REAL 3.0E9.
					if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
						t.type = INT;
						t.intValue = (int) v;
						t.value = Integer.valueOf((int) v);
						return;
					}
				}
				float f = parseReal(s);
				t.type = REAL;
				t.floatValue = f;
				t.value = Float.valueOf(f);
			} catch (NumberFormatException e) {
				// Text that cannot be parsed, such as "-" or "5-", reads as the integer 0.
				t.type = INT;
				t.intValue = 0;
				t.value = Integer.valueOf(0);
			}
			return;
		}
		buf.append((char) c);
		while ((c = stream.peekByte()) != -1 && !isDelimiter(c)) {
			buf.append((char) stream.readByte());
		}
		keyword(t, buf.toString());
	}

	private static float parseReal(String s) {
		// numbers such as "--5" or "5-" come from damaged files: the sign counts once
		boolean neg = s.startsWith("-");
		String digits = s.replace("-", "").replace("+", "");
		// Examples: "-.5" gives -0.5, "." gives 0, and "1.2.3" is cut at the second dot to 1.2.
		if (digits.isEmpty() || digits.equals(".")) {
			return 0;
		}
		int dot = digits.indexOf('.');
		if (dot >= 0 && digits.indexOf('.', dot + 1) >= 0) {
			digits = digits.substring(0, digits.indexOf('.', dot + 1));
		}
		float f = Float.parseFloat(digits);
		return neg ? -f : f;
	}

	private static void keyword(PdfNumber t, String s) {
		t.type = KEYWORD;
		t.value = s.intern();
	}

	private void readLiteral(PdfNumber t) {
		// Parentheses nest, so (a(b)c) reads as a(b)c and only the matching ) ends the string; an
		// unterminated string ends at the stream's end.
		int depth = 1;
		int c;
		while ((c = stream.readByte()) != -1) {
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (--depth == 0) {
					break;
				}
			} else if (c == '\\') {
				c = stream.readByte();
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				// A backslash before an end of line joins the two lines and adds nothing.
				case '\r':
					if (stream.peekByte() == '\n') {
						stream.readByte();
					}
					continue;
				case '\n':
					continue;
				// A backslash at the stream's end adds nothing; the next read then ends the loop.
				case -1:
					continue;
				default:
					// Up to three octal digits make one byte, with higher bits dropped: \101 gives
					// 65 and \400 gives 0. Any other escaped character, such as \( or \\, stands
					// for itself.
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int i = 0; i < 2; i++) {
							int d = stream.peekByte();
							if (d < '0' || d > '7') {
								break;
							}
							stream.readByte();
							v = v * 8 + d - '0';
						}
						c = v & 0xff;
					}
					break;
				}
			} else if (c == '\r') {
				// an end of line in a string reads as one line feed
				if (stream.peekByte() == '\n') {
					stream.readByte();
				}
				c = '\n';
			}
			buf.append((char) c);
		}
		t.type = STRING;
		t.value = new PDFString(buf.toString());
	}

	private void readHex(PdfNumber t) {
		int c;
		int hi = -1;
		// Non-hex bytes such as spaces are skipped; the string ends at > or at the stream's end.
		while ((c = stream.readByte()) != -1 && c != '>') {
			if (!isHex(c)) {
				continue;
			}
			if (hi < 0) {
				hi = hex(c);
			} else {
				buf.append((char) ((hi << 4) | hex(c)));
				hi = -1;
			}
		}
		// An odd last digit is padded with 0: <414> gives 0x41, 0x40.
		if (hi >= 0) {
			buf.append((char) (hi << 4));
		}
		t.type = STRING;
		t.value = new PDFString(buf.toString());
	}

	private static boolean isHex(int c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static int hex(int c) {
		// OR-ing with 0x20 lowercases a letter, so A and a both give 10.
		return c <= '9' ? c - '0' : (c | 0x20) - 'a' + 10;
	}

	void close() {
	}
}
