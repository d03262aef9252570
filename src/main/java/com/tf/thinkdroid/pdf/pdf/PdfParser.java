/*
 * Parses objects by recursive descent over CharUtil's tokens. One token of look-ahead sits in
 * token, and pending holds the extra tokens needed to tell "N G R" from plain integers. Objects
 * read through readEncryptedObject have their strings and stream data decrypted with a per-object
 * key that is set only for that call. A stream object's data becomes a sub-stream of the file,
 * which is decrypted when needed and then wrapped in its filters by decode. Keywords and names are
 * compared with ==, which relies on their being interned strings.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.ArrayList;

/**
 * Reads objects from the tokenizer: numbers (Integer, Float), strings (PDFString), names and
 * keywords (interned String, names with their slash), booleans, arrays (PDFArray), dictionaries
 * (PDFDict), references "N G R" (IndirectRef) and, when streams are allowed, a dictionary
 * followed by "stream" (a PdfInput over its decoded data). token is the next token, read ahead.
 */
final class PdfParser {
	final PdfNumber token = new PdfNumber();
	private final XRefTable xref;
	private final CharUtil lexer;
	private final boolean allowStreams;
	/** Tokens read past the current one while looking for "G R". */
	private final ArrayList<PdfNumber> pending = new ArrayList<PdfNumber>(2);
	private byte[] key;
	private int algorithm;
	private int keyLength;
	private int objNum;
	private int objGen;

	PdfParser(XRefTable xref, CharUtil lexer, boolean allowStreams) {
		this.xref = xref;
		this.lexer = lexer;
		this.allowStreams = allowStreams;
		// The first token is read at once, so readObject always finds its current token in place.
		shift();
	}

	private void shift() {
		if (!pending.isEmpty()) {
			// Queued tokens are replayed before new ones are read, so looking ahead never loses
			// input.
			copy(pending.remove(0), token);
		} else {
			lexer.nextToken(token);
		}
	}

	private PdfNumber peek(int i) {
		// Tokens are read into pending until index i exists; peek(1) may read two tokens.
		while (pending.size() <= i) {
			PdfNumber t = new PdfNumber();
			lexer.nextToken(t);
			pending.add(t);
		}
		return pending.get(i);
	}

	private static void copy(PdfNumber from, PdfNumber to) {
		to.type = from.type;
		to.value = from.value;
		to.intValue = from.intValue;
		to.floatValue = from.floatValue;
	}

	/** Returns the read-ahead token as it stands and reads the one after it. */
	Object readNextObject() {
		// The value is taken as is, so "[" or "<<" comes back as a keyword string and no array or
		// dictionary is built.
		Object v = token.type == CharUtil.EOF ? null : token.value;
		shift();
		return v;
	}

	Object readObject() {
		return readObject(0);
	}

	/** Reads an object whose strings and streams are decrypted with the given key (none if null). */
	Object readEncryptedObject(byte[] key, int algorithm, int keyLength, int objNum, int gen) {
		this.key = key;
		this.algorithm = algorithm;
		this.keyLength = keyLength;
		this.objNum = objNum;
		this.objGen = gen;
		try {
			return readObject(0);
		} finally {
			// The key is cleared in finally, so later readObject calls never decrypt, not even
			// after an exception in the middle.
			this.key = null;
		}
	}

	private Object readObject(int depth) {
		switch (token.type) {
		case CharUtil.EOF:
			return null;
		case CharUtil.INT: {
			int n = token.intValue;
			// For "12 0 R", token is 12, peek(0) is 0 and peek(1) is R, and three shifts consume
			// all of them to give IndirectRef(12, 0). For "12 0 obj" only 12 is consumed, and the
			// queued tokens are replayed by later shifts.
			PdfNumber t2 = peek(0);
			if (t2.type == CharUtil.INT) {
				PdfNumber t3 = peek(1);
				if (t3.type == CharUtil.KEYWORD && t3.value == "R") {
					int g = t2.intValue;
					shift();
					shift();
					shift();
					return new IndirectRef(n, g);
				}
			}
			shift();
			return Integer.valueOf(n);
		}
		case CharUtil.STRING: {
			PDFString s = (PDFString) token.value;
			shift();
			if (key != null) {
				// The string is decrypted in place, on the same PDFString instance that the lexer
				// produced.
				s.value = decrypt(s.value);
			}
			return s;
		}
		case CharUtil.KEYWORD:
			break;
		default: {
			Object v = token.value;
			shift();
			return v;
		}
		}
		Object kw = token.value;
		// Beyond a depth of 100, "[" and "<<" are not expanded and come back as plain keyword
		// strings, which bounds the recursion.
		if (kw == "[" && depth < 100) {
			shift();
			PDFArray array = new PDFArray(xref);
			while (token.type != CharUtil.EOF && token.value != "]") {
				array.add(readObject(depth + 1));
			}
			shift();
			return array;
		}
		if (kw == "<<" && depth < 100) {
			shift();
			PDFDict dict = new PDFDict(xref);
			while (token.type != CharUtil.EOF && token.value != ">>") {
				// A key that is not a name is dropped, and reading goes on with the next token.
				if (token.type != CharUtil.NAME) {
					// a damaged entry: skip the token
					shift();
					continue;
				}
				String name = (String) token.value;
				shift();
				// A name with no value before ">>" or the end is dropped.
				if (token.type == CharUtil.EOF || token.value == ">>") {
					break;
				}
				dict.putObject(name, readObject(depth + 1));
			}
			// With nothing queued, the lexer stands just after ">>". Reading the next token
			// directly tells whether "stream" follows and, if it does, leaves the input where the
			// raw data begins. Otherwise that token already is the proper read-ahead. When tokens
			// are queued the input has moved past them, so no stream is looked for.
			if (allowStreams && pending.isEmpty()) {
				// the ">>" is the current token: whether "stream" follows decides
				lexer.nextToken(token);
				if (token.type == CharUtil.KEYWORD && token.value == "stream") {
					return readStream(dict);
				}
				return dict;
			}
			shift();
			return dict;
		}
		if (kw == "true" || kw == "false") {
			shift();
			return Boolean.valueOf(kw == "true");
		}
		if (kw == "null") {
			shift();
			return null;
		}
		shift();
		return kw;
	}

