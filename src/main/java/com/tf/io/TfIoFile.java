/*
 * Loads every part of a zip at once into a map from name to binary, and answers all lookups from
 * that map.
 */
package com.tf.io;

import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A zip package (such as an OOXML file) held in memory: its parts by name.
 */
public final class TfIoFile {

	private final HashMap<String, RoBinary> entries;

	private TfIoFile(HashMap<String, RoBinary> entries) {
		this.entries = entries;
	}

	/**
	 * Reads the parts of a zip package.
	 *
	 * @throws IOException if the bytes are no zip
	 */
	public static TfIoFile fromBinary(RoBinary binary) throws IOException {
		HashMap<String, RoBinary> entries = ZipArchiveLoader.loadZip(binary);
		// An archive with no entries is rejected as if it were not a zip.
		if (entries.isEmpty()) {
			throw new IOException("no zip entries"); //$NON-NLS-1$
		}
		return new TfIoFile(entries);
	}

	/**
	 * @param name the part name, with or without its leading '/'
	 * @return the part, or null when the package has none of that name
	 */
	public RoBinary getEntry(String name) {
		// One leading slash is dropped, so "/word/document.xml" and "word/document.xml" find the
		// same part.
		if (name.startsWith("/")) { //$NON-NLS-1$
			name = name.substring(1);
		}
		return entries.get(name);
	}

	public boolean exists(String name) {
		return getEntry(name) != null;
	}

	/**
	 * @throws IOException if the package has no part of that name
	 */
	public InputStream getInputStream(String name) throws IOException {
		RoBinary entry = getEntry(name);
		// Unlike getEntry, a missing part here is an exception rather than null.
		if (entry == null) {
			throw new IOException("no part " + name); //$NON-NLS-1$
		}
		return entry.getInputStream();
	}
}
