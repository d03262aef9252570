/*
 * Appends the closing structures of an incrementally saved PDF to a ContentBuffer: an info
 * dictionary object, a classic xref table or a Flate-compressed xref stream, a hybrid trailer that
 * points at that stream, and the startxref/%%EOF footer. Every recorded offset is the existing
 * document length plus the buffer position, so the new bytes are meant to follow the current file.
 * Entries gathered in an XRefEntryList are grouped by computeSubsections into runs of consecutive
 * object numbers, which assumes sortEntries has already put them in ascending order. This class
 * never assigns out or xrefList, so both must be set before any write method runs. writeDocument
 * drives the empty per-entry hooks in a fixed order.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.acroform.LinkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * The base object to write PDF file.
 */
public class ObjWriter {
	protected PdfDocumentRenderer doc;
	protected PdfDocument2 catalog;

	protected int objectCount;
	/**
	 * The target of every write method. Its position is added to catalog.getLength() to form
	 * absolute file offsets.
	 */
	protected ContentBuffer out;
	/**
	 * Read only by writeTrailerEntries, for the numNewObjects part of /Size, even when a different
	 * list is passed to the write methods.
	 */
	protected XRefEntryList xrefList;
	/**
	 * When non-null, an extra info entry holds this text after a fixed prefix.
	 */
	protected String readerInfo;
	
	/**
	 * Returns the PDF's xref table.
	 */
	public final XRefTable getXRefTable() {
		return catalog.objects;
	}
	
	/**
	 * Returns the next free reference of the xref table.
	 */
	public final IndirectRef getTrailer() {
		// Returns the xref table's next unused reference, not a trailer dictionary.
		return catalog.objects.nextFreeRef();
	}
	
	/**
	 * Returns the number of objects.
	 */
	public final int getObjectCount() {
		// Counts pages in the page tree, not objects in the xref table.
		return catalog.pageTree.size();
	}
	
	/**
	 * Returns object by index.
	 */
	public final PdfObject getObject(int index) {
		return catalog.pageTree.getPage(index);
	}
	
	public final long getSize() {
		return catalog.getLength();
	}
		
	
	protected void writeRotate(PdfObject root) throws IOException {
	}
	protected void writeParent(PdfObject root) throws IOException {
	}
	protected void writeCropBox(PdfObject root) throws IOException {
	}
	protected void writeMetadata(PdfObject root) throws IOException {
	}
	protected void writeStructParents(PdfObject root) throws IOException {
	}
	protected void writePieceInfo(PdfObject root) throws IOException {
	}
	protected void writeTabs(PdfObject root) throws IOException {
	}
	protected void writeBoxColorInfo(PdfObject root) throws IOException {
	}
	protected void writeGroup(PdfObject root) throws IOException {
	}
	protected void writeContents(PdfObject root) throws IOException {
	}
	protected void writeLastModified(PdfObject root) throws IOException {
	}
	protected void writeMediaBox(PdfObject root) throws IOException {
	}
	
