/*
 * Builds the drawing operators of a form widget's appearance stream into a DataOutputStream.
 * generate is the single entry point: it paints the background, then the border, then passes a
 * non-empty field value to writeValue. Subclasses override writeValue to draw their own kind of
 * value, and getFontName to choose the font resource named in Tf. All coordinates come from the
 * widget's appearance rectangle, which is kept in hundredths of a point and divided by 100 here,
 * with the origin at the box's lower-left corner.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the content of a widget's appearance stream: its background and border, in the
 * widget's colours; the field kinds add their value (ButtonContentGenerator,
 * TextContentGenerator, ChoiceContentGenerator).
 */
class ContentGenerator {
	/** What a generation used: the font resource that the content names. */
	static final class Result {
		String fontName;
	}

	final WidgetAnnotation widget;

	ContentGenerator(WidgetAnnotation widget) {
		this.widget = widget;
	}

	String getFontName() {
		return widget.getDefaultFontName();
	}

	/**
	 * The Result carries the font name so the caller can make sure the appearance's resources hold
	 * that font; it is filled even when no value is drawn.
	 */
	final Result generate(DataOutputStream dos) throws IOException {
		Result result = new Result();
		result.fontName = getFontName();
		IntRect box = widget.getAppearanceRect();
		String w = LinkUtils.formatComponent(box.width, 2, 100), h = LinkUtils.formatComponent(box.height, 2, 100);
		if (widget.getBackgroundColor().hasAlpha()) {
			dos.writeBytes(LinkUtils.formatColor(widget.getBackgroundColor(), false) + " 0 0 " + w + " " + h + " re f\n");
		}
		if (widget.borderWidth > 0 && widget.borderColor.hasAlpha()) {
			// The stroke is centred on the rectangle's edge, so the rectangle is inset by half the
			// width and shrunk by the full width. A 2000 by 1000 box with width 2 gives "1 1 18 8
			// re S", which paints exactly from 0 to 20 and from 0 to 10.
			float half = widget.borderWidth / 2;
			dos.writeBytes(LinkUtils.formatColor(widget.borderColor, true) + " " + LinkUtils.formatFloat(widget.borderWidth, 3)
					+ " w " + LinkUtils.formatFloat(half, 3) + " " + LinkUtils.formatFloat(half, 3) + " "
					+ LinkUtils.formatFloat(box.width / 100f - widget.borderWidth, 3) + " "
					+ LinkUtils.formatFloat(box.height / 100f - widget.borderWidth, 3) + " re S\n");
		}
		String value = widget.fieldValue();
		if (value != null && value.length() > 0) {
			writeValue(dos, value, result.fontName, box);
		}
		return result;
	}

	/** The value's text in the field's font, size (or one that fits the height) and colour, one line each. */
	void writeValue(DataOutputStream dos, String value, String fontName, IntRect box) throws IOException {
		float size = widget.fontSize();
		if (size <= 0) {
			// Without a positive font size, the height minus 4 is clamped to 4..12: a 20-point box
			// gives 12, a 10-point box gives 6.
			size = Math.max(4, Math.min(12, box.height / 100f - 4));
		}
		String[] lines = value.split("\n");
		// With several lines, the first baseline sits 2 points plus one size below the top. A
		// single line is centred instead: height 20 and size 12 give (20 - 12) / 2 + 2.64 = 6.64.
		// split drops trailing empty strings, so "a\n" counts as one centred line.
		float y = box.height / 100f - 2 - size;
		if (lines.length == 1) {
			y = (box.height / 100f - size) / 2 + size * 0.22f;
		}
		// /Tx BMC ... EMC marks the text as field content. TL sets the leading to 1.15 times the
		// size, so each T* moves down one line, and 2 is the left inset.
		dos.writeBytes("/Tx BMC q BT " + LinkUtils.formatColor(widget.textColor(), false) + " /" + fontName + " "
				+ LinkUtils.formatFloat(size, 2) + " Tf " + LinkUtils.formatFloat(size * 1.15f, 2) + " TL 2 "
				+ LinkUtils.formatFloat(y, 2) + " Td\n");
		for (String line : lines) {
			dos.writeBytes(LinkUtils.encodeString(line, null, false) + " Tj T*\n");
		}
		dos.writeBytes("ET Q EMC\n");
	}

	/**
	 * Returns the widget's elements regardless of the destination, rotation or hidden flag.
	 */
	Vector<PageAnnotation2> render(IntRect dst, int pageRotation, boolean showHidden) {
		return widget.getElements();
	}
}
