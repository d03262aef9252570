/*
 * Reads a ZIP archive held in a RoBinary through a ZipInputStream and copies every entry's bytes
 * into memory. It returns a map from normalized entry name to an in-memory RoBinary. Entries are
 * read one at a time in stream order, and the stream is closed even when reading fails.
 */
package com.tf.io;

import com.tf.base.DebugFlags;
import com.seltatec.io.ByteArrayRoBinary;
import com.seltatec.io.EntryNames;
import com.seltatec.io.RoBinary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A ZIP file loader which loads a zip file as a stream and imports its entries into a map in the memory. <br>
 * <p>
 * <b>Note :</b> Loading entire entries of a zip file into the memory in general case is not recommended but it might
 * result good performance in some case.
 */
public final class ZipArchiveLoader {

    /**
     * Loads all entries of the given zip and returns a HashMap, the key is an entry name and its value is
     * a ByteArrayRoBinary.
     * @param binary a RoBinary that contains a zip
     * @return a catalog of entries
     * @throws IOException if the zip cannot be read
     */
    public static HashMap<String, RoBinary> loadZip(RoBinary binary) throws IOException {
        
        HashMap<String, RoBinary> entries = new HashMap<String, RoBinary>();
        
        if (DebugFlags.isEnabled()) {
            DebugFlags.log("[ZipEntryAccess.loadZip] loading a RoBinary with size " + binary.getSize());
        }

        // Attaches a ZipInputStream to the inputstream
        ZipInputStream zin = new ZipInputStream(binary.getInputStream());

        int totalSize = 0;
        try {
            // One 1 KB buffer is reused for every entry, and each read fills at most that many
            // bytes.
            byte[] buffer = new byte[1024 * 1];

            ZipEntry zipEntry;

            // for each entry
            while ((zipEntry = zin.getNextEntry()) != null) {

                // copies the entry to memory byte[]
                ByteArrayOutputStream entryBout = new ByteArrayOutputStream();

                int len;
                // After getNextEntry, read returns -1 at the end of the current entry rather than
                // at the end of the archive, so this loop copies exactly one entry.
                while ((len = zin.read(buffer)) != -1) {
                    entryBout.write(buffer, 0, len);
                }

                ByteArrayRoBinary entryBinary = RoBinary.create(entryBout.toByteArray());
                // Sums the uncompressed bytes of all entries; the total is used only for the debug
                // message after the loop.
                totalSize += entryBinary.source.length;

                // normalizes the entry name
                String entryName = EntryNames.normalize(zipEntry.getName());

                // If two entries normalize to the same name, the later one in the archive replaces
                // the earlier one.
                entries.put(entryName, entryBinary);

                if (DebugFlags.isEnabled()) {
                    DebugFlags.log("[ZipEntryAccess.loadZip] put(" + entryName + ", byte[" + entryBinary.source.length + "])");
                }
            }
        } finally {
            zin.close();
        }

        if (DebugFlags.isEnabled()) {
            DebugFlags.log("[ZipEntryAccess.getEntry] total allocated : " + totalSize);
        }

        return entries;
    }
}
