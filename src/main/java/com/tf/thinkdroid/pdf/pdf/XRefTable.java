/*
 * Loads a PDF cross-reference index from a RandomAccessStream and resolves indirect objects
 * through it. The constructor finds the startxref offset near the end of the file, then follows
 * the chain of classic tables and xref streams through /Prev. Each section fills only slots still
 * at -1, so the newest section, which is read first, wins. If no section parses, or the trailer
 * lacks an indirect /Root, the whole file is rescanned line by line. getObject then uses each
 * entry's offset and type to parse a top-level object, decrypting it with the key given to
 * setEncryption, or to take one out of a compressed ObjectStream. Object streams and pages are
 * cached through weak references.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public final class XRefTable {
	/**
	 * Single-entry snapshot that getObject builds from the parallel arrays in XRefEntries; an
	 * offset of -1 means no section defined the object.
	 */
	public static final class XRefEntry {
		int offset;
		short generation;
		byte type;

		XRefEntry() {
			// initialise fields:
			offset = -1;
			generation = 0;
			type = 0;
		}
	}

	/**
	 * Whole-file input; every offset stored in xrefEntries is relative to baseOffset, which is
	 * taken from this stream's start.
	 */
	RandomAccessStream source;
	XRefEntries xrefEntries;
	IndirectRef rootRef;
	/**
	 * Trailer from the first section read successfully, which is the one at startxref; sections
	 * reached later through /Prev never replace it.
	 */
	PDFDict trailer;
	/**
	 * Positions of lines starting with "endstream"; only reconstructXref fills this, otherwise it
	 * stays null.
	 */
	Vector<Integer> endStreamOffsets;
	public boolean encrypted;
	int permissions;
	boolean encryptMetadata;
	/**
	 * Keys come from getObject, which uses an object stream's number plus xrefEntries.size; weak
	 * values let the collector drop parsed streams, which are rebuilt on the next miss.
	 */
	Hashtable<Integer, WeakReference<Object>> objectCache;
	Hashtable<Integer, WeakReference<PdfPage>> pageCache;
	/**
	 * Number parsed after the last "startxref" keyword; findStartXref leaves it unset when no
	 * parse succeeds.
	 */
	int startXref;
	private int baseOffset;
	/**
	 * Fixed at 32 bytes; setEncryption copies at most that many key bytes into it.
	 */
	private byte[] encryptionKey;
	private int keyLength;
	private int encryptRevision;
	private int encryptAlgorithm;
	/**
	 * Tells whether the section just read parsed fully; the constructor checks it only after the
	 * last section in the chain.
	 */
	private boolean xrefFound;
	/**
	 * Set to 1 whenever an xref stream is read and to 2 when a classic table carried /XRefStm, so
	 * the last section read decides what isXrefStream and isHybridXref report.
	 */
	private int xrefType;

	/**
	 * Three parallel arrays indexed by object number, all of length size. An offsets value of -1
	 * marks a slot no section has filled, and every reader writes only such slots, which is how
	 * earlier-read (newer) sections take precedence.
	 */
	static final class XRefEntries {
		public int[] offsets;
		public short[] generations;
		public byte[] types;
		public int size = 0;

		/**
		 * Reallocates all three arrays to exactly size, copies the first this.size entries and
		 * marks the rest unset. Callers pass only sizes above the current one; the copy needs the
		 * new arrays to hold this.size entries.
		 */
		final void ensureCapacity(int size) {
			final int[] offsets = new int[size];
			final short[] generations = new short[size];
			final byte[] types = new byte[size];

			if (this.size > 0) {
				System.arraycopy(this.offsets, 0, offsets, 0, this.size);
				System.arraycopy(this.generations, 0, generations, 0, this.size);
				System.arraycopy(this.types, 0, types, 0, this.size);
			}

			// New slots get offset -1 so later section readers treat them as unset.
			Arrays.fill(offsets, this.size, size, -1);
			Arrays.fill(generations, this.size, size, (short) 0);
			Arrays.fill(types, this.size, size, (byte) 0);

			this.offsets = offsets;
			this.generations = generations;
			this.types = types;
			this.size = size;
		}
	}

	XRefTable(final RandomAccessStream stream, final PdfRenderListener listener) throws DamagedException {
		this(stream, listener, false);
	}

	/**
	 * Steps run in order: locate startxref, walk the section chain, then require an indirect /Root
	 * in the trailer. Each fallback calls reconstructXref, which replaces all entries and throws
	 * DamagedException if no usable trailer exists. When the listener reports cancellation the
	 * constructor returns early, leaving rootRef null and the back-link on the trailer unset.
	 */
	private XRefTable(final RandomAccessStream stream, final PdfRenderListener listener,
			final boolean recover) throws DamagedException {
		encryptionKey = new byte[32];
		xrefEntries = new XRefEntries();
		trailer = null;
		endStreamOffsets = null;
		encrypted = false;
		permissions = 65532;
		encryptMetadata = false;
		objectCache = new Hashtable<Integer, WeakReference<Object>>();
		pageCache = new Hashtable<Integer, WeakReference<PdfPage>>();
		source = stream;
		baseOffset = source.getStart();
		int offset;
		// findStartXref returns 0 both when the keyword is missing and when its number fails to
		// parse, so offset 0 is treated as "no index found".
		if ((offset = this.findStartXref()) != 0) {
			final Vector<Integer> visited = new Vector<Integer>();
			// Each pass returns the /Prev offset or 0. The visited list stops cycles: startxref
			// 5000, /Prev 2000, then /Prev 5000 again ends the loop at the second 5000.
			do {
				visited.addElement(offset);
				offset = this.readXrefSection(offset, listener);
				if (listener != null && listener.pdfCancelled()) {
					return;
				}
			} while (offset != 0 && !visited.contains(offset));
			// xrefFound reflects only the last section read, so a broken old section at the end of
			// the chain also triggers reconstruction.
			if (!xrefFound) {
				this.reconstructXref();
			}
		} else {
			this.reconstructXref();
		}
		// A direct /Root dictionary is not accepted; reconstruction takes rootRef and trailer from
		// the last trailer in the file that has an indirect /Root.
		final Object root = trailer.get("/Root");
		if (root instanceof IndirectRef) {
			rootRef = (IndirectRef) root;
		} else {
			this.reconstructXref();
		}
		// Back-link so the trailer dictionary can resolve its indirect values through this table.
		trailer.xref = this;
	}

	/**
	 * Parses whatever sits at baseOffset + offset: either the keyword xref, meaning a classic
	 * table, or "N G obj" followed by a stream, meaning an xref stream. Returns the /Prev offset
	 * to follow next, or 0 to end the chain. Keywords are compared with ==, which in Java matches
	 * only when the parser returns the same interned String as the literal.
	 */
	private int readXrefSection(final int offset, final PdfRenderListener listener) {
		xrefFound = false;
		final PdfInput stream = source.createSubStream(baseOffset + offset, false,
				0, null);
		final CharUtil tokenizer = new CharUtil(null, stream);
		final PdfParser parser = new PdfParser(null, tokenizer, true);
		final Object obj = parser.readObject();

		try {
			if (obj == "xref") {
				xrefFound = true;
				final int newSize = readXrefTable(parser, listener);
				if (listener != null && listener.pdfCancelled()) {
					return 0;
				}
				return newSize;
			}
			int prev = 0;
			if (obj instanceof Integer) {
				final Object gen = parser.readObject();
				if (gen instanceof Integer) {
					final Object objkw = parser.readObject();
					if (objkw == "obj") {
						final Object newObj = parser.readObject();
						if (newObj instanceof PdfInput) {
							xrefFound = true;
							final PdfInput xrefStream = (PdfInput) newObj;
							int startOffset = 0;
							final int[] w = new int[3];
							// Reset so the section counts as found only once every entry range
							// below has been read.
							xrefFound = false;
							xrefType = 1;
							PDFDict dict = xrefStream.getDict();
							// /Size grows the arrays up front so the default range of 0 to Size-1
							// fits without resizing per row.
							final Object oLength = dict.get("/Size");
							if (oLength instanceof Integer) {
								final int length;
								if ((length = (Integer) oLength) >= 0) {
									if (length > xrefEntries.size) {
										xrefEntries.ensureCapacity(length);
									}
									final Object oW = dict.get("/W");
									// /W needs three field widths, each from 0 to 8 bytes; for
									// example /W [1 2 1] gives 4-byte rows: type, 2-byte offset,
									// 1-byte generation.
									if (oW instanceof PDFArray
											&& ((PDFArray) oW).items.size() >= 3) {
										boolean correct;
										int i;
										for (correct = true, i = 0; i < 3; ++i) {
											final Object ww = ((PDFArray) oW)
													.getResolved(i);
											if (ww instanceof Integer) {
												w[i] = (Integer) ww;
												if (w[i] < 0 || w[i] > 8) {
													correct = false;
													break;
												}
											} else {
												correct = false;
												break;
											}
										}
										if (correct) {
											xrefStream.rewind();
											startOffset = 0;
											final Object oIndex = dict
													.get("/Index");
											int numObjects;
											// /Index holds (first, count) pairs read from
											// consecutive rows; [0 10 20 5] fills objects 0–9 and
											// then 20–24. A non-integer or negative value, a
											// failed read or a cancellation marks the whole
											// section incorrect.
											if (oIndex instanceof PDFArray) {
												boolean done = false;
												int k = 0;
												while (k + 1 < ((PDFArray) oIndex).items
														.size()) {
													final Object objStart = ((PDFArray) oIndex)
															.getResolved(k);
													if (objStart instanceof Integer) {
														startOffset = (Integer) objStart;
														final Object objCount = ((PDFArray) oIndex)
																.getResolved(k + 1);
														if (objCount instanceof Integer) {
															numObjects = (Integer) objCount;
															if (startOffset >= 0
																	&& numObjects >= 0
																	&& this.readXrefStreamEntries(
																			xrefStream,
																			w, startOffset,
																			numObjects, listener)) {
																if (listener == null
																		|| !listener.pdfCancelled()) {
																	k += 2;
																	continue;
																}
															}
														}
													}
													done = true;
													break;
												}
												if (done) {
													correct = false;
												}
											} else {
												// Without /Index the rows cover objects 0 to Size-1.
												numObjects = length;
												if (!this.readXrefStreamEntries(
														xrefStream, w, startOffset,
														numObjects, listener)
														|| (listener != null && listener.pdfCancelled())) {
													correct = false;
												}
											}
											if (correct) {
												final Object oulPrev = dict
														.get("/Prev");
												if (oulPrev instanceof Integer) {
													prev = (Integer) oulPrev;
												}
												// Only the first stream dictionary read becomes the
												// trailer; older sections are used only for their
												// entries and /Prev.
												if (trailer == null) {
													trailer = dict;
												}
												xrefFound = true;
											}
											xrefStream.close();
										}
									}
								}
							}
						}
					}
				}
			}
			if (listener != null && listener.pdfCancelled()) {
				return 0;
			}
			// prev stays 0 whenever anything failed, which ends the constructor's chain walk.
			return prev;
		} finally {
			parser.close();
		}
	}

	/**
	 * Called with the parser just past the xref keyword. Loops over subsection headers "start
	 * count" until the trailer keyword. Each entry is a fixed 20-byte row: 10 offset digits, a
	 * space, 5 generation digits, a space, the type character and a two-byte line end. Returns the
	 * trailer's /Prev offset, or 0 on any malformed input or cancellation.
	 */
	private int readXrefTable(final PdfParser parser, final PdfRenderListener listener) {
		xrefFound = false;
		Object offset;
		while (true) {
			switch (parser.token.type) {
			case CharUtil.INT:
				offset = new Integer(parser.token.intValue);
				break;
			case CharUtil.REAL:
				offset = new Float(parser.token.floatValue);
				break;
			default:
				offset = parser.token.value;
				break;
			}
			if (offset == "trailer") {
				break;
			}
			if (!(offset instanceof Integer)) {
				return 0;
			}
			int startNum = (Integer) parser.readNextObject();
			final Object count = parser.readNextObject();
			if (!(count instanceof Integer)) {
				return 0;
			}
			final int numItems = (Integer) count;
			if (startNum < 0 || numItems < 0) {
				return 0;
			}
			if (startNum + numItems < 0) {
				return 0;
			}
			// Rejects counts whose 20-byte rows could not fit in the file; a count of 1,000,000
			// needs 20,000,000 bytes.
			if ((long) numItems * 20 > source.getLength()) {
				return 0;
			}
			// Growth doubles from the current size, or from 1024 when empty, until start + count
			// fits, capped at start + count + 5000. With 100000 slots and 100001 needed, doubling
			// gives 200000, which the cap cuts to 105001.
			if (startNum + numItems > xrefEntries.size) {
				int size;
				if (xrefEntries.size > 0) {
					size = xrefEntries.size * 2;
				} else {
					size = 1024;
				}
				while (startNum + numItems > size && size > 0) {
					size <<= 1;
				}
				// Shifting past the int range turns size negative, and the subsection is rejected.
				if (size < 0) {
					return 0;
				}
				if (size > startNum + numItems + 5000) {
					size = startNum + numItems + 5000;
				}
				xrefEntries.ensureCapacity(size);
			}
			final int arraySize = numItems * 20;
			final byte[] buffData = new byte[arraySize];
			final PdfInput stream = parser.readStream(arraySize);
			stream.rewind();
			try {
				stream.read(buffData, 0, arraySize);
			} catch (IOException ex) {
				return 0;
			}
			stream.close();
			int counter = 0;
			int ptr = 0;
			// The counter polls the listener for cancellation about once every 31 entries instead
			// of on every row.
			for (int i = startNum; i < startNum + numItems; ++i) {
				++counter;
				if (counter > 30) {
					if (listener != null && listener.pdfCancelled()) {
						return 0;
					}
					counter = 0;
				}
				int k = 0;
				boolean correct = true;
				// Bytes 48–57 are the ASCII digits '0'–'9'. A non-digit clears correct but the
				// value is still accumulated; the row "0000000017 00000 n" gives k = 17 and l = 0.
				for (int j = 0; j < 10; ++j) {
					final int kj = buffData[ptr++] & 0xff;
					if (kj < 48 || kj > 57) {
						correct = false;
					}
					k = k * 10 + (kj - 48);
				}
				int l = 0;
				++ptr;
				for (int j = 0; j < 5; ++j) {
					final int lj = buffData[ptr++] & 0xff;
					if (lj < 48 || lj > 57) {
						correct = false;
					}
					l = l * 10 + (lj - 48);
				}
				byte type = 1;
				// The pre-increment skips the space after the generation digits. 'n' (110) marks
				// an in-use entry of type 1 and must have clean digits; 'f' (102) marks a free
				// entry of type 0; any other byte rejects the table.
				final int mj = buffData[++ptr] & 0xff;
				if (mj == 110) {
					if (!correct) {
						return 0;
					}
				} else {
					if (mj != 102) {
						return 0;
					}
					type = 0;
				}
				// skip the type character and the two-byte line end
				ptr += 3;
				// Only unset slots are written, so an entry already taken from a newer section
				// keeps its value.
				if (xrefEntries.offsets[i] == -1) {
					xrefEntries.offsets[i] = k;
					xrefEntries.generations[i] = (short) l;
					xrefEntries.types[i] = type;
					// Handles tables that start numbering at 1 while their first row is the free
					// head "0000000000 65535 f". That row moves to slot 0 and the loop restarts
					// with startNum 0, so with header "1 3" the three rows land in objects 0, 1
					// and 2.
					if (i == 1 && startNum == 1 && k == 0 && l == 65535
							&& type == 0) {
						xrefEntries.offsets[1] = -1;
						xrefEntries.offsets[0] = k;
						xrefEntries.generations[0] = (short) l;
						xrefEntries.types[0] = type;
						i = 0;
						startNum = 0;
					}
				}
			}
		}

		// The current token is the trailer keyword; it is read off first so the next readObject
		// returns the dictionary after it.
		parser.readObject();
		final Object trailerDict = parser.readObject();
		if (!(trailerDict instanceof PDFDict)) {
			return 0;
		}
		final PDFDict dict = (PDFDict) trailerDict;
		final Object prev = dict.get("/Prev");
		int newOffset = 0;
		if (prev instanceof Integer) {
			newOffset = (Integer) prev;
		} else if (prev instanceof IndirectRef) {
			newOffset = ((IndirectRef) prev).objectNumber;
		}
		if (trailer == null) {
			trailer = dict;
		}
		xrefFound = true;
		// In hybrid files the /XRefStm stream is read right after its table, so it fills only
		// slots the table left at -1. Its own /Prev is discarded, and if the stream fails the
		// whole section returns 0 with xrefFound false.
		final Object stmOffset = dict.getResolved("/XRefStm");

		if (stmOffset instanceof Integer) {
			this.readXrefSection((Integer) stmOffset, listener);
			if (!xrefFound || (listener != null && listener.pdfCancelled())) {
				return 0;
			}
			xrefType = 2;
		}

		return newOffset;
	}

	/**
	 * Decodes numObjects rows for objects startOffset onward into unset slots, growing the arrays
	 * as readXrefTable does. A flate stream with a PNG predictor, widths 1, 2–4, 1 and a
	 * RandomAccessStream underneath is unfiltered here row by row. A non-flate stream, or one
	 * whose predictor is 1, is read in one block. Any other case reads byte by byte. Returns false
	 * on overflow, cancellation, premature end of data or an entry type other than 0, 1 or 2.
	 */
	private boolean readXrefStreamEntries(final PdfInput stream, final int[] w,
			final int startOffset, final int numObjects, final PdfRenderListener listener) {
		final int length;
		if ((length = startOffset + numObjects) < 0) {
			return false;
		}
		if (length > xrefEntries.size) {
			int size;
			if (xrefEntries.size > 0) {
				size = xrefEntries.size * 2;
			} else {
				size = 1024;
			}

			while (numObjects + startOffset > size && size > 0) {
				size <<= 1;
			}
			if (size < 0) {
				return false;
			}
			if (size > numObjects + startOffset + 5000) {
				size = numObjects + startOffset + 5000;
			}
			xrefEntries.ensureCapacity(size);
		}
		boolean bEndian = false;
		final boolean bByte2To4 = (w[0] == 1) && (w[1] >= 2) && (w[1] <= 4)
				&& (w[2] == 1);
		boolean bSingle = true;
		FlateDecodeStream pStream;
		try {
			if (stream instanceof FlateDecodeStream) {
				pStream = (FlateDecodeStream) stream;
				if (pStream.params != null) {
					bEndian = bByte2To4 && (pStream.params.predictor >= 10);
					bSingle = (pStream.params.predictor == 1);
				}
				bEndian = (pStream.getDictStream() instanceof RandomAccessStream) && bEndian;
			} else {
				bEndian = false;
				bSingle = true;
				pStream = null;
			}
			// Each predicted row is one filter byte plus xSize + 2 data bytes, so /W [1 2 1] with
			// 10 objects needs 10 × 5 = 50 bytes.
			if (bEndian) {
				// Rows are PNG-predicted; undo the predictor here directly.
				final int xSize = w[1];
				final int columns = xSize + 2;
				final long rowLength = (long) numObjects * (xSize + 2 + 1);
				if (rowLength > Integer.MAX_VALUE) {
					return false;
				}
				final int rowBytes = (int) rowLength;
				final byte[] buff = new byte[rowBytes];
				pStream.read(buff, 0, rowBytes);
				// The decoder's previous-row array is decoded in place, so Up, Average and Paeth
				// continue from the last row of an earlier call on the same stream.
				final int[] altorw = pStream.params.prevRow;
				int lineStart = 0;
				int rowCount = 0;
				int i = startOffset;
				while (i < length) {
					++rowCount;
					if (rowCount > 30) {
						if (listener != null && listener.pdfCancelled()) {
							return false;
						}
						rowCount = 0;
					}
					final byte algii = buff[lineStart++];
					// The filter bytes 1 to 4 are the PNG Sub, Up, Average and Paeth filters,
					// applied with one byte per pixel, so "left" is the previous byte in the row;
					// any other value copies the bytes unchanged.
					if (algii == 1) {
						for (int j = 0; j < columns; ++j) {
							final int left = j > 0 ? altorw[j - 1] : 0;
							altorw[j] = left + (buff[lineStart++] & 0xff) & 0xff;
						}
					} else if (algii == 2) {
						for (int j = 0; j < columns; ++j) {
							altorw[j] = altorw[j] + (buff[lineStart++] & 0xff) & 0xff;
						}
					} else if (algii == 3) {
						for (int j = 0; j < columns; ++j) {
							final int left = j > 0 ? altorw[j - 1] : 0;
							altorw[j] = (left + altorw[j] >>> 1) + (buff[lineStart++] & 0xff) & 0xff;
						}
					} else if (algii == 4) {
						int left = 0;
						int upLeft = 0;
						for (int j = 0; j < w[0] + w[1] + w[2]; ++j) {
							final int t = buff[lineStart++] & 0xff;
							final int up = altorw[j];
							final int p = left + up - upLeft;
							int pa = p - left;
							if (pa < 0) {
								pa = -pa;
							}
							int pb = p - up;
							if (pb < 0) {
								pb = -pb;
							}
							int pc = p - upLeft;
							if (pc < 0) {
								pc = -pc;
							}
							if (pa <= pb && pa <= pc) {
								altorw[j] = left + t & 0xff;
							} else if (pb <= pc) {
								altorw[j] = up + t & 0xff;
							} else {
								altorw[j] = upLeft + t & 0xff;
							}
							left = altorw[j];
							upLeft = up;
						}
					} else {
						for (int j = 0; j < columns; ++j) {
							altorw[j] = buff[lineStart++] & 0xff;
						}
					}
					// The decoded row reads as type, a big-endian field of xSize bytes, and one
					// generation or index byte; the row 01 00 11 00 gives type 1, offset 17,
					// generation 0.
					final int type = altorw[0];
					int startB = 0;
					for (int j = 1; j <= xSize; ++j) {
						startB = (startB << 8) + altorw[j];
					}
					final int k = altorw[xSize + 1];
					if (xrefEntries.offsets[i] == -1) {
						switch (type) {
						case 0:
							xrefEntries.offsets[i] = startB;
							xrefEntries.generations[i] = (short) k;
							xrefEntries.types[i] = 0;
							break;
						case 1:
							xrefEntries.offsets[i] = startB;
							xrefEntries.generations[i] = (short) k;
							xrefEntries.types[i] = 1;
							break;
						case 2:
							xrefEntries.offsets[i] = startB;
							xrefEntries.generations[i] = (short) k;
							xrefEntries.types[i] = 2;
							break;
						default:
							return false;
						}
					}
					++i;
				}

			} else if (bSingle) {
				final long rowLength = (long) numObjects * (w[0] + w[1] + w[2]);
				if (rowLength > Integer.MAX_VALUE) {
					return false;
				}
				final int rowBytes = (int) rowLength;
				final byte[] buff = new byte[rowBytes];
				stream.read(buff, 0, rowBytes);
				int counter = 0;
				int ptr = 0;
				for (int i = startOffset; i < length; ++i) {
					++counter;
					if (counter > 30) {
						if (listener != null && listener.pdfCancelled()) {
							return false;
						}
						counter = 0;
					}
					int n;
					// A zero-width type field defaults to type 1, as the PDF standard specifies.
					if (w[0] == 1) {
						n = buff[ptr++] & 0xff;
					} else if (w[0] == 0) {
						n = 1;
					} else {
						n = 0;
						for (int j = 0; j < w[0]; ++j) {
							n = (n << 8) + (buff[ptr++] & 0xff);
						}
					}
					int s = 0;
					for (int j = 0; j < w[1]; ++j) {
						s = (s << 8) + (buff[ptr++] & 0xff);
					}
					int t = 0;
					for (int j = 0; j < w[2]; ++j) {
						t = (t << 8) + (buff[ptr++] & 0xff);
					}
					if (xrefEntries.offsets[i] == -1) {
						// Type 0 is free and type 1 stores a byte offset and generation. Type 2
						// stores the object stream's number as the offset and the index inside it
						// as the generation, which getObject relies on.
						switch (n) {
						case 0:
							xrefEntries.offsets[i] = s;
							xrefEntries.generations[i] = (short) t;
							xrefEntries.types[i] = 0;
							break;
						case 1:
							xrefEntries.offsets[i] = s;
							xrefEntries.generations[i] = (short) t;
							xrefEntries.types[i] = 1;
							break;
						case 2:
							xrefEntries.offsets[i] = s;
							xrefEntries.generations[i] = (short) t;
							xrefEntries.types[i] = 2;
							break;
						default:
							return false;
						}
					}
				}
			} else {
				int counter = 0;
				for (int i = startOffset; i < length; ++i) {
					++counter;
					if (counter > 30) {
						if (listener != null && listener.pdfCancelled()) {
							return false;
						}
						counter = 0;
					}

					int n;
					int abTemp = 0;
					// Read next
					if (w[0] == 0) {
						n = 1;
					} else {
						n = 0;
						for (int j2 = 0; j2 < w[0]; ++j2) {
							abTemp = stream.readByte();
							if (abTemp == -1) {
								return false;
							}
							n = (n << 8) + abTemp;
						}
					}

					// read next
					int objOffset = 0;
					for (int i2 = 0; i2 < w[1]; ++i2) {
						abTemp = stream.readByte();
						if (abTemp == -1) {
							return false;
						}
						objOffset = (objOffset << 8) + abTemp;
					}

					// read next
					int gen = 0;
					for (int i2 = 0; i2 < w[2]; ++i2) {
						abTemp = stream.readByte();
						if (abTemp == -1) {
							return false;
						}
						gen = (gen << 8) + abTemp;
					}

					if (xrefEntries.offsets[i] == -1) {
						switch (n) {
						case 0:
							xrefEntries.offsets[i] = objOffset;
							xrefEntries.generations[i] = (short) gen;
							xrefEntries.types[i] = 0;
							break;
						case 1:
							xrefEntries.offsets[i] = objOffset;
							xrefEntries.generations[i] = (short) gen;
							xrefEntries.types[i] = 1;
							break;
						case 2:
							xrefEntries.offsets[i] = objOffset;
							xrefEntries.generations[i] = (short) gen;
							xrefEntries.types[i] = 2;
							break;
						default:
							return false;
						}
					}
				}
			}
		} catch (IOException ex) {
		}
		return true;
	}

	/**
	 * Rebuilds the index by scanning every line from the start of the file. Lines of the form "N G
	 * obj" record their line start as object N's offset. Lines starting with trailer are parsed,
	 * and the last one with an indirect /Root supplies rootRef and trailer. Throws
	 * DamagedException when no such trailer exists or an object number overflows.
	 */
	private void reconstructXref() throws DamagedException {
		PdfLog.logError(-1,
				"PDF file is damaged - attempting to reconstruct xref table...");
		xrefEntries = new XRefEntries();
		endStreamOffsets = new Vector<Integer>();
		final char[] chr = new char[1024];
		source.rewind();
		boolean newK = false;
		while (true) {
			int pos = source.getPosition();
			final int j = source.readLine(chr);
			if (j < 0) {
				break;
			}
			String str = new String(chr, 0, j);
			int k;
			for (k = 0; k < str.length()
					&& CharUtil.isWhitespace(str.charAt(k) & 0xff); ++k) {
			}
			if (k > 0) {
				str = str.substring(k, str.length());
			}
			if (str.startsWith("trailer")) {
				// Skips the seven characters of "trailer" so the parser begins at the dictionary.
				pos += 7;
				final PdfInput stream = source.createSubStream(pos, false, 0, null);
				final CharUtil tokenizer = new CharUtil(null, stream);
				final PdfParser prse = new PdfParser(null, tokenizer, false);
				final Object obj = prse.readObject();
				if (obj instanceof PDFDict) {
					final PDFDict dict = (PDFDict) obj;
					final Object root = dict.get("/Root");
					if (root instanceof IndirectRef) {
						rootRef = (IndirectRef) root;
						trailer = dict;
						newK = true;
					}
				}
				prse.close();
				continue;
			}
			// Matches digits, whitespace, digits, whitespace and then "obj"; any other shape, or a
			// number too long for int, skips the line.
			if (str.length() > 0 && str.charAt(0) >= '0' && str.charAt(0) <= '9') {
				int l = 0;
				do {
					++l;
				} while (l < str.length() && str.charAt(l) >= '0' && str.charAt(l) <= '9');
				int objectNumber;
				try {
					objectNumber = Integer.parseInt(str.substring(0, l));
				} catch (NumberFormatException ex1) {
					continue;
				}
				if (l < str.length() && CharUtil.isWhitespace(str.charAt(l))) {
					do {
						++l;
					} while (l < str.length() && CharUtil.isWhitespace(str.charAt(l)));
					if (l < str.length() && str.charAt(l) >= '0' && str.charAt(l) <= '9') {
						int m = l;
						do {
							++m;
						} while (m < str.length() && str.charAt(m) >= '0' && str.charAt(m) <= '9');
						int generation;
						try {
							generation = Integer.parseInt(str.substring(l, m));
						} catch (NumberFormatException ex2) {
							continue;
						}
						if (m < str.length()
								&& CharUtil.isWhitespace(str.charAt(m))) {
							do {
								++m;
							} while (m < str.length()
									&& CharUtil.isWhitespace(str.charAt(m)));
							if (str.startsWith("obj", m)) {
								if (objectNumber >= xrefEntries.size) {
									// Rounds the size up to the next multiple of 256 above the
									// object number: 300 gives (301 + 255) & ~255 = 512. An
									// overflow into negative throws DamagedException.
									final int p = objectNumber + 1 + 255 & ~0xff;
									if (p < 0) {
										PdfLog.logError(-1,
												"Bad object number");
										throw new DamagedException();
									}
									xrefEntries.ensureCapacity(p);
								}
								// A definition with a lower generation than an existing one is
								// ignored; equal or higher generations later in the file replace
								// it, so the last definition wins.
								if (xrefEntries.types[objectNumber] != 0
										&& generation < xrefEntries.generations[objectNumber]) {
									continue;
								}
								// Stored relative to baseOffset because getObject adds baseOffset
								// back before parsing.
								xrefEntries.offsets[objectNumber] = pos - baseOffset;
								xrefEntries.generations[objectNumber] = (short) generation;
								xrefEntries.types[objectNumber] = 1;
							}
						}
					}
				}
				continue;
			}
			if (str.startsWith("endstream")) {
				endStreamOffsets.addElement(new Integer(pos));
			}
		}
		if (!newK) {
			PdfLog.logError(-1, "Couldn't find trailer dictionary");
			throw new DamagedException();
		}
	}

	/**
	 * Reads 1024-byte windows through setPosition(size, -1) and searches them for the last
	 * "startxref". On a miss it increases size by 1016 and stops once size passes the file length
	 * or 102400. Then it parses the token after the keyword.
	 */
	private int findStartXref() {
		final StringBuffer buffer = new StringBuffer(1024);
		int size = 1024;
		boolean found = false;
		String str;
		int index;
		do {
			source.setPosition(size, -1);
			for (int i = 0; i < 1024; i++) {
				final int b = source.readByte();
				if (b == -1) {
					break;
				}
				buffer.append((char) b);
			}
			str = buffer.toString();
			// find the last occurrence of the keyword
			int next;
			// Keeps the last occurrence; with incremental updates the final startxref points at
			// the newest section.
			for (index = str.indexOf("startxref"); index >= 0; index = next) {
				next = str.indexOf("startxref", index + 9);
				if (next < 0) {
					break;
				}
			}
			if (index >= 0) {
				found = true;
			} else {
				if (size > source.getLength() || size > 102400) {
					break;
				}
				size += 1016;
			}
		} while (!found);
		if (index < 0) {
			return 0;
		}
		// Skips the nine keyword characters and any whitespace, then takes the run up to the next
		// whitespace: "startxref\n116\n%%EOF" yields 116.
		index += 9;
		for (; index < str.length() && CharUtil.isWhitespace(str.charAt(index)); index++) {
		}
		int end;
		for (end = index + 1; end < str.length() && !CharUtil.isWhitespace(str.charAt(end)); end++) {
		}
		try {
			startXref = Integer.parseInt(str.substring(index, Math.min(end, str.length())));
		} catch (NumberFormatException ex) {
			return 0;
		}
		return startXref;
	}

	/**
	 * Grows the table to objectNumber + 100 when needed; a new slot carries generation 0.
	 */
	final IndirectRef makeRef(final int objectNumber) {
		if (objectNumber >= xrefEntries.size) {
			xrefEntries.ensureCapacity(objectNumber + 100);
		}
		return new IndirectRef(objectNumber,
				xrefEntries.generations[objectNumber]);
	}

	/**
	 * Type 1 needs a generation match and a "num gen obj" header that matches ref before the body
	 * is read, decrypted when encryption is set. Type 2 fetches the object from the object stream
	 * named by the entry. Free or unset entries, and numbers outside the table, return null.
	 */
	public final Object getObject(final IndirectRef ref) {
		if (ref.objectNumber < 0 || ref.objectNumber >= xrefEntries.size) {
			return null;
		}
		final XRefEntry entry = new XRefEntry();
		entry.offset = xrefEntries.offsets[ref.objectNumber];
		entry.generation = xrefEntries.generations[ref.objectNumber];
		entry.type = xrefEntries.types[ref.objectNumber];
		switch (entry.type) {
		case 1: {
			if (entry.generation != ref.generation) {
				return null;
			}
			final PdfInput stream = source.createSubStream(baseOffset
					+ entry.offset, false, 0, null);
			final CharUtil tokenizer = new CharUtil(this, stream);
			final PdfParser parser = new PdfParser(this, tokenizer, true);
			try {
				final Object number = parser.readObject();
				final Object generation = parser.readObject();
				final Object keyword = parser.readObject();
				if (number instanceof Integer
						&& (Integer) number == ref.objectNumber
						&& generation instanceof Integer
						&& (Integer) generation == ref.generation && keyword == "obj") {
					return parser.readEncryptedObject((encrypted) ? encryptionKey : null,
							encryptAlgorithm, keyLength, ref.objectNumber, ref.generation);
				}
				return null;
			} finally {
				parser.close();
			}
		}
		case 2: {
			// Objects inside object streams always have generation 0, so a caller's ref is
			// rewritten in place.
			if (ref.generation != 0) {
				ref.objectNumber = ref.objectNumber;
				ref.generation = 0;
			}
			// Object streams are cached under their number plus xrefEntries.size; stream 7 in a
			// 500-slot table uses key 507.
			ObjectStream objectStream = (ObjectStream) this
					.getCachedObject(entry.offset + xrefEntries.size);
			if (objectStream == null) {
				objectStream = new ObjectStream(this, entry.offset);
				this.cacheObject(entry.offset + xrefEntries.size, objectStream);
			}
			final short objIndex = entry.generation;
			final int objectNumber = ref.objectNumber;
			// A stream that failed to parse has null arrays; the index must be in range and its
			// recorded object number must match the request.
			if (objectStream.objects == null || objectStream.objectNumbers == null
					|| objIndex < 0 || objIndex >= objectStream.count
					|| objectNumber != objectStream.objectNumbers[objIndex]) {
				return null;
			}
			return objectStream.objects[objIndex];
		}
		default:
			return null;
		}
	}

	final Object getRoot() {
		return this.getObject(rootRef);
	}

	/**
	 * Returns the raw /Info value, which may be an unresolved IndirectRef.
	 */
	public final Object getInfo() {
		return trailer.get("/Info");
	}

	/**
	 * Builds bytes for a PDF literal string. Unencrypted text is returned as toPdfString made it.
	 * Encrypted text is escaped after encryption: parentheses and backslash (40, 41, 92) get a
	 * backslash, and line feed, carriage return, tab and backspace become \n, \r, \t and \b. The
	 * working buffer is sized at three bytes per input byte.
	 */
	public final byte[] encodeString(final String str, final int objNum,
			final int gen) {
		final byte[] data = toPdfString(str);
		if (encrypted) {
			final byte[] arr = encryptBytes(data, objNum, gen);
			final byte[] buffData = new byte[arr.length * 3 + 2];
			int newCount = 0;
			for (int i = 0; i < arr.length; ++i) {
				if (arr[i] == 40 || arr[i] == 41 || arr[i] == 92) {
					buffData[newCount++] = 92;
				} else if (arr[i] == 10) {
					buffData[newCount++] = 92;
					buffData[newCount++] = 110;
					continue;
				} else if (arr[i] == 13) {
					buffData[newCount++] = 92;
					buffData[newCount++] = 114;
					continue;
				} else if (arr[i] == 9) {
					buffData[newCount++] = 92;
					buffData[newCount++] = 116;
					continue;
				} else if (arr[i] == 8) {
					buffData[newCount++] = 92;
					buffData[newCount++] = 98;
					continue;
				} else if (arr[i] == 255) {
					buffData[newCount++] = 92;
					buffData[newCount++] = 102;
					continue;
				}
				buffData[newCount++] = arr[i];
			}

			final byte[] buffer = new byte[newCount];
			System.arraycopy(buffData, 0, buffer, 0, newCount);
			return buffer;
		}
		return data;
	}

	/**
	 * Encrypts with the current key and algorithm for the given object number and generation, so
	 * setEncryption must run first.
	 */
	public final byte[] encryptBytes(final byte[] buff, final int objNum, final int gen) {
		final ByteInput stream = new ByteInput(buff, 0, buff.length, null);
		final PdfEncrypter encrypter = new PdfEncrypter(stream, encryptionKey,
				encryptAlgorithm, keyLength, objNum, gen);
		encrypter.decrypt = false;
		encrypter.process();
		return encrypter.getOutput();
	}

	/**
	 * Text with any character above 127 becomes UTF-16BE behind the FE FF byte-order mark, with a
	 * backslash before any byte equal to a parenthesis or backslash. Other text is escaped with
	 * backslash replaced first, so later escapes are not doubled: "a(b" becomes "a\(b". The result
	 * uses the platform default charset.
	 */
	private static byte[] toPdfString(final String str) {
		boolean unicode = false;
		for (int i = 0, length = str.length(); i < length; i++) {
			if (str.charAt(i) > 127) {
				unicode = true;
				break;
			}
		}

		if (unicode) {
			try {
				final byte[] buffer = new byte[str.length() * 3 + 2];
				final byte[] unicodeBuffer = str.getBytes("UTF-16BE");
				int newCount = 0;

				buffer[newCount++] = -2;
				buffer[newCount++] = -1;

				for (int i = 0, length = unicodeBuffer.length; i < length; i += 2) {
					final byte b1 = unicodeBuffer[i];
					final byte b2 = unicodeBuffer[i + 1];

					if (b1 == 40 || b1 == 41 || b1 == 92) {
						buffer[newCount++] = 92;
					}
					buffer[newCount++] = b1;

					if (b2 == 40 || b2 == 41 || b2 == 92) {
						buffer[newCount++] = 92;
					}
					buffer[newCount++] = b2;
				}

				final byte[] finalBuffer = new byte[newCount];
				System.arraycopy(buffer, 0, finalBuffer, 0, newCount);

				return finalBuffer;
			}
			catch (Exception ex) {
				// ignore so flow continues
			}
		}

		String modStr = str;
		modStr = LinkUtils.replace(modStr, "\\", "\\\\");
		modStr = LinkUtils.replace(modStr, "(", "\\(");
		modStr = LinkUtils.replace(modStr, ")", "\\)");
		modStr = LinkUtils.replace(modStr, "\n", "\\r");
		return modStr.getBytes();
	}

	/**
	 * Marks the table encrypted and copies min(keyLength, 32) bytes of key, which must hold at
	 * least that many.
	 */
	final void setEncryption(final int permissions, final boolean encryptMetadata,
			final byte[] key, final int keyLength, final int revision, final int algorithm) {
		encrypted = true;
		this.permissions = permissions;
		this.encryptMetadata = encryptMetadata;
		if (keyLength <= 32) {
			this.keyLength = keyLength;
		} else {
			this.keyLength = 32;
		}
		for (int i = 0; i < this.keyLength; i++) {
			encryptionKey[i] = key[i];
		}
		this.encryptRevision = revision;
		this.encryptAlgorithm = algorithm;
	}

	final boolean isXrefStream() {
		return xrefType == 1;
	}

	final boolean isHybridXref() {
		return xrefType == 2;
	}

	/**
	 * Scans down from the top past trailing slots with type 0 and generation 0, which includes
	 * never-filled slots, and returns the number after the last used one. With 10 slots and
	 * objects up to 6 in use it returns 7; a full table grows by 100 first, and an empty one gives
	 * 0.
	 */
	final IndirectRef nextFreeRef() {
		if (xrefEntries.size == 0) {
			xrefEntries.ensureCapacity(100);
			return new IndirectRef(0, 0);
		}
		int nextObjNum;
		for (nextObjNum = xrefEntries.size - 1; nextObjNum >= 0
				&& xrefEntries.types[nextObjNum] == 0
				&& xrefEntries.generations[nextObjNum] == 0; --nextObjNum) {
		}
		++nextObjNum;
		if (nextObjNum == xrefEntries.size) {
			xrefEntries.ensureCapacity(xrefEntries.size + 100);
		}
		return new IndirectRef(nextObjNum, 0);
	}

	/**
	 * Uses the same top-down scan as nextFreeRef: the highest used object number plus one, or 0
	 * when none is used.
	 */
	final int getObjectCount() {
		int count;
		for (count = xrefEntries.size - 1; count >= 0
				&& xrefEntries.types[count] == 0
				&& xrefEntries.generations[count] == 0; --count) {
		}
		return count + 1;
	}

	final void cachePage(final int key, final PdfPage page) {
		this.pageCache.put(key, new WeakReference<PdfPage>(page));
	}

	final void cacheObject(final int key, final Object obj) {
		this.objectCache.put(key,
				new WeakReference<Object>(obj));
	}

	final Object getCachedObject(final int key) {
		final WeakReference<Object> refObj = this.objectCache.get(key);
		return (refObj != null) ? refObj.get() : null;
	}

	final PdfPage getCachedPage(final int key) {
		final WeakReference<PdfPage> pageRef = this.pageCache.get(key);
		return (pageRef != null) ? pageRef.get() : null;
	}

	/**
	 * Parses one compressed object stream eagerly. The header holds /N pairs of object number and
	 * offset, and the objects follow from /First. Any invalid /N, /First or header pair returns
	 * with objects still null, and getObject then returns null for every index.
	 */
	private static final class ObjectStream {
		Object[] objects;
		int[] objectNumbers;
		int count;
		private int streamNumber;

		ObjectStream(final XRefTable xref, final int streamObjectNumber) {
			streamNumber = streamObjectNumber;
			count = 0;
			objects = null;
			objectNumbers = null;
			// The container stream is fetched through getObject with generation 0, so it must
			// itself be a type 1 entry.
			final Object streamObj = xref.getObject(new IndirectRef(
					streamNumber, 0));
			if (!(streamObj instanceof PdfInput)) {
				return;
			}
			final PdfInput objStream = (PdfInput) streamObj;
			final Object countObj = objStream.getDict().getResolved("/N");
			if (!(countObj instanceof Integer)) {
				return;
			}
			count = (int) (Integer) countObj;
			if (count <= 0) {
				return;
			}
			final Object firstObj = objStream.getDict().getResolved("/First");
			if (!(firstObj instanceof Integer)) {
				return;
			}
			final int first = (int) (Integer) firstObj;
			if (first < 0) {
				return;
			}
			objects = new Object[count];
			objectNumbers = new int[count];
			final int[] objectOffsets = new int[count];
			objStream.rewind();
			final PdfInput headerInput = new PdfSubStream(objStream, null, null, true,
					first);
			final CharUtil tokenizer = new CharUtil(xref, headerInput);
			final PdfParser parser = new PdfParser(xref, tokenizer, false);
			int i = 0;
			while (i < count) {
				final Object number = parser.readObject();
				final Object offset = parser.readObject();
				if (number instanceof Integer && offset instanceof Integer) {
					objectNumbers[i] = (int) (Integer) number;
					objectOffsets[i] = (int) (Integer) offset;
					// Offsets must not decrease because consecutive differences become each
					// object's length.
					if (objectNumbers[i] < 0
							|| objectOffsets[i] < 0
							|| (i > 0 && objectOffsets[i] < objectOffsets[i - 1])) {
						parser.close();
						objStream.close();
						return;
					}
					++i;
				} else {
					parser.close();
					objStream.close();
					return;
				}
			}
			// Drains the rest of the header so the underlying stream has consumed exactly /First
			// bytes.
			while (headerInput.readByte() != -1) {
			}
			parser.close();
			for (int j = first; j < objectOffsets[0]; ++j) {
				objStream.readByte();
			}
			// Each object's parser is bounded by the gap to the next offset: offsets 0, 15 and 40
			// give limits of 15 and 25 bytes, and the last object runs to the end. Leftover bytes
			// are drained so the next substream starts at the next object.
			for (int j = 0; j < count; ++j) {
				PdfInput objectInput;
				if (j == count - 1) {
					objectInput = new PdfSubStream(objStream, null, null, false, 0);
				} else {
					objectInput = new PdfSubStream(objStream, null, null, true,
							objectOffsets[j + 1] - objectOffsets[j]);
				}
				final CharUtil objectTokenizer = new CharUtil(xref, objectInput);
				final PdfParser objectParser = new PdfParser(xref, objectTokenizer, false);
				objects[j] = objectParser.readObject();
				while (objectInput.readByte() != -1) {
				}
				objectParser.close();
			}
			objStream.close();
		}
	}
}
