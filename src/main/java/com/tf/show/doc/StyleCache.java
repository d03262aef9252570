/*
 * Maps style ids to entries of color, alignment, spacing and flags; entries can be cloned.
 */
package com.tf.show.doc;

import java.util.HashMap;

public final class StyleCache {
	
	public HashMap<Integer, StyleEntry> styles = new HashMap<Integer, StyleEntry>();

	public final class StyleEntry implements Cloneable {
		public int color;
		public int alignment;
		public float spacing;
		public int flags;
		
		@Override
		public final Object clone() {
			// Copies the four fields into a new entry, so changes to the copy do not reach the
			// cached one.
			StyleEntry o = new StyleEntry();
			o.color = this.color;
			o.alignment = this.alignment;
			o.spacing = this.spacing;
			o.flags = this.flags;
			return o;
		}
	} //~StyleEntry

	/**
	 * Returns styleEntry.
	 */
	public final StyleEntry getStyle(int styleId) {
		// Returns null for an id with no entry.
		return styles.get(styleId);
	}
}
