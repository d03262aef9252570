/*
 * Holds one legend entry record and an optional text; copy clones the record and copies the text
 * only when present, so an entry without text stays without text.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.LegendEntryRecord;

/**
 * A legend entry of one series (BIFF LegendException block, 0x1043): hidden or formatted text.
 */
public class LegendEntry extends ChartObject {

    public LegendEntryRecord entryRecord = new LegendEntryRecord();
    public DataPoint text;

    public LegendEntry(ChartContext context) {
        super(context);
    }

    @Override
    public Object copy(ChartContext context) {
        LegendEntry out = new LegendEntry(context);
        out.entryRecord = (LegendEntryRecord) entryRecord.clone();
        if (text != null) {
            out.text = (DataPoint) text.copy(context);
        }
        return out;
    }
}
