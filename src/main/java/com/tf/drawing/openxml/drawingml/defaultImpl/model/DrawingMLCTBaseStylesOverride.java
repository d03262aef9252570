/*
 * Holds what a theme reader fills in: the scheme names, the colour of each scheme slot, and the
 * major and minor typefaces. DrawingMlDefaults.apply turns these into its colour scheme and fonts.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * The styles of a theme or theme override (a:themeElements, a:themeOverride): its colour
 * scheme and font scheme.
 */
public class DrawingMLCTBaseStylesOverride implements Serializable {

    private static final long serialVersionUID = 1L;

    public String colorSchemeName;
    /** the colours of the scheme's slots (dk1, lt1, dk2, lt2, accent1 … folHlink) */
    public final EnumMap<ColorSchemeKey, MSOColor> colors = new EnumMap<ColorSchemeKey, MSOColor>(ColorSchemeKey.class);

    public String fontSchemeName;
    /** the typefaces of the major (headings) and minor (body) fonts: latin, east asian, complex */
    public final String[] majorFont = new String[3];
    public final String[] minorFont = new String[3];
}