	/**
	 * Writes the document information dictionary as an indirect object and records its xref entry.
	 */
	protected final void writeInfoObject(IndirectRef ref, XRefEntryList xrefEntries) throws IOException {
		// The entry is recorded before any bytes are written, so its offset is where "N G obj"
		// starts. For example, a 5000-byte document with 120 bytes already buffered gives offset
		// 5120.
		xrefEntries.addEntry(new XRefEntry(2, ref.objectNumber, ref.generation, (int) catalog.getLength() + out.getPosition()));
		
		out.writeInt(ref.objectNumber);
		out.writeByte(32); // white space
		out.writeInt(ref.generation);
		out.writeString(" obj\n");
		out.writeString("<<");
		
		// Passing ref makes writeInfoEntry look up the document's current value for each key. Keys
		// with no value or an empty string are left out. CreationDate is the only lookup written
		// with isString false.
		writeInfoEntry("Producer", ref, true);
		writeInfoEntry("Keywords", ref, true);
		writeInfoEntry("Subject", ref, true);
		writeInfoEntry("Author", ref, true);
		writeInfoEntry("Title", ref, true);
		writeInfoEntry("Creator", ref, true);
		writeInfoEntry("CreationDate", ref, false);
		
		if (readerInfo != null) {
			// A plain String value skips the document lookup and is never encrypted, because
			// writeInfoEntry only encrypts when it was given a reference.
			writeInfoEntry("RepliGoReaderInfo", "RepliGo Reader " + readerInfo, false);
		}
		
		out.writeString("/ModDate");
		// /ModDate is always replaced with the current time, formatted with the US locale.
		String date = LinkUtils.formatDate(System.currentTimeMillis(), Locale.US);
		
		// Encrypted documents need the object and generation number here, because PDF string
		// encryption derives its key per object.
		if (catalog.objects.encrypted) {
			out.writeByte('(');
			out.writeBytes(catalog.objects.encodeString(date, ref.objectNumber, ref.generation));
			out.writeByte(')');
		} else {
			out.writeString(LinkUtils.encodeString(date, null, false));
		}
		out.writeString(">>\n");
		
		out.writeString("endobj\n");
	}
	/**
	 * Writes one "/Key value" pair, or nothing when no non-empty value is found. Only a value
	 * reached through an IndirectRef can be encrypted, and a value that is itself a reference is
	 * written as reference text without encryption.
	 */
	private void writeInfoEntry(String key, Object value, boolean isString) throws IOException {
		IndirectRef ref = null;
		String s = null;
		boolean isRef = false;
		
		if (value instanceof IndirectRef) {
			ref = (IndirectRef) value;
			
			Object obj = doc.getInfoValue(key);
			if (obj != null) {
				if (obj instanceof String) {
					s = (String) obj;
				} else if (obj instanceof IndirectRef) {
					// The leading space separates the key name from the reference text.
					s = new StringBuffer().append(' ').append(((IndirectRef) obj).toString()).toString();
					isRef = true;
				}
			}
		} else if (value instanceof String) {
			s = ((String) value);
		}
		
		if (s != null && s.length() > 0) {
			out.writeString("/");
			out.writeString(key);
			if (isRef) {
				out.writeString(s);
			} else if (catalog.objects.encrypted && ref != null) {
				out.writeByte('(');
				out.writeBytes(catalog.objects.encodeString(s, ref.objectNumber, ref.generation));
				out.writeByte(')');
			} else {
				out.writeString(LinkUtils.encodeString(s, null, isString));
			}
		}
	}
	
	/**
	 * Writes a cross reference table followed by the trailer dictionary.
	 */
	protected final void writeXRefTable(XRefTable xref, IndirectRef trailer, XRefEntryList xrefEntries) throws IOException {
		out.writeString("xref\n");
		
		// subsections holds the start index of each run, followed by the list size as a sentinel.
		int[] subsections = computeSubsections(xrefEntries);
		int eol = xrefEntries.size();
		int startSection = 0;
		// The loop stops when the current start equals the size sentinel, so each run is visited
		// exactly once.
		while (subsections[startSection] < eol) {

			int start = subsections[startSection];
			int end = subsections[++startSection];
			
			StringBuffer sb = new StringBuffer();
			// A subsection header gives the first object number and the entry count, for example
			// "7 3".
			XRefEntry xrefEntry = (XRefEntry) xrefEntries.elementAt(start);
			out.writeInt(xrefEntry.objectNumber);
			out.writeByte(' ');
			out.writeInt(end - start);
			out.writeString("\n");
			
			for (int i = start; i < end; i++) {
				xrefEntry = (XRefEntry) xrefEntries.elementAt(i);
				
				// Each entry is a fixed 20-byte line made of a 10-digit offset, a 5-digit
				// generation and " n\r\n". Appending zeros and then truncating leaves exactly the
				// padding needed: offset 1234 gives "0000001234", and generation 0 gives "00000".
				// Every entry is marked in use.
				sb.setLength(0);
				sb.append("0000000000");
				String offsetStr = Integer.toString(xrefEntry.offset);
				sb.setLength(10 - offsetStr.length());
				sb.append(offsetStr);
				
				sb.append(' ');
				sb.append("00000");
				String generationStr = Integer.toString(xrefEntry.generation);
				sb.setLength(16 - generationStr.length());
				sb.append(generationStr);
				sb.append(" n\r\n");
				
				out.writeString(sb.toString());
			}
		}
		out.writeString("trailer\n");
		out.writeString("<<");
		// The trailer's /Prev takes the table's stored startXref, which links this section to the
		// earlier one.
		writeTrailerEntries(xref, trailer, catalog.filePath, xref.startXref);
		out.writeString(">>\n");
	}
	
