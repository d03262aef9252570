/*
 * text holds the name while id and length are separate fields; setText changes text only.
 */
package com.tf.cvchart.doc.rec;

/**
 * The literal name of a series or text (BIFF SeriesText, 0x100D).
 */
public class SeriesText extends ChartRecord {

    public short id;

    public byte length;

    public String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
