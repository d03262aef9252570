package com.tf.thinkdroid.pdf.pdf;

/**
 * The class implements the ASCII85Decode filter that decodes data that has been encoded in ASCII base-85 encoding and produces binary data.
 */
final class Ascii85Decoder extends FilterStream {
	
	private int[] groupChars;
	private int[] outBytes;
	
	private int outIndex;
	private int outCount;
	private boolean eof;
	
	Ascii85Decoder(PdfInput source) {
		super(source);
		groupChars = new int[5];
		outBytes = new int[4];
		outIndex = outCount = 0;
		eof = false;
	}
	
	@Override
	public final void rewind() {
		source.rewind();
		outIndex = outCount = 0;
		eof = false;
	}
	
	@Override
	final int readByte() {
		// Only readByte advances; peekByte returns the current byte without consuming it.
		int ret = peekByte();
		outIndex++;
		return ret;
	}

	@Override
	final int peekByte() {
		if (outIndex >= outCount) {
			if (eof) {
				return -1;
			}
			
			outIndex = 0;
			
			do {
				groupChars[0] = source.readByte();
			} while (CharUtil.isWhitespace(groupChars[0]));
			
			// '~' or the end of input ends decoding.
			if (groupChars[0] == '~' || groupChars[0] == -1) {
				eof = true;
				outCount = 0;
				return -1;
			} else if (groupChars[0] == 'z') {
				outBytes[3] = outBytes[2] = outBytes[1] = outBytes[0] = 0;
				outCount = 4;
			} else {
				int groupSize = 1;
				do {
					do {
						groupChars[groupSize] = source.readByte();
					} while (CharUtil.isWhitespace(groupChars[groupSize]));
					
					if (groupChars[groupSize] == '~' || groupChars[groupSize] == -1) {
						break;
					}
					
					groupSize++;
				} while (groupSize < 5);

				// n characters before the end give n - 1 bytes. Missing positions get 'u',
				// digit value 84.
				outCount = groupSize - 1;
				if (groupSize < 5 && (groupChars[groupSize] == '~' || groupChars[groupSize] == -1)) {
					for (; groupSize < 5; groupSize++) {
						groupChars[groupSize] = 'u';
					}
					eof = true;
				}
				int chunk = 0;
				for (int i = 0; i < 5; i++) {
					// Five base-85 digits can exceed 32 bits; the low 32 are kept, and >>> shifts
					// them out unsigned.
					chunk = chunk * 85 + (groupChars[i] - 33);
				}
				for (int i = 3; i >= 0; i--) {
					outBytes[i] = chunk & 255;
					chunk >>>= 8;
				}
			}
		}
		return outBytes[outIndex];
	}
}
