/*
 * Keeps, for all forms together, a static two-level map from a resource dictionary object to font
 * names to their references. This lets a widget's font lookup in /DR run once per dictionary;
 * entries live until clear() is called.
 */
package com.tf.thinkdroid.pdf.acroform;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The font references that widgets' appearances found in their form's /DR, by the resource
 * dictionary and font name; emptied when a saved document is closed.
 */
public final class FormCache {
	/**
	 * Keyed by identity: two equal-looking dictionary objects get separate inner maps.
	 */
	private static final Map<Object, Map<String, PdfObject.Reference>> fonts = new IdentityHashMap<Object, Map<String, PdfObject.Reference>>();

	private FormCache() {
	}

	static PdfObject.Reference getFont(Object resources, String name) {
		Map<String, PdfObject.Reference> byName = fonts.get(resources);
		return byName != null ? byName.get(name) : null;
	}

	static void putFont(Object resources, String name, PdfObject.Reference font) {
		// The inner map is made on first use; putting the same name again replaces the earlier
		// reference.
		Map<String, PdfObject.Reference> byName = fonts.get(resources);
		if (byName == null) {
			byName = new HashMap<String, PdfObject.Reference>();
			fonts.put(resources, byName);
		}
		byName.put(name, font);
	}

	public static void clear() {
		fonts.clear();
	}
}
