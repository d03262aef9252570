/*
 * Holds one text item's settings for the chart text renderer. Fields start as an empty string,
 * null runs, the colour default and a zoom of 1.
 */
package com.tf.cvchart.view.ctrl.text;

import com.tf.spreadsheet.doc.text.FontRun;

/**
 * A text as the renderer draws it: the string and its runs, the font (fontIndex is the index of
 * the font in the format table), the colour and shadow colour, and the zoom.
 */
public class TextLayoutData {

    public String value = "";
    public FontRun[] fontRuns;
    public int formulaFlag;
    public boolean wrapText;
    public short fontIndex;
    public short seriesFormat;
    public int color = 0xFF000000;
    public int shadowColor;
    public float zoom = 1;
}
