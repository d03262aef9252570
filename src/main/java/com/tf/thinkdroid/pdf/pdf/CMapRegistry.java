/*
 * Serves as one shared instance. Each getCMap call returns a new CMap, and every lookup other than
 * the two identity maps comes back null.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The engine-wide registry of character maps: the predefined CMaps that composite fonts name
 * (Identity-H and Identity-V are built in; the registries' own CMap and CID-to-Unicode files are
 * not shipped, so other names give none) and, while an open document's loading is cancelled, the
 * flag that silences the log.
 */
public final class CMapRegistry {
	public static CMapRegistry instance = new CMapRegistry();
	/**
	 * volatile, so a cancel set on one thread is seen by other threads that call isCancelled.
	 */
	volatile boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	/** A predefined CMap by name. */
	CMap getCMap(String registry, String name) {
		if (name.equals("Identity-H") || name.equals("Identity-V")) {
			CMap cmap = new CMap();
			// The identity map has no tree, which marks two-byte codes as their own CIDs; only the
			// -V name sets vertical writing.
			cmap.writingMode = name.endsWith("-V") ? 1 : 0;
			return cmap;
		}
		PdfLog.logError(-1, "Unknown CMap '" + name + "' for character collection '" + registry + "'");
		return null;
	}

	/** The CID-to-Unicode map of a character collection (Adobe-Japan1 ...): none are shipped. */
	CharCodeMap getCidToUnicode(String registry, IndirectRef ref) {
		return null;
	}

	/** A Unicode map by its key: none are shipped. */
	CharCodeMap getUnicodeMap(String key) {
		return null;
	}
}