	/**
	 * The next n bytes of the input as a stream, from where the read-ahead token begins (the
	 * fixed-width entries of an xref table); the token after them is read ahead.
	 */
	PdfInput readStream(int n) {
		PdfInput in = lexer.stream;
		int start = lexer.tokenStart;
		// Queued tokens were read from bytes that now belong to the stream, so they are dropped.
		pending.clear();
		PdfInput stream = in.getDictStream().createSubStream(start, true, n, null);
		// The input moves past the n bytes, and the next token is read from there.
		in.setPosition(start + n, 0);
		lexer.nextToken(token);
		return stream;
	}

	/** The data of a stream object: after "stream" and its end of line, /Length bytes. */
	private PdfInput readStream(PDFDict dict) {
		PdfInput in = lexer.stream;
		int c = in.peekByte();
		// After "stream" comes CR LF, LF or a lone CR; each is consumed, so start is the first
		// data byte.
		if (c == '\r') {
			in.readByte();
			c = in.peekByte();
		}
		if (c == '\n') {
			in.readByte();
		}
		int start = in.getPosition();
		Object len = dict.getResolved("/Length");
		// A /Length that is missing, not an integer or not positive falls back to a scan for
		// "endstream".
		int length = len instanceof Integer ? (Integer) len : 0;
		DictStream base = in.getDictStream();
		if (length <= 0) {
			length = findEndStream(in, start);
		}
		in.setPosition(start + length, 0);
		PdfInput stream = base.createSubStream(start, true, length, dict);
		// Cross-reference streams are taken unencrypted, so only other streams are decrypted.
		if (key != null && dict.get("/Type") != "/XRef") {
			stream = decryptStream(stream, dict);
		}
		lexer.nextToken(token);
		// If "endstream" follows the data, it is skipped, so the read-ahead is the token after the
		// stream.
		if (token.type == CharUtil.KEYWORD && token.value == "endstream") {
			lexer.nextToken(token);
		}
		return decode(stream, dict);
	}

	/** For a missing or wrong /Length: the data runs up to the next "endstream". */
	private static int findEndStream(PdfInput in, int start) {
		in.setPosition(start, 0);
		final String end = "endstream";
		int matched = 0;
		int pos = start;
		int c;
		while ((c = in.readByte()) != -1) {
			pos++;
			// After a mismatch, matching restarts and counts the current byte as a first 'e' when
			// it is one, so "eendstream" is still found.
			if (c == end.charAt(matched)) {
				if (++matched == end.length()) {
					// pos counts the bytes read, so the length excludes the keyword: from start 0,
					// "xyendstream" ends at pos 11 and gives 11 - 9 - 0 = 2. Any end of line
					// before the keyword stays in the data.
					int length = pos - end.length() - start;
					in.setPosition(start, 0);
					return length;
				}
			} else {
				matched = c == 'e' ? 1 : 0;
			}
		}
		in.setPosition(start, 0);
		// Without "endstream", the data runs to the end of the input.
		return pos - start;
	}

