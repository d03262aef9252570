package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.ChartPosition;
import com.tf.cvchart.doc.rec.FontX;
import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.cvchart.doc.rec.ObjectLink;
import com.tf.cvchart.doc.rec.PointFormatRecord;
import com.tf.cvchart.doc.rec.SeriesText;
import com.tf.spreadsheet.doc.text.FontRun;

import java.util.ArrayList;

/**
 * Formatting for one data point, keyed by pointKey. The constructors always set pointFormat,
 * shapeRecord and markerRecord, and copy clones these three without null checks, so they must stay
 * non-null.
 */
public final class DataPoint extends ChartObject {

    public PointFormatRecord pointFormat;
    public ChartPosition shapeRecord;

    public FontX fontRecord;
    public FormulaRecord markerRecord;
    public SeriesText textRecord;
    public FontRun[] textRuns;
    public ChartPoint point;

    public CellInfo2 dataLabel;
    public ObjectLink pointKey;

    //=================================================================================================================
    public DataPoint(ChartContext context) {
        this(context, /*pointFormat*/new PointFormatRecord());
    }

    //=================================================================================================================
    public DataPoint(ChartContext context, PointFormatRecord pointFormat) {
        // Defaults: a shape record of (2, 2) and a marker record built from 0.
        this(context, pointFormat, /*shapeRecord*/new ChartPosition((short) 2, (short) 2), /*markerRecord*/new FormulaRecord((byte) 0x0));
    }

    //=================================================================================================================
    public DataPoint(ChartContext context, PointFormatRecord pointFormat, ChartPosition shapeRecord,
            FormulaRecord markerRecord) {
        super(context);
        this.pointFormat = pointFormat;
        this.shapeRecord = shapeRecord;
        this.markerRecord = markerRecord;
    }

    /// returns 
    //  -1 if font record is null
    //  the font record's font index otherwise
    private short getOwnFontIndex() {
        if (this.fontRecord != null) {
            return this.fontRecord.fontIndex;
        }
        return (short) -1;
    }

    /// returns 
    //  -1 if font record or point format record is null
    //  the point format's format unit otherwise
    private short getFormatUnit() {
        // A format unit is reported only when a font record exists as well. A point with a point
        // format but no font record yields -1.
        if (this.pointFormat != null && this.fontRecord != null) {
            return this.pointFormat.formatUnit;
        }
        return (short) -1;
    }

    /// returns 
    //  true if the given data point is non-null and has a font record
    public static boolean hasFont(DataPoint item) {
        if (item == null) {
            return false;
        }
        DataPoint dp = item;
        if (dp.fontRecord != null) {
            return true;
        }
        return false;
    }

    //=================================================================================================================
    public final boolean matchesIndex(int index) {
        // A point without a key never matches.
        return pointKey != null ? pointKey.xIndex == index : false;
    }

    //=================================================================================================================
    public final boolean matchesKey(int i, int j) {
        return pointKey != null ? (pointKey.xIndex == i) && (pointKey.yIndex == j) : false;
    }

    //=================================================================================================================
    public static short getFontIndex(DataPoint samedataPoint) {
        // samedataPoint must not be null, because its context is read first. Lookup order is the
        // point's own font record, then a matching entry in the context's extras, then the
        // context's default point, and finally 0.
        int fontIndex = -1;
        DataPoint defaultSeriesPoint = samedataPoint.context.defaults.dataPoint;
        if (samedataPoint != null) {

            fontIndex = samedataPoint.getOwnFontIndex();
            if (fontIndex != -1) {
                return (short) fontIndex;
            }
        }

        DataPoint matchedPoint = findMatchingPoint(samedataPoint);
        if (matchedPoint != null) {
            fontIndex = matchedPoint.getOwnFontIndex();
            if (fontIndex != -1) {
                return (short) fontIndex;
            }
        }

        fontIndex = defaultSeriesPoint.getOwnFontIndex();
        if (fontIndex != -1) {
            return (short) fontIndex;
        }

        return 0;
    }

