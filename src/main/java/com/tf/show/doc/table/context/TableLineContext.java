/*
 * Holds one border's width, compound type, colour and theme line reference. getLineWidth prefers
 * the explicit width and otherwise scales the theme width by the reference.
 */
package com.tf.show.doc.table.context;

import com.tf.drawing.ColorSchemeKey;
import com.tf.show.doc.table.type.STCompoundLine;

import java.io.Serializable;

/**
 * A border of a table style's part: its width in points, its compound type and its colour (a
 * slot of the colour scheme), or the theme's line style that it takes (lineRef, 1 the thinnest).
 */
public class TableLineContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the theme's width of line style 1 (9525 EMU), in points */
	private static final double THEME_LINE_WIDTH = 0.75;

	private double lineWidth;

	public STCompoundLine compoundLine;

	private ColorSchemeKey lineColor;

	/** the theme line style that the border takes; 0 for none */
	public int lineRef;

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * @return the width in points: its own, else that of the theme line style it takes
	 */
	public double getLineWidth() {
		// A width of 0 or less counts as unset. Example: lineWidth 0 and lineRef 2 give 0.75 * 2 =
		// 1.5 points. A lineWidth of 1.0 wins over any lineRef, and with both unset the result is
		// 0.
		return lineWidth > 0 ? lineWidth : lineRef > 0 ? THEME_LINE_WIDTH * lineRef : 0;
	}

	public void setLineColor(ColorSchemeKey lineColor) {
		this.lineColor = lineColor;
	}

	public ColorSchemeKey getLineColor() {
		return lineColor;
	}
}
