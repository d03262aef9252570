/*
 * Answers text-size questions by asking the renderer, so layout measures with the same fonts that
 * painting uses. The width of a multi-line text is the width of its widest line, and its height
 * comes from the renderer's own multi-line measurement, rounded up. The per-character overrides
 * serve the inherited text measurer.
 */
package com.tf.cvchart.view.abs;

import com.tf.spreadsheet.doc.format.ColumnFormat;

/**
 * Measures a chart's texts with the fonts and colours of the renderer that draws them.
 */
public class ChartTextMeasurer extends TextMeasurer {

    private final AbstractRenderer<?> renderer;

    public ChartTextMeasurer(AbstractRenderer<?> renderer) {
        super(renderer.formatTable, renderer.paletteTable);
        this.renderer = renderer;
    }

    /** The width of a text in the font of the given index. */
    public int getTextWidth(int fontIndex, String text) {
        int width = 0;
        // The split limit -1 keeps empty lines; an empty line measures width 0, so only the widest
        // line counts.
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, renderer.getStringWidth(fontIndex, line));
        }
        return width;
    }

    /** The height of a text (all its lines) in the font of the given index. */
    public int getTextHeight(int fontIndex, String text) {
        // Rounded up to whole pixels, so a box sized from this value is not shorter than the text.
        return (int) Math.ceil(renderer.measureTextHeight(text, fontIndex, false, true));
    }

    @Override
    public float getCharWidth(int i) {
        String value = text == null ? null : text.value;
        // With no text, or an index outside the text, the width is 0 instead of an exception.
        if (value == null || i < 0 || i >= value.length()) {
            return 0;
        }
        return renderer.getStringWidth(text.fontIndex, value.substring(i, i + 1));
    }

    @Override
    public float getCharHeight(int i) {
        // When no format is set, the renderer's format 0 supplies the line height.
        ColumnFormat font = format != null ? format : renderer.getFormat(0);
        return renderer.getLineHeight(font);
    }
}
