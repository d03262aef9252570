/*
 * Collects one table part's text style, fill colour, tint, opacity and borders. The borders are
 * kept per side in an EnumMap keyed by border type. The map can tell a border set to null apart
 * from one never set, which is how a part either clears a border or leaves it to the parts under
 * it.
 */
package com.tf.show.doc.table.style;

import com.tf.drawing.ColorSchemeKey;
import com.tf.show.doc.table.context.TableLineContext;
import com.tf.show.doc.text.MasterStyleContext;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The style of one part of a table: its text style, its fill (a slot of the colour scheme, tinted
 * towards white, at an opacity of alpha out of 255) and its borders. A border set to null is none; one not set is
 * left to the parts under it.
 */
public class TableStyleContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The borders of a table part: its outer edges, and the lines between its cells.
	 */
	public enum TableStyleBorderType {
		LeftBorder, RightBorder, TopBorder, BottomBorder, InsideHorizontalBorder, InsideVerticalBorder
	}

	/** the text style of the part, by MasterStyleContext.keyOf(OTHER, level) */
	public MasterStyleContext style;

	/**
	 * Starts at 255, fully opaque.
	 */
	public int alpha = 255;

	/** how much of the fill colour is kept, the rest white (1 for the colour itself) */
	public float tint = 1f;

	private ColorSchemeKey backgroundColor;

	/** the theme fill style that the part's fill takes; 0 for none */
	private int fillRef;

	private final Map<TableStyleBorderType, TableLineContext> lines = new EnumMap<TableStyleBorderType, TableLineContext>(TableStyleBorderType.class);

	public void setBackgroundColor(ColorSchemeKey backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public ColorSchemeKey getBackgroundColor() {
		return backgroundColor;
	}

	public void setFillRef(int fillRef) {
		this.fillRef = fillRef;
	}

	public void setLineContext(TableStyleBorderType type, TableLineContext line) {
		// An EnumMap accepts a null value, which records a border of none; hasLineContext then
		// returns true while getLineContext returns null.
		lines.put(type, line);
	}

	/**
	 * @return whether the part sets the border (to a line, or to none)
	 */
	public boolean hasLineContext(TableStyleBorderType type) {
		return lines.containsKey(type);
	}

	public TableLineContext getLineContext(TableStyleBorderType type) {
		// Returns null both for a border set to none and for one never set; use hasLineContext to
		// tell them apart.
		return lines.get(type);
	}
}
