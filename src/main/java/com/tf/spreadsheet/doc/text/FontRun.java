/*
 * A rich-text run: character index start and the font number that applies from there on.
 */
package com.tf.spreadsheet.doc.text;

/**
 * A run of rich text: from character start on, the text takes font number font.
 */
public class FontRun {

    public short start;
    public short font;

    public FontRun(short start, short font) {
        this.start = start;
        this.font = font;
    }
}