	/**
	 * Writes a compressed cross reference stream object.
	 */
	protected final void writeXRefStream(XRefTable xref, IndirectRef trailer, int xrefOffset, XRefEntryList xrefEntries) throws IOException {
		// ref
		int objectNumber = xref.nextFreeRef().objectNumber + xrefEntries.numNewObjects;
		short generation = xref.makeRef(objectNumber).generation;
		
		// The stream records its own entry before rows are built, so it lists itself. xrefOffset
		// must be where this object starts.
		xrefEntries.addEntry(new XRefEntry(2, objectNumber, generation, xrefOffset));
		out.writeInt(objectNumber);
		out.writeByte(' ');
		out.writeInt(generation);
		out.writeString(" obj\n");
		
		// entry size: offset width is estimated with 10000 bytes of headroom
		int[] entrySizes = new int[2];
		
		// The offset column width comes from the current end of file plus 10000 bytes of headroom,
		// because the stream itself adds bytes after this point. Limits are 7, 15 and 23 bits: a
		// 40000-byte file with 500 buffered bytes gives 50500, so 3 bytes.
		int currentSize = (int) catalog.getLength() + out.getPosition() + 10000;
		if (currentSize < (1 << 7)) {			
			entrySizes[0] = 1;
		} else if (currentSize < (1 << 15)) {
			entrySizes[0] = 2;
		} else if (currentSize < (1 << 23)) {
			entrySizes[0] = 3;
		} else {
			entrySizes[0] = 4;
		}

		XRefEntry xRefEntry = (XRefEntry) xrefEntries.elementAt(0);
		int size = xrefEntries.size();
		int nextFreeIndex = 0;
		// nextFreeIndex ends up as the largest generation among the entries, which sets the width
		// of the generation column.
		for (int i = 0; i < size; i++) {
			xRefEntry = (XRefEntry) xrefEntries.elementAt(i);
			if (nextFreeIndex < xRefEntry.generation) {
				nextFreeIndex = xRefEntry.generation;
			}
		}
		
		if (nextFreeIndex < (1 << 7)) {
			entrySizes[1] = 1;
		} else if (nextFreeIndex < ((1 << 15) - 1)) {
			entrySizes[1] = 2;
		} else {
			entrySizes[1] = 3;
		}
		
		// sections
		int[] subsections = computeSubsections(xrefEntries);
		
		XRefEntry xrefEntry;
		
		// Each row is one type byte plus the two field widths, for example 1 + 3 + 1 = 5 bytes.
		int nColumns = 1 + entrySizes[0] + entrySizes[1];
		
		int numEntries = xrefEntries.size();
		int bufLength = numEntries * nColumns;
		
		byte[] buf = new byte[bufLength];
		int startSection = 0;
		int bufIndex = 0;
		int streamSize = 0;
		
		while (subsections[startSection] < numEntries) {
			int start = subsections[startSection];
			int end = subsections[++startSection];
			
			// Rows from all subsections are packed back to back, so each run continues where the
			// previous one stopped.
			bufIndex = streamSize;
			for (int i = start; i < end; i++) {
				xrefEntry = (XRefEntry) xrefEntries.elementAt(i);
				
				// Type 1 marks an in-use object stored at a byte offset.
				buf[bufIndex++] = 1;
				int offset = xrefEntry.offset;
				// Fields are written big-endian. Offset 50500 (0xC544) at width 3 gives bytes
				// 0x00, 0xC5, 0x44.
				for (int n = (entrySizes[0] - 1) * 8; n >= 0; n -= 8) {
					buf[bufIndex++] = (byte) ((offset >> n) & 0xFF);
				}
				int entryGeneration = xrefEntry.generation;
				for (int n = (entrySizes[1] - 1) * 8; n >= 0; n -= 8) {
					buf[bufIndex++] = (byte) ((entryGeneration >> n) & 0xFF);
				}
			}
			streamSize = bufIndex;
		}
		
		// A default Deflater produces zlib-wrapped data, the format that /Filter/FlateDecode
		// expects.
		Deflater deflater = new Deflater();
		deflater.setInput(buf);
		
		deflater.finish();
		
		final int bufSize = 1024;
		ByteArrayOutputStream temp = new ByteArrayOutputStream(buf.length);
		byte[] zipBuf = new byte[bufSize];
		
		int deflatedSize = 0;
		// The loop drains the output in 1 KB chunks until all input is compressed. end() then
		// frees the native compressor.
		while (!deflater.finished()) {
			deflatedSize = deflater.deflate(zipBuf);
			temp.write(zipBuf, 0, deflatedSize);
		}
		temp.close();
		deflater.end();
		
		byte[] deflatedCode = temp.toByteArray();
		
		out.writeString("<<");
		// The stream dictionary also serves as the trailer, so the XRef keys and the trailer keys
		// share one dictionary.
		writeXRefStreamDict(xrefEntries, subsections, entrySizes, deflatedCode.length);
		writeTrailerEntries(xref, trailer, catalog.filePath, xref.startXref);
		out.writeString(">>\n");
		
		out.writeString("stream\n");
		out.writeBytes(deflatedCode);
		out.writeString("\n");
		out.writeString("endstream\n");
		
		out.writeString("endobj\n");
	}