	/** Puts the stream's filters (/Filter with /DecodeParms) over it, in their order. */
	static PdfInput decode(PdfInput stream, PDFDict dict) {
		Object filter = dict.getResolved("/Filter");
		Object parms = dict.getResolved("/DecodeParms");
		if (filter instanceof String) {
			return applyFilter(stream, (String) filter, parms instanceof PDFDict ? (PDFDict) parms : null);
		}
		if (filter instanceof PDFArray) {
			PDFArray filters = (PDFArray) filter;
			for (int i = 0; i < filters.size(); i++) {
				Object f = filters.getResolved(i);
				// /DecodeParms entries pair with filters by index; a single dictionary given with
				// a /Filter array is not used.
				Object p = parms instanceof PDFArray ? ((PDFArray) parms).getResolved(i) : null;
				if (f instanceof String) {
					PdfInput next = applyFilter(stream, (String) f, p instanceof PDFDict ? (PDFDict) p : null);
					// applyFilter returns its input unchanged for the image codecs and for unknown
					// names, and the chain stops there, so later filters never run over data that
					// is still encoded.
					if (next == stream) {
						break;
					}
					stream = next;
				}
			}
		}
		return stream;
	}

	private static PdfInput applyFilter(PdfInput stream, String name, PDFDict parms) {
		// A missing or non-integer parameter takes its default; predictor 1 means no prediction.
		int predictor = intParam(parms, "/Predictor", 1);
		int colors = intParam(parms, "/Colors", 1);
		int bits = intParam(parms, "/BitsPerComponent", 8);
		int columns = intParam(parms, "/Columns", 1);
		if (name == "/FlateDecode" || name == "/Fl") {
			return new FlateDecodeStream(stream, predictor, colors, bits, columns);
		}
		if (name == "/LZWDecode" || name == "/LZW") {
			return new LzwDecoder(stream, predictor, colors, bits, columns, intParam(parms, "/EarlyChange", 1));
		}
		if (name == "/ASCII85Decode" || name == "/A85") {
			return new Ascii85Decoder(stream);
		}
		if (name == "/ASCIIHexDecode" || name == "/AHx") {
			return asciiHexDecode(stream);
		}
		if (name == "/RunLengthDecode" || name == "/RL") {
			return runLengthDecode(stream);
		}
		// image codecs (DCT, JPX, CCITT, JBIG2) are read by the image code from the encoded data
		return stream;
	}

	private static PdfInput asciiHexDecode(PdfInput stream) {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		int c;
		int hi = -1;
		stream.rewind();
		// Characters that are not hex digits, such as whitespace, are skipped, and '>' ends the
		// data; "41 42>" gives the bytes 0x41 and 0x42.
		while ((c = stream.readByte()) != -1 && c != '>') {
			int d = Character.digit(c, 16);
			if (d < 0) {
				continue;
			}
			if (hi < 0) {
				hi = d;
			} else {
				bos.write((hi << 4) | d);
				hi = -1;
			}
		}
		if (hi >= 0) {
			// An odd final digit is padded with a zero nibble, so "A>" gives 0xA0.
			bos.write(hi << 4);
		}
		byte[] out = bos.toByteArray();
		return new ByteInput(out, 0, out.length, stream.getDict());
	}

	private static PdfInput runLengthDecode(PdfInput stream) {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		int c;
		stream.rewind();
		loop:
		while ((c = stream.readByte()) != -1 && c != 128) {
			if (c < 128) {
				for (int i = 0; i <= c; i++) {
					int b = stream.readByte();
					if (b == -1) {
						break loop;
					}
					bos.write(b);
				}
			} else {
				int b = stream.readByte();
				if (b == -1) {
					break;
				}
				for (int i = 0; i < 257 - c; i++) {
					bos.write(b);
				}
			}
		}
		byte[] out = bos.toByteArray();
		return new ByteInput(out, 0, out.length, stream.getDict());
	}

	private static int intParam(PDFDict parms, String key, int def) {
		Object o = parms != null ? parms.getResolved(key) : null;
		return o instanceof Integer ? (Integer) o : def;
	}

	private String decrypt(String s) {
		// Each char carries one byte (0 to 255), so the string maps byte for byte and the result
		// is built the same way.
		byte[] data = new byte[s.length()];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) s.charAt(i);
		}
		byte[] out = crypt(data);
		char[] chars = new char[out.length];
		for (int i = 0; i < out.length; i++) {
			chars[i] = (char) (out[i] & 0xff);
		}
		return new String(chars);
	}

	private byte[] crypt(byte[] data) {
		// A new encrypter is made for each call because each one keeps a single output.
		PdfEncrypter encrypter = new PdfEncrypter(new ByteInput(data, 0, data.length, null), key,
				algorithm, keyLength, objNum, objGen);
		encrypter.decrypt = true;
		encrypter.process();
		return encrypter.getOutput();
	}

	private PdfInput decryptStream(PdfInput stream, PDFDict dict) {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		int c;
		stream.rewind();
		while ((c = stream.readByte()) != -1) {
			bos.write(c);
		}
		// The whole stream is buffered before decryption; the result keeps the dictionary so that
		// decode finds the filters.
		byte[] out = crypt(bos.toByteArray());
		return new ByteInput(out, 0, out.length, dict);
	}

	void close() {
		lexer.close();
	}
}