    //=================================================================================================================
    private static DataPoint findMatchingPoint(DataPoint samedataPoint) {
        // Entries in extras are cast to DataPoint, so that list may hold only DataPoint objects or
        // nulls. A match needs the same object type and both indexes equal, and the first match
        // wins.
        final ArrayList firstList = samedataPoint.context.entryList.extras;

        if (firstList != null) {
            for (int i = 0; i < firstList.size(); i++) {
                final DataPoint dp = (DataPoint) firstList.get(i);
                if (dp != null && dp.pointKey != null && samedataPoint.pointKey != null) {
                    if (dp.pointKey.objectType == samedataPoint.pointKey.objectType
                            && dp.pointKey.xIndex == samedataPoint.pointKey.xIndex && dp.pointKey.yIndex == samedataPoint.pointKey.yIndex) {
                        return dp;
                    }
                }
            }
        }
        return null;
    }

    //=================================================================================================================
    public static short getSeriesFormat(DataPoint samedataPoint) {
        // Follows the same order as getFontIndex. The final fallback reads the default point's
        // format unit even when that point has no font record, so its pointFormat must be
        // non-null.
        DataPoint defaultSeriesPoint = samedataPoint.context.defaults.dataPoint;

        if (DataPoint.hasFont(samedataPoint)) {
            return samedataPoint.getFormatUnit();
        }

        DataPoint matchedPoint = findMatchingPoint(samedataPoint);
        if (matchedPoint != null && DataPoint.hasFont(matchedPoint)) {
            return matchedPoint.getFormatUnit();
        }

        return defaultSeriesPoint.pointFormat.formatUnit;
    }

    //=================================================================================================================
    public static boolean isVisible(DataPoint samedataPoint) {
        // Only the point's own font record and the context default are consulted, not extras. With
        // neither present, the point counts as visible.
        DataPoint defaultSeriesPoint = samedataPoint.context.defaults.dataPoint;
        FontX fontRecord = samedataPoint.fontRecord;
        if (fontRecord == null) {
            fontRecord = defaultSeriesPoint.fontRecord;
        }
        // default
        if (fontRecord == null) {
            return true;
        }
        return fontRecord.visible;
    }
    
    //=================================================================================================================
    @Override
    public final Object copy(com.tf.cvchart.doc.ChartContext context) {
        // The defaults created here for pointFormat, shapeRecord and markerRecord are replaced by
        // clones of the source's records.
        DataPoint outPoint = new DataPoint(context);

        outPoint.pointFormat = (PointFormatRecord) this.pointFormat.clone();
        outPoint.shapeRecord = (ChartPosition) this.shapeRecord.clone();
        if (this.fontRecord != null) {
            outPoint.fontRecord = (FontX) this.fontRecord.clone();
        }
        if (this.textRuns != null) {
            // A new array is built, so replacing an entry in the copy's array leaves the source
            // array unchanged.
            outPoint.textRuns = new FontRun[this.textRuns.length];
            for (int j = 0; j < this.textRuns.length; j++) {
                outPoint.textRuns[j] = new FontRun(this.textRuns[j].start, this.textRuns[j].font);
            }
        }
        outPoint.markerRecord = (FormulaRecord) this.markerRecord.clone();
        if (this.textRecord != null) {
            outPoint.textRecord = (SeriesText) this.textRecord.clone();
        }
        if (this.dataLabel != null) {
            // The data label and the linked point are copied against the target context rather
            // than cloned.
            outPoint.dataLabel = (CellInfo2) this.dataLabel.copy(context);
        }
        if (this.pointKey != null) {
            outPoint.pointKey = (ObjectLink) this.pointKey.clone();
        }
        if (this.point != null) {
            outPoint.point = (ChartPoint) this.point.copy(context);
        }
        return outPoint;
    }

    //=================================================================================================================
    public static boolean hasTextRecord(DataPoint samedataPoint) {

        return (samedataPoint != null && samedataPoint.textRecord != null) ? true : false;
    }

}