	/**
	 * Writes a hybrid style trailer that points to the cross reference stream.
	 * 
	 */
	protected final void writeHybridTrailer(XRefTable xref, IndirectRef trailer, int xrefOffset, int xrefTable) throws IOException {
		// The empty "0 0" section keeps classic readers working, and /XRefStm sends newer readers
		// to the stream at xrefOffset. /Prev here is xrefTable instead of xref.startXref.
		out.writeString("xref\n");
		out.writeString("0 0\n");
		out.writeString("trailer\n");
		out.writeString("<<");
		writeTrailerEntries(xref, trailer, catalog.filePath, xrefTable);
		
		out.writeString("/XRefStm ");
		out.writeInt(xrefOffset);
		out.writeString(">>\n");
	}
	
	/**
	 * Hook called by writeDocument right after onBegin.
	 */
	protected void beforeWrite() throws IOException {
		
	}

	// default implementation of the writeDocument method; runs the hooks in order.
	protected void writeDocument(PdfObject root, XRefEntryList xrefEntries) throws IOException {
		// Subclasses rely on this order: onObjectsWritten runs after the /Parent, /Contents,
		// /LastModified, /Rotate, /MediaBox and /CropBox entries, and before /StructParents, /Tabs,
		// /BoxColorInfo, /Group, /PieceInfo and /Metadata.
		onBegin(root);
		
		beforeWrite();
	
		writeParent(root);
		writeContents(root);
		writeLastModified(root);
		writeRotate(root);
		writeMediaBox(root);
		writeCropBox(root);
		
		onObjectsWritten();
		
		writeStructParents(root);
		writeTabs(root);
		writeBoxColorInfo(root);
		writeGroup(root);
		writePieceInfo(root);
		writeMetadata(root);
		
		onEnd();
	}
	
	/**
	 * Hook called first by writeDocument.
	 */
	protected void onBegin(PdfObject root) throws IOException {
		
	}
	/**
	 * Hook called by writeDocument after writeCropBox.
	 */
	protected void onObjectsWritten() throws IOException {
		
	}

	
	/**
	 * No method in this class calls this hook, and the default does nothing.
	 */
	protected void onFile(File file) {
		
	}
	
	/**
	 * Hook called last by writeDocument.
	 */
	protected void onEnd() throws IOException {
		
	}
	
	/**
	 * Readers find the cross-reference data through this number, so startOffset must be the
	 * absolute offset of the xref keyword or of the xref stream object.
	 */
	protected final void writeStartXRef(int startOffset) throws IOException {
		out.writeString("startxref\n");
		out.writeInt(startOffset);
		out.writeByte('\n');
		out.writeString("%%EOF\n");
	}
	
	///////////////////////////////////////////////////////////////////
	// private methods
	private void writeXRefStreamDict(XRefEntryList xrefEntries, int[] subsections, int[] entrySizes, int deflatedCodeSize) throws IOException {
		// buf and out name the same buffer, so writes through either stay in order.
		ContentBuffer buf = out;
		out.writeString("/Type/XRef");
		
		// The type column is fixed at one byte, and the other two widths match the rows already
		// packed.
		out.writeString("/W[1 ");
		buf.writeInt(entrySizes[0]);
		buf.writeByte(' ');
		buf.writeInt(entrySizes[1]);
		buf.writeByte(']');
		
		out.writeString("/Filter/FlateDecode");
		
		out.writeString("/Index[");
		XRefEntry xrefEntry;
		int size = xrefEntries.size();
		int startSection = 0;
		// /Index lists a first object number and a count for each subsection. Runs 0–0 and 7–9
		// give "[0 1 7 3]".
		while (subsections[startSection] < size) {
			if (startSection != 0) {
				buf.writeByte(' ');
			}
			int start = subsections[startSection];
			xrefEntry = (XRefEntry) xrefEntries.elementAt(start);
			buf.writeInt(xrefEntry.objectNumber);
			buf.writeByte(' ');
			
			int size2 = subsections[++startSection] - start;
			buf.writeInt(size2);
		}
		out.writeString("]");
		out.writeString("/Length ");
		buf.writeInt(deflatedCodeSize);
	}
	
