/*
 * Pairs a default-text record with the text object it formats; the one-argument constructor makes
 * both fresh. copy clones the record, which must be non-null, and copies the text unless it is
 * null.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.DefaultTextRec;

/**
 * A default text format (BIFF DefaultText + Text, 0x1024): type 0 for the data labels of a group,
 * 1 for its axis labels, 2 and 3 for the chart's other texts.
 */
public class DefaultText extends ChartObject {

    public DefaultTextRec textRec;
    public DataPoint textDoc;

    public DefaultText(ChartContext context) {
        this(context, new DefaultTextRec(), new DataPoint(context));
    }

    public DefaultText(ChartContext context, DefaultTextRec textRec, DataPoint textDoc) {
        super(context);
        this.textRec = textRec;
        this.textDoc = textDoc;
    }

    @Override
    public Object copy(ChartContext context) {
        return new DefaultText(context, (DefaultTextRec) textRec.clone(),
                textDoc == null ? null : (DataPoint) textDoc.copy(context));
    }
}
