package com.tf.cvchart.view.ctrl.text;

import com.tf.spreadsheet.doc.text.FontRun;

/**
 * A text as the renderer draws it: the string and its runs, the font (chartType is the index of
 * the font in the format table), the colour (xFlags) and shadow colour (yFlags), and the zoom.
 */
public class TextLayoutData {

    public String value = "";
    public FontRun[] fontRuns;
    public int formulaFlag;
    public boolean wrapText;
    public short chartType;
    public short seriesFormat;
    public int xFlags = 0xFF000000;
    public int yFlags;
    public float zoom = 1;
}
