/*
 * Groups the records of one data label extension with the text it formats. copy clones every
 * record, copies the default text, and copies the text unless that text refers back to this label,
 * while dataPoint is carried over as the same object.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AnnotationRecord;
import com.tf.cvchart.doc.rec.DataLabelOption;
import com.tf.cvchart.doc.rec.DataLabelRecord;
import com.tf.cvchart.doc.rec.GelFrameData;
import com.tf.cvchart.doc.rec.WrapperBegin;
import com.tf.cvchart.doc.rec.WrapperEnd;
import com.tf.cvchart.doc.rec.WrapperParent;

import java.util.ArrayList;

/**
 * A data label extension (BIFF DataLabExt 0x0850, DataLabExtContents 0x086B and the wrapped
 * records of a future record block): label options for a text, and the text they belong to.
 */
public class ChartPoint extends ChartObject {

    public DataLabelRecord dataLabel = new DataLabelRecord();
    public DataLabelOption labelOption;
    /**
     * Kept in the order added; copy clones each one in that same order.
     */
    public ArrayList<AnnotationRecord> annotations = new ArrayList<AnnotationRecord>();
    public WrapperParent wrapperParent;
    public WrapperBegin wrapperBegin;
    public WrapperEnd wrapperEnd;
    public GelFrameData gelFrameData;
    public DataPoint text;
    public DefaultText defaultText;

    /** The text object that this label belongs to (its key tells which point). */
    public DataPoint dataPoint;

    public ChartPoint(ChartContext context) {
        super(context);
    }

    @Override
    public Object copy(ChartContext context) {
        ChartPoint out = new ChartPoint(context);
        // dataLabel starts non-null and is cloned without a check, so it must not be set to null.
        out.dataLabel = (DataLabelRecord) dataLabel.clone();
        if (labelOption != null) out.labelOption = (DataLabelOption) labelOption.clone();
        for (AnnotationRecord annotation : annotations) {
            out.annotations.add((AnnotationRecord) annotation.clone());
        }
        if (wrapperParent != null) out.wrapperParent = (WrapperParent) wrapperParent.clone();
        if (wrapperBegin != null) out.wrapperBegin = (WrapperBegin) wrapperBegin.clone();
        if (wrapperEnd != null) out.wrapperEnd = (WrapperEnd) wrapperEnd.clone();
        if (gelFrameData != null) out.gelFrameData = (GelFrameData) gelFrameData.clone();
        // When the text's point field is this label, the text is not copied and the copy's text
        // stays null.
        if (text != null && text.point != this) out.text = (DataPoint) text.copy(context);
        if (defaultText != null) out.defaultText = (DefaultText) defaultText.copy(context);
        // Not copied: the twin shares the same DataPoint object as this label, even under a
        // different context.
        out.dataPoint = dataPoint;
        return out;
    }
}
