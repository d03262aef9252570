/*
 * Keeps two views of one fixed table, filled at class load. TYPES maps each extension to the first
 * type registered for it and answers getMimeType. PAIRS keeps every pair in registration order and
 * answers getExtensions. Both fall back to the platform's MimeTypeMap when the table has no
 * answer.
 */
package com.tf.thinkdroid.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.webkit.MimeTypeMap;

/** MIME types of the file extensions the app opens, shares and scans. */
public final class MimeTypes {

	/**
	 * Both collections must be declared above the static block, since static initialisers run in
	 * text order; moved below it, put would meet null.
	 */
	private static final Map<String, String> TYPES = new LinkedHashMap<String, String>();

	/** Every (type, extension) pair, so that a second type of an extension still finds it. */
	private static final List<String[]> PAIRS = new ArrayList<String[]>();

	static {
		put("application/msword", "doc", "dot");
		put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
		put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
		put("application/vnd.ms-excel", "xls", "xlt");
		put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
		put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
		put("text/comma-separated-values", "csv");
		put("application/vnd.ms-powerpoint", "ppt", "pps", "pot");
		put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
		put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
		put("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
		put("application/pdf", "pdf");
		put("application/hwp", "hwp");
		// A second type for hwp: TYPES keeps application/hwp, while PAIRS lets
		// getExtensions("application/haansofthwp") still return {"hwp"}.
		put("application/haansofthwp", "hwp");
		put("application/hwpx", "hwpx");
		put("text/plain", "txt");
		put("text/html", "html", "htm");
		put("application/rtf", "rtf");
		put("image/png", "png");
		put("image/jpeg", "jpg", "jpeg");
		put("image/gif", "gif");
		put("image/bmp", "bmp");
		put("application/zip", "zip");
	}

	private static void put(String type, String... extensions) {
		for (String ext : extensions) {
			PAIRS.add(new String[] { type, ext });
			// First registration wins, so the order of the put calls decides each extension's
			// type.
			if (!TYPES.containsKey(ext)) {
				TYPES.put(ext, type);
			}
		}
	}

	private MimeTypes() {
	}

	/**
	 * The MIME type of an extension ("docx", ".docx") or of a file name or URI ending in one;
	 * null when it is not known.
	 */
	public static String getMimeType(String extensionOrName) {
		if (extensionOrName == null) {
			return null;
		}
		// Takes the text after the last dot, lowercased; ".DOCX", "a.docx" and "docx" all give
		// "docx".
		String ext = extensionOrName.substring(extensionOrName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = TYPES.get(ext);
		// An empty extension, from a name ending in a dot, returns null without asking the
		// platform table.
		if (type == null && ext.length() > 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type;
	}

	/** The extensions of a MIME type, the usual one first; null when it is not known. */
	public static String[] getExtensions(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		String type = mimeType.toLowerCase(Locale.US);
		int semicolon = type.indexOf(';');
		if (semicolon >= 0) {
			// Parameters are cut off: "text/plain; charset=utf-8" looks up "text/plain" and
			// returns {"txt"}.
			type = type.substring(0, semicolon).trim();
		}
		List<String> list = new ArrayList<String>();
		// Order follows the put calls, so application/msword gives {"doc", "dot"}.
		for (String[] pair : PAIRS) {
			if (pair[0].equals(type)) {
				list.add(pair[1]);
			}
		}
		if (list.isEmpty()) {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
			if (ext != null) {
				list.add(ext);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}
}
