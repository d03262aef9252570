/*
 * Holds the legend record, its text, position and optional frame; the constructor always makes a
 * text, and copy copies that text, clones the record and position, and copies the frame only when
 * present.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.ChartPosition;
import com.tf.cvchart.doc.rec.LegendLayoutRecord;

/**
 * The legend (BIFF Legend block, 0x1015): its place, text format and frame.
 */
public class Legend extends ChartObject {

    /** legendRecord.legendPos: bottom, corner, top, right, left, not docked. */
    public static final byte BOTTOM = 0, CORNER = 1, TOP = 2, RIGHT = 3, LEFT = 4, NOT_DOCKED = 7;

    /**
     * Its legendPos field takes one of the constants above; the values 5 and 6 have no constant
     * here.
     */
    public LegendLayoutRecord legendRecord = new LegendLayoutRecord();
    public DataPoint text;
    public ChartPosition position = new ChartPosition();
    public CellInfo2 frame;

    public Legend(ChartContext context) {
        super(context);
        this.text = new DataPoint(context);
    }

    @Override
    public Object copy(ChartContext context) {
        Legend out = new Legend(context);
        out.legendRecord = (LegendLayoutRecord) legendRecord.clone();
        out.text = (DataPoint) text.copy(context);
        out.position = (ChartPosition) position.clone();
        if (frame != null) {
            out.frame = (CellInfo2) frame.copy(context);
        }
        return out;
    }
}
