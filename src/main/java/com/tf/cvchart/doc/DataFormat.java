/*
 * Collects the records that format a series or a point. formatRecord and extra always exist and
 * are always cloned; the other records are optional and cloned only when present, so a null one
 * stays null in the copy. ChartSeries2.getPointFormat matches a point by the pointIndex of
 * formatRecord.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AttachedLabel;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.BorderRecord;
import com.tf.cvchart.doc.rec.DataFormatRecord;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.doc.rec.ExtraRecord;
import com.tf.cvchart.doc.rec.PictureFormat;
import com.tf.cvchart.doc.rec.PieFormat;
import com.tf.cvchart.doc.rec.SeriesFormat;

/**
 * The format of a series or of one of its points (BIFF DataFormat block, 0x1006): line, area,
 * marker, pie explosion and label flags. A null format record stands for "automatic".
 */
public class DataFormat extends ChartObject {

    /**
     * Must stay non-null: getPointFormat reads its pointIndex and copy clones it without a check.
     */
    public DataFormatRecord formatRecord = new DataFormatRecord();
    public AxisFormatRecord lineFormat;
    public AreaFormat areaFormat;
    public PieFormat pieFormat;
    public BorderRecord markerFormat;
    public SeriesFormat seriesFormat;
    public ExtraRecord extra = new ExtraRecord();
    public PictureFormat pictureFormat;
    public AttachedLabel attachedLabel;
    /**
     * Typed as an ErrorBarRecord although named fillEffect; copy clones it like the other optional
     * records.
     */
    public ErrorBarRecord fillEffect;

    public DataFormat(ChartContext context) {
        super(context);
    }

    /**
     * Writes straight into formatRecord, so every holder of that record sees the change.
     */
    public void setLinkedSeries(short linkedSeries) {
        formatRecord.linkedSeries = linkedSeries;
    }

    @Override
    public Object copy(ChartContext context) {
        DataFormat out = new DataFormat(context);
        out.formatRecord = (DataFormatRecord) formatRecord.clone();
        out.extra = (ExtraRecord) extra.clone();
        if (lineFormat != null) out.lineFormat = (AxisFormatRecord) lineFormat.clone();
        if (areaFormat != null) out.areaFormat = (AreaFormat) areaFormat.clone();
        if (pieFormat != null) out.pieFormat = (PieFormat) pieFormat.clone();
        if (markerFormat != null) out.markerFormat = (BorderRecord) markerFormat.clone();
        if (seriesFormat != null) out.seriesFormat = (SeriesFormat) seriesFormat.clone();
        if (pictureFormat != null) out.pictureFormat = (PictureFormat) pictureFormat.clone();
        if (attachedLabel != null) out.attachedLabel = (AttachedLabel) attachedLabel.clone();
        if (fillEffect != null) out.fillEffect = (ErrorBarRecord) fillEffect.clone();
        return out;
    }
}
