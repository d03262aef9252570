/*
 * Maps a path's extension to a constant and, through the constant, to the file's format.
 */
package com.tf.show.filter;

import java.util.Locale;

/**
 * The extensions of presentation files, each with its format; UNKNOWN (no format) for others.
 */
public enum ShowFileExtension {
	PPT(ShowFormat.BINARY), POT(ShowFormat.BINARY), PPS(ShowFormat.BINARY),
	PPTX(ShowFormat.OOXML), POTX(ShowFormat.OOXML), PPSX(ShowFormat.OOXML),
	UNKNOWN(null);

	public final ShowFormat format;

	ShowFileExtension(ShowFormat format) {
		this.format = format;
	}

	/**
	 * @return the extension of a file path (in any case); UNKNOWN for none of these
	 */
	public static ShowFileExtension fromPath(String path) {
		if (path == null) {
			return UNKNOWN;
		}
		int dot = path.lastIndexOf('.');
		// A '/' after the last dot means the dot belongs to a directory, as in "a.b/file", so the
		// path has no extension.
		if (dot < 0 || path.indexOf('/', dot) >= 0) {
			return UNKNOWN;
		}
		// Upper-casing with the root locale makes "Deck.pptx" match PPTX whatever the default
		// locale is; "file." gives an empty extension and so UNKNOWN.
		String ext = path.substring(dot + 1).toUpperCase(Locale.ROOT);
		for (ShowFileExtension e : values()) {
			if (e != UNKNOWN && e.name().equals(ext)) {
				return e;
			}
		}
		return UNKNOWN;
	}
}
