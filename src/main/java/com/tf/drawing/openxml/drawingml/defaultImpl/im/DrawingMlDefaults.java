/*
 * Holds the colour scheme and the six theme font names taken from read styles. apply copies the
 * read colours into a new ColorScheme and fills the four background and text slots from their
 * light and dark counterparts when those slots are absent. It also copies each typeface that is
 * given. getColorScheme and getFontName read the result.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im;

import com.tf.drawing.ColorScheme;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTBaseStylesOverride;

import java.io.Serializable;
import java.util.Map;

/**
 * What a DrawingML theme gives the drawings of a document: the colour scheme and the theme fonts.
 */
public class DrawingMlDefaults implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ColorScheme colorScheme;
    /**
     * Indexed by ThemeFontType ordinal: 0 to 2 hold the major latin, east asian and complex fonts,
     * and 3 to 5 the minor ones, in the order apply fills them.
     */
    protected final String[] fonts = new String[ThemeFontType.values().length];

    public DrawingMlDefaults() {
    }

    public DrawingMlDefaults(DrawingMLCTBaseStylesOverride styles) {
        apply(styles);
    }

    /**
     * Takes the colours and fonts of the styles; the colour scheme's bg1, tx1, bg2 and tx2 default
     * to lt1, dk1, lt2 and dk2.
     */
    protected final void apply(DrawingMLCTBaseStylesOverride styles) {
        // When no colours were read, colorScheme stays as it was, which is null for a new object.
        if (!styles.colors.isEmpty()) {
            colorScheme = new ColorScheme();
            for (Map.Entry<ColorSchemeKey, MSOColor> e : styles.colors.entrySet()) {
                colorScheme.setColor(e.getKey(), e.getValue());
            }
            alias(styles, ColorSchemeKey.bg1, ColorSchemeKey.lt1);
            alias(styles, ColorSchemeKey.tx1, ColorSchemeKey.dk1);
            alias(styles, ColorSchemeKey.bg2, ColorSchemeKey.lt2);
            alias(styles, ColorSchemeKey.tx2, ColorSchemeKey.dk2);
        }
        // A null typeface leaves its slot unchanged; minorFont[1] lands in fonts[4], which is
        // MINOR_EAST_ASIAN.
        for (int i = 0; i < 3; i++) {
            if (styles.majorFont[i] != null) {
                fonts[i] = styles.majorFont[i];
            }
            if (styles.minorFont[i] != null) {
                fonts[3 + i] = styles.minorFont[i];
            }
        }
    }

    private void alias(DrawingMLCTBaseStylesOverride styles, ColorSchemeKey name, ColorSchemeKey slot) {
        // A slot set explicitly is never overwritten, and nothing is set when the source slot is
        // absent as well.
        if (!styles.colors.containsKey(name) && styles.colors.containsKey(slot)) {
            colorScheme.setColor(name, styles.colors.get(slot));
        }
    }

    /**
     * @return the colour scheme, or null when the theme sets none
     */
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * @return the typeface of a theme font, or null when the theme sets none
     */
    public String getFontName(ThemeFontType type) {
        return fonts[type.ordinal()];
    }

}
