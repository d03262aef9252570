/*
 * Label fields filled directly; separator is a String set by setSeparator, while separatorLength
 * is a separate field that setSeparator does not touch.
 */
package com.tf.cvchart.doc.rec;

/**
 * Data label contents (BIFF DataLabExtContents, 0x086B).
 */
public class DataLabelOption extends ChartRecord {

    public short labelRotation;

    public short unUsed;

    public short forceDrawLabel;

    public short forceDrawLegendKey;

    public short at;

    public short visible;

    public short automaticText;

    public short separatorLength;

    public String separator;

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