	/**
	 * Missing info values become "" so the identifier input never contains "null".
	 */
	private String getInfoString(String key) {
		String val = doc.getInfo(key);
		if (val != null) {
			return val;
		} else {
			return "";
		}
	}
	
	/**
	 * The input is a fixed prefix, the file path, the size, the current time and the info values,
	 * hashed with MD5 into 32 uppercase hex characters. The time makes each save produce a
	 * different identifier. If MD5 is unavailable, the hex string of hashCode is used as bytes and
	 * hex-encoded again.
	 */
	private String computeFileId(String fileName, int fileSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("RepliGo Reader");
		sb.append(fileName);
		sb.append(fileSize);
		sb.append(System.currentTimeMillis());
		sb.append(getInfoString("Producer"));
		sb.append(getInfoString("Keywords"));
		sb.append(getInfoString("Subject"));
		sb.append(getInfoString("Author"));
		sb.append(getInfoString("Title"));
		sb.append(getInfoString("Creator"));
		sb.append(getInfoString("CreationDate"));
		
		byte[] digest;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sb.toString().getBytes());
			digest = md5.digest();
		} catch (Exception ex) {
			digest = Integer.toHexString(sb.toString().hashCode()).getBytes();
		}
		sb.setLength(0);
		
		for (int i = 0; i < digest.length; i++) {
			String hex = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
			// Bytes below 16 get a leading zero, so 0x0A becomes "0A" and every byte gives two
			// characters.
			if ((digest[i] & 0xFF) < 16) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	public ObjWriter(PdfDocumentRenderer doc, String readerInfo) {
		this.doc = doc;
		this.readerInfo = readerInfo;
		// The renderer's document supplies the xref table, the page tree, the file path and the
		// current length.
		this.catalog = doc.document;
	}

	/**
	 * Writes the entries of a trailer dictionary.
	 */
	private void writeTrailerEntries(XRefTable xref, IndirectRef trailer, String filePath, int xrefOffset) throws IOException {
		out.writeString("/Size ");
		// /Size is the existing object count plus the entries numbered at or above the original
		// table size.
		out.writeInt(xref.getObjectCount() + xrefList.numNewObjects);
				
		out.writeString("/Prev ");
		out.writeInt((xrefOffset));

		out.writeString("/Root ");
		out.writeString(xref.rootRef.toString());
		
		if (trailer != null) {
			out.writeString("/Info ");
			out.writeString(trailer.toString());
		}
		
		if (xref.encrypted) {
			// /Encrypt is carried over only when the old trailer stores it as an indirect
			// reference.
			Object data = xref.trailer.get("/Encrypt");
			if (data != null && data instanceof IndirectRef) {
				IndirectRef ref = (IndirectRef) data;
				out.writeString("/Encrypt " + ref);
			}
		}
		
		// /ID is written only when the old trailer has an array whose first element is a string.
		// That element is kept as the permanent part, and the second is freshly computed.
		Object varId = xref.trailer.getResolved("/ID");
		if (varId instanceof PDFArray) {
			PDFArray idArray = (PDFArray) varId;
			
			Object idArrayObject = idArray.getResolved(0);
			if (idArrayObject instanceof PDFString) {
				PDFString docId = (PDFString) idArrayObject;
				
				out.writeString("/ID[");
				out.writeString("<");
				out.writeString(toHex(docId.value));
				out.writeString(">");
				String id = computeFileId(filePath, (int) catalog.getLength());
				out.writeString("<");
				out.writeString(id);
				out.writeString(">");
				out.writeString("]");
			}
		}
	}
	
	/**
	 * Each char is treated as one byte value from 0 to 255 and becomes two uppercase hex digits,
	 * so 'A' (0x41) gives "41".
	 */
	private static String toHex(String s) {
		StringBuffer hex = new StringBuffer();
		int strLen = s.length();
	
		for (int i = 0; i < strLen; i++) {
			char chr = s.charAt(i);
			int left = (byte) (chr >> 4); /* get highest 4 bits */
			
			if (left < 10)
				left += '0'; /* convert to hex digit */
			else {
				left -= 10;
				left += 'A'; /* convert to hex digit */
			}
			hex.append((char) left);
			
			int right = (byte) (chr & 0x0f); /* get lowest 4 bits */
			if (right < 10)
				right += '0'; /* convert to hex digit */
			else {
				right -= 10;
				right += 'A'; /* convert to hex digit */
			}
			hex.append((char) right);
		}
		return hex.toString();
	}
	
	/**
	 * Holds a byte buffer for building a PDF document.
	 */
	protected final class ContentBuffer {
		/**
		 * count tracks bytes written. DataOutputStream.writeBytes emits one byte per char, so
		 * adding the string length keeps count equal to the bytes in buffer.
		 */
		ByteArrayOutputStream buffer;
		DataOutputStream dataOut;
		
		private int count;
		private int startOffset;

		public ContentBuffer() {
			buffer = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(buffer);
			count = 0;
			startOffset = 0;
		}
		
		/**
		 * startOffset only shifts the value reported by getPosition. The bytes in buffer always
		 * start at index 0.
		 */
		public ContentBuffer(int startOffset) {
			this();
			this.startOffset = startOffset;
		}

		final int getPosition() {
			return startOffset + count;
		}

		public final void writeByte(int b) throws IOException {
			dataOut.writeByte(b);
			count++;
		}

		public final void writeString(String s) throws IOException {
			dataOut.writeBytes(s);
			count += s.length();
		}

		public final void writeBytes(byte[] b) throws IOException {
			dataOut.write(b);
			count += b.length;
		}

		public final void writeInt(int i) throws IOException {
			String s = Integer.toString(i);
			dataOut.writeBytes(s);
			count += s.length();
		}
	}
	
	protected static final class XRefEntry {
		int type = 2;
		int objectNumber;
		int generation;
		int offset;
		
		public XRefEntry(int type, int objectNumber, int generation, int offset) {
			this.objectNumber = objectNumber;
			this.generation = generation;
			this.offset = offset;
		}
	}
	
	/**
	 * numNewObjects counts entries whose object number is at or above numXRefEntries, the size of
	 * the original table. Elements are stored raw and cast back to XRefEntry by readers.
	 */
	protected class XRefEntryList extends Vector{
		private static final long serialVersionUID = 1L;
		
		int numNewObjects;
		
		private int numXRefEntries;
		
		public XRefEntryList(int numXRefEntries) {
			super();
			this.numXRefEntries = numXRefEntries;
		}
		
		public final void addEntry(XRefEntry xRefEntry) {
			super.addElement(xRefEntry);
			
			if (xRefEntry.objectNumber >= numXRefEntries) {
				numNewObjects++;
			}
		}
	}
	
	// private helper methods.
	// calculate subsection for cross reference table.
	private static int[] computeSubsections(XRefEntryList xRefEntries) {
		int size = xRefEntries.size();
		int[] subsections = new int[size + 1];
		
		int nextId = ((XRefEntry) xRefEntries.elementAt(0)).objectNumber;
		int subsectionsLength = 0;
		int subsectionStart = 0;
		for (int i = 0; i < size; i++) {
			XRefEntry xRefEntry = (XRefEntry) xRefEntries.elementAt(i);
			nextId++;
			if (nextId < xRefEntry.objectNumber) {
				subsections[subsectionsLength] = subsectionStart;
				subsectionStart = i;
				subsectionsLength++;
			}
			nextId = xRefEntry.objectNumber;
		}
		
		subsections[subsectionsLength] = subsectionStart;
		subsections[subsectionsLength + 1] = size;
		
		return subsections;
	}
	
	protected final class XRefEntryComparator implements Comparator {

		@Override
		public final int compare(Object obj1, Object obj2) {

			// Sorts entries by object number in ascending order.
			return ((XRefEntry) obj1).objectNumber - ((XRefEntry) obj2).objectNumber;
		}
	}
	
	/**
	 * Rebuilds the list in place through addElement, so numNewObjects is not counted again. This
	 * must run before computeSubsections, which expects ascending numbers.
	 */
	protected final void sortEntries(XRefEntryList xrefEntries) {
		Object[] arr = xrefEntries.toArray();
		
	    Arrays.sort(arr, new XRefEntryComparator());
	    xrefEntries.removeAllElements();
	    for (Object e : arr) {
	    	xrefEntries.addElement(e);
	    }
	}
}
