/*
 * Reads a TrueType or OpenType file, or the first font of a TrueType collection, by seeking
 * through its table directory to the 'name' table and collecting the family (name id 1) and
 * subfamily (name id 2) strings by language. Windows records go into one SparseArray under their
 * own language id, and Macintosh Roman English records go into another under 1033. The Windows map
 * wins whenever it has any entry. getFontName does all the parsing, and read pulls a single string
 * from the file at a given position.
 */
package com.tf.common.font;

import com.seltatec.io.EntryNames;
import com.tf.common.util.algo.SparseArray;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the names of a TrueType or OpenType font file (its 'name' table): the family and
 * subfamily for each Windows language id.
 */
public final class AndroidFontAnalyzer {

    /** A family and subfamily name ("Arial", "Regular"). */
    public static final class FontName {
        public String family;
        public String subfamily;

        @Override
        public String toString() {
            // Either part prints as "null" when the file had no record for it.
            return family + " " + subfamily;
        }
    }

    /**
     * Only static methods; the class is never instantiated.
     */
    private AndroidFontAnalyzer() {
    }

    /**
     * The names of the font file (the first font of a collection), by Windows language id (1033
     * for the Macintosh English names when the file has no Windows ones); null when the file can't
     * be read as a font.
     */
    public static SparseArray<FontName> getFontName(String path) {
        // Declared outside the try so that the finally block can close the file on every path,
        // including the early returns.
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            long base = 0;
            // The first four bytes are either the sfnt version of a single font or the 'ttcf' tag
            // of a collection.
            int tag = f.readInt();
            if (tag == 0x74746366) { // 'ttcf'
                // The collection header holds the tag, version and font count, then one offset per
                // font; only the first font's offset is used, read as unsigned.
                f.readInt();
                f.readInt();
                base = f.readInt() & 0xffffffffL;
                f.seek(base);
                // Skips that font's sfnt version, so the next read is numTables, as in the
                // single-font case.
                f.readInt();
            }
            // numTables sits 4 bytes into the offset table.
            int numTables = f.readUnsignedShort();
            // Table records begin 12 bytes into the offset table, after version, numTables,
            // searchRange, entrySelector and rangeShift. Each record is 16 bytes: tag, checksum,
            // offset and length.
            f.seek(base + 12);
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                int t = f.readInt();
                f.readInt();
                // Table offsets count from the start of the file, also inside a collection, so
                // base is not added.
                long offset = f.readInt() & 0xffffffffL;
                f.readInt();
                if (t == 0x6e616d65) { // 'name'
                    nameOffset = offset;
                    break;
                }
            }
            // A font without a 'name' table gives null, the same result as an unreadable file.
            if (nameOffset < 0) {
                return null;
            }
            f.seek(nameOffset);
            // Skips the format. The string storage offset that follows is relative to the table
            // start.
            f.readUnsignedShort();
            int count = f.readUnsignedShort();
            long strings = nameOffset + f.readUnsignedShort();
            SparseArray<FontName> names = new SparseArray<FontName>();
            SparseArray<FontName> macNames = new SparseArray<FontName>();
            for (int i = 0; i < count; i++) {
                // Records are 12 bytes each after the 6-byte header; record 2 sits at nameOffset +
                // 30. The seek is repeated for every record because read moves the file pointer
                // into the string storage.
                f.seek(nameOffset + 6 + 12L * i);
                int platform = f.readUnsignedShort();
                int encoding = f.readUnsignedShort();
                int language = f.readUnsignedShort();
                int nameId = f.readUnsignedShort();
                int length = f.readUnsignedShort();
                int offset = f.readUnsignedShort();
                // Only family and subfamily records are kept.
                if (nameId != 1 && nameId != 2) {
                    continue;
                }
                String value;
                SparseArray<FontName> target;
                // Windows platform with the Symbol (0), Unicode BMP (1) or full Unicode (10)
                // encodings; these strings are UTF-16BE.
                if (platform == 3 && (encoding == 0 || encoding == 1 || encoding == 10)) {
                    value = read(f, strings + offset, length, true);
                    target = names;
                } else if (platform == 1 && encoding == 0 && language == 0) {
                    value = read(f, strings + offset, length, false);
                    target = macNames;
                    language = 1033;
                } else {
                    continue;
                }
                // Separate records fill one FontName per language. A later record with the same
                // language and name id overwrites the earlier value.
                FontName name = target.get(language);
                if (name == null) {
                    name = new FontName();
                    target.put(language, name);
                }
                if (nameId == 1) {
                    name.family = value;
                } else {
                    name.subfamily = value;
                }
            }
            // When neither kind of record was found, macNames is empty, so the caller gets an
            // empty array rather than null.
            return names.size() > 0 ? names : macNames;
        } catch (IOException e) {
            return null;
        } finally {
            EntryNames.closeQuietly(f);
        }
    }

    /**
     * Reads length bytes at pos; readFully throws EOFException if the string runs past the end of
     * the file.
     */
    private static String read(RandomAccessFile f, long pos, int length, boolean utf16) throws IOException {
        byte[] b = new byte[length];
        f.seek(pos);
        f.readFully(b);
        return new String(b, utf16 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
    }
}
