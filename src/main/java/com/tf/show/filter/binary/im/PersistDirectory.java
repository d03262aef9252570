/*
 * Finds the persist objects of a binary .ppt by walking its chain of edits from newest to oldest.
 * read opens the OLE file and loads the Current User, PowerPoint Document and optional Pictures
 * streams into byte arrays. It then passes the current edit's offset to the constructor, which
 * merges every edit's persist directory into one map from id to offset. getRecord parses the
 * record stored at an id's offset. getDocument uses it to fetch the document container named by
 * the newest edit, and getSlideList reads slide persist atoms out of that container. All integers
 * are little-endian, and any failed bound becomes ShowFilterException 1006.
 */
package com.tf.show.filter.binary.im;

import com.seltatec.io.BinarySource;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StreamEntry;
import com.tf.fastole2.TFOleFsFactory;
import com.tf.show.filter.ShowFilterException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The persist directory of a binary .ppt: where each persist object (the document, its slides,
 * masters and notes) stands in the "PowerPoint Document" stream, as the last edit (the "Current
 * User" stream's) and the edits before it say. It reads the objects' records with RecordReader.
 */
public class PersistDirectory {

	/** the key under which the .ppt filter keeps the directory in the document's source */
	public static final String KEY = "com.tf.show.persist.directory";

	/**
	 * The whole PowerPoint Document stream; every offset in the map points into it.
	 */
	private final byte[] stream;
	/** the Pictures stream, which the blip store's entries point into; empty without one */
	byte[] pictures = new byte[0];
	/**
	 * Maps a persist id to the byte offset of its record header in stream, and the newest edit
	 * that names an id wins.
	 */
	private final Map<Integer, Integer> offsets = new HashMap<Integer, Integer>();
	/**
	 * The document container's persist id, taken from the newest edit only.
	 */
	private final int documentId;

	private PersistDirectory(byte[] stream, int currentEdit) throws ShowFilterException {
		this.stream = stream;
		int edit = currentEdit;
		int document = -1;
		int edits = 0;
		// Walks from the current edit back through offsetLastEdit and stops at offset 0, and the
		// counter ends a chain that loops back on itself after 1000 edits.
		while (edit > 0 && edits++ < 1000) {
			// UserEditAtom: lastSlideIdRef, version, minor/major version, offsetLastEdit,
			// offsetPersistDirectory, docPersistIdRef
			checkRange(edit, 8 + 20);
			// Only the first edit visited, which is the current one, sets the document id.
			if (document == -1) {
				document = readInt(stream, edit + 8 + 16);
			}
			int directory = readInt(stream, edit + 8 + 12);
			checkRange(directory, 8);
			// The directory ends after its 8-byte header plus the length in that header's length
			// field.
			int end = directory + 8 + readInt(stream, directory + 4);
			checkRange(directory, end - directory);
			int at = directory + 8;
			while (at + 4 <= end) {
				int entry = readInt(stream, at);
				// The low 20 bits give the first persist id and the high 12 bits the count, so
				// 0x00300005 stands for ids 5, 6 and 7, each followed by its own 4-byte offset.
				// The inner loop also stops at end, which cuts off a count that runs past the
				// record.
				int first = entry & 0xFFFFF;
				int count = entry >>> 20;
				at += 4;
				for (int i = 0; i < count && at + 4 <= end; i++, at += 4) {
					// a later edit's entry stands over an earlier's
					if (!offsets.containsKey(first + i)) {
						offsets.put(first + i, readInt(stream, at));
					}
				}
			}
			// Steps to the previous edit's UserEditAtom; its entries only fill ids that newer
			// edits left empty.
			edit = readInt(stream, edit + 8 + 8);
		}
		this.documentId = document;
		// Fails when no edit was read at all or when the document id has no offset in any
		// directory.
		if (document == -1 || !offsets.containsKey(document)) {
			throw new ShowFilterException(1006);
		}
	}

	/**
	 * Reads the persist directory of a .ppt.
	 *
	 * @throws ShowFilterException 1006 when the file is no .ppt or is damaged
	 */
	public static PersistDirectory read(RoBinary binary, BinarySource source) throws ShowFilterException {
		IOleFileSystem fs = null;
		try {
			FileRoBinary file;
			// The OLE factory is given a FileRoBinary, so any other binary is first copied into a
			// temp file made by source.
			if (binary instanceof FileRoBinary) {
				file = (FileRoBinary) binary;
			} else {
				File temp = source.createTempFile("ppt", ".tmp");
				InputStream in = binary.getInputStream();
				try {
					RoBinary.copy(in, temp, -1);
				} finally {
					in.close();
				}
				file = RoBinary.fromFile(temp);
			}
			fs = new TFOleFsFactory().openFileSystem(file, source);
			byte[] user = readStream(fs, "Current User");
			byte[] document = readStream(fs, "PowerPoint Document");
			// The atom must hold at least 20 bytes so that the read of offsetToCurrentEdit at byte
			// 16 stays inside it.
			if (user.length < 8 + 12) {
				throw new ShowFilterException(1006);
			}
			// CurrentUserAtom: size, headerToken, offsetToCurrentEdit
			PersistDirectory directory = new PersistDirectory(document, readInt(user, 8 + 8));
			// A Pictures stream is optional; without one, pictures stays an empty array.
			if (fs.getRoot().getEntry("Pictures") instanceof StreamEntry) {
				directory.pictures = readStream(fs, "Pictures");
			}
			return directory;
		} catch (ShowFilterException e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			throw new ShowFilterException(1006, e.getMessage(), e);
		} finally {
			if (fs != null) {
				try {
					// By this point every needed stream has been copied into an array, so a failed
					// close loses nothing.
					fs.close();
				} catch (IOException e) {
					// the streams are read
				}
			}
		}
	}

	/**
	 * Throws 1006 when the name is missing or names something other than a stream.
	 */
	private static byte[] readStream(IOleFileSystem fs, String name) throws ShowFilterException {
		Entry entry = fs.getRoot().getEntry(name);
		if (!(entry instanceof StreamEntry)) {
			throw new ShowFilterException(1006);
		}
		return ((StreamEntry) entry).getBinary().readAll();
	}

	/**
	 * @return the record of a persist object; null when the directory has none
	 */
	public BinaryRecord getRecord(int persistId) throws ShowFilterException {
		Integer offset = offsets.get(persistId);
		if (offset == null) {
			return null;
		}
		checkRange(offset, 8);
		// The first header word holds the version in its low 4 bits and the instance in the rest;
		// the type follows in 2 bytes, then a 4-byte length read unsigned as a long.
		int word = readShort(stream, offset);
		BinaryRecordHeader header = new BinaryRecordHeader(word & 15, word >> 4, readShort(stream, offset + 2),
			readInt(stream, offset + 4) & 0xFFFFFFFFL);
		// The body is checked against the stream before the cast to int, so the length cast there
		// always fits.
		checkRange(offset + 8, header.length);
		try {
			InputStream in = new ByteArrayInputStream(stream, offset + 8, (int) header.length);
			return RecordReader.readRecord(in, header);
		} catch (IOException e) {
			throw new ShowFilterException(1006, e.getMessage(), e);
		}
	}

	/**
	 * @return the document container (the last edit's)
	 */
	public BinaryContainer getDocument() throws ShowFilterException {
		BinaryRecord document = getRecord(documentId);
		// Fails unless the record is a container of type Document.
		if (!(document instanceof BinaryContainer) || document.header.type != BinaryRecordType.Document.value) {
			throw new ShowFilterException(1006);
		}
		return (BinaryContainer) document;
	}

	/**
	 * @return the persist ids and the slide ids of a list of the document (0 slides, 1 masters,
	 *         2 notes) in order, each as { persist id, slide id }
	 */
	public List<int[]> getSlideList(int instance) throws ShowFilterException {
		List<int[]> list = new ArrayList<int[]>();
		for (BinaryRecord record : getDocument().children) {
			// When several lists have the same instance, their atoms are joined in document order.
			if (record.header.type == BinaryRecordType.SlideListWithText.value && record.header.instance == instance) {
				for (BinaryRecord child : ((BinaryContainer) record).children) {
					// Atoms shorter than 16 bytes are skipped; the persist id comes from byte 0
					// and the slide id from byte 12.
					if (child.header.type == BinaryRecordType.SlidePersistAtom.value && ((BinaryAtom) child).data != null
						&& ((BinaryAtom) child).data.length >= 16) {
						byte[] data = ((BinaryAtom) child).data;
						list.add(new int[] { readInt(data, 0), readInt(data, 12) });
					}
				}
			}
		}
		return list;
	}

	/**
	 * The parameters are long, so offset + length cannot wrap: 0x7FFFFFF0 + 0x20 still exceeds
	 * stream.length instead of turning negative.
	 */
	private void checkRange(long offset, long length) throws ShowFilterException {
		if (offset < 0 || length < 0 || offset + length > stream.length) {
			throw new ShowFilterException(1006);
		}
	}

	/**
	 * Little-endian with no bounds check, so callers check the range first; bytes 01 02 00 00 give
	 * 0x0201 = 513.
	 */
	static int readInt(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	static int readShort(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}
}
