/*
 * Builds and copies the formatting records and child elements for one chart axis. The public
 * constructors come in two families: one takes a category range and an extension record, the other
 * takes a value range. Each delegates to a constructor that stores its arguments as given and then
 * lets initDefaults create any missing parts. setMajorGridlines and setMinorGridlines go through
 * pickElement, so a null argument resets the current element rather than removing it. copy makes
 * an independent axis for another context by cloning every non-null record, and isSpecialType asks
 * the shared context whether its first chart group is a doughnut.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AxcExt;
import com.tf.cvchart.doc.rec.AxisRecord;
import com.tf.cvchart.doc.rec.CatSerRange;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.doc.rec.FontX;
import com.tf.cvchart.doc.rec.FormatIndex;
import com.tf.cvchart.doc.rec.PictureFormat;
import com.tf.cvchart.doc.rec.SeriesDataRecord;

/**
 * A chart axis (BIFF Axis block, 0x101D): the records and lines that format one axis, plus its
 * kind (category 0, value 1, series 2). Every
 * constructor ends in initDefaults, so axisLine, axisRecord, majorGridlines and minorGridlines are
 * never null after construction. The other fields may stay null.
 */
public final class ChartSeries extends com.tf.cvchart.doc.ChartObject {

    /**
     * Stays null for axes built through the value-range constructors, which never assign it.
     */
    public com.tf.cvchart.doc.rec.CatSerRange categoryRange;


    public com.tf.cvchart.doc.rec.AxcExt axcExt;


    public com.tf.cvchart.doc.rec.FormatIndex numberFormat;


    public com.tf.cvchart.doc.rec.AxisRecord axisRecord;


    /**
     * Stays null for axes built through the eight-argument constructor, which never assigns it.
     */
    public com.tf.cvchart.doc.rec.SeriesDataRecord valueRange;


    public com.tf.cvchart.doc.rec.FontX font;


    public com.tf.cvchart.doc.ChartElement axisLine;


    public com.tf.cvchart.doc.ChartElement majorGridlines;


    public com.tf.cvchart.doc.ChartElement minorGridlines;


    public com.tf.cvchart.doc.ChartElement wallsOrFloor;


    public AreaFormat areaFormat;


    public com.tf.cvchart.doc.rec.ErrorBarRecord fillEffect;


    public com.tf.cvchart.doc.rec.PictureFormat pictureFormat;


    /**
     * Stays null under every constructor except the sixteen-argument one.
     */
    public com.tf.cvchart.doc.ChartAnnotations annotations;


    public short axisType;

    //=================================================================================================================

    private ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short axisType) {
        // Used only by copy. The new axis starts with the values initDefaults creates, and copy
        // then overwrites them with clones.
        super(chartContext);
        this.axisType = axisType;
        this.initDefaults();
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short axisType, com.tf.cvchart.doc.rec.CatSerRange categoryRange, com.tf.cvchart.doc.rec.AxcExt axcExt) {
        // Everything after axcExt is null. initDefaults then supplies the axis line, the
        // axis record and both gridlines, while valueRange, annotations and the rest stay
        // null.
        this(chartContext, axisType, categoryRange, axcExt, null, /*axisRecord*/null, /*font*/null, null, null, null, null, null, null, null, null, null);
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short axisType, com.tf.cvchart.doc.rec.CatSerRange categoryRange, com.tf.cvchart.doc.rec.AxcExt axcExt, com.tf.cvchart.doc.rec.FormatIndex numberFormat, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX font, com.tf.cvchart.doc.ChartElement axisLine, com.tf.cvchart.doc.ChartElement majorGridlines, com.tf.cvchart.doc.ChartElement minorGridlines, com.tf.cvchart.doc.ChartElement wallsOrFloor, AreaFormat areaFormat, com.tf.cvchart.doc.rec.ErrorBarRecord fillEffect, com.tf.cvchart.doc.rec.PictureFormat pictureFormat, com.tf.cvchart.doc.rec.SeriesDataRecord valueRange, com.tf.cvchart.doc.ChartAnnotations annotations) {
        // Element and record arguments are stored by reference, not cloned, so the caller and this
        // axis share them. initDefaults replaces only the ones that are null.
        super(context);
        this.axisType = axisType;

        this.categoryRange = categoryRange;
        this.axcExt = axcExt;

        this.numberFormat = numberFormat;
        this.axisRecord = axisRecord;
        this.font = font;

        this.axisLine = axisLine;
        this.majorGridlines = majorGridlines;
        this.minorGridlines = minorGridlines;
        this.wallsOrFloor = wallsOrFloor;

        this.areaFormat = areaFormat;
        this.fillEffect = fillEffect;
        this.pictureFormat = pictureFormat;
        this.valueRange = valueRange;
        this.annotations = annotations;

        // Must run after every assignment, so that defaults are created only for the parts still
        // null.
        this.initDefaults();
    }

    //=================================================================================================================

    // The axis type argument is not used; these axes always get type 1.
    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short axisType, SeriesDataRecord valueRange, com.tf.cvchart.doc.ChartElement majorGridlines) {
        // categoryRange, axcExt and annotations are not part of this chain and stay null.
        this(chartContext, (short) 1, valueRange, /*numberFormat*/null, /*axisRecord*/null, /*font*/null, /*axisLine*/null, majorGridlines, null, null, null, null, null);
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short axisType, com.tf.cvchart.doc.rec.SeriesDataRecord valueRange, com.tf.cvchart.doc.rec.FormatIndex numberFormat, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX font, com.tf.cvchart.doc.ChartElement axisLine, com.tf.cvchart.doc.ChartElement majorGridlines, com.tf.cvchart.doc.ChartElement minorGridlines, com.tf.cvchart.doc.ChartElement wallsOrFloor, AreaFormat areaFormat, com.tf.cvchart.doc.rec.ErrorBarRecord fillEffect, com.tf.cvchart.doc.rec.PictureFormat pictureFormat) {
        // The value-axis form. categoryRange, axcExt and annotations are never assigned here and
        // stay null.
        super(context);
        this.axisType = axisType;
        this.valueRange = valueRange;

        this.numberFormat = numberFormat;
        this.axisRecord = axisRecord;
        this.font = font;

        this.axisLine = axisLine;
        this.majorGridlines = majorGridlines;
        this.minorGridlines = minorGridlines;
        this.wallsOrFloor = wallsOrFloor;

        this.areaFormat = areaFormat;
        this.fillEffect = fillEffect;
        this.pictureFormat = pictureFormat;

        this.initDefaults();
    }

    //=================================================================================================================
    // The category range argument is not stored.
    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short axisType, com.tf.cvchart.doc.rec.CatSerRange categoryRange) {
        // All fields other than axisType end up null, except the four that initDefaults fills.
        this(chartContext, axisType, /*categoryRange*/null, /*axisRecord*/null, /*font*/null, /*axisLine*/null, /*majorGridlines*/null, /*minorGridlines*/null);
    }

    //=================================================================================================================
    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short axisType, com.tf.cvchart.doc.rec.CatSerRange categoryRange, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX font, com.tf.cvchart.doc.ChartElement axisLine, com.tf.cvchart.doc.ChartElement majorGridlines, com.tf.cvchart.doc.ChartElement minorGridlines) {
        // Apart from categoryRange, only the axis record, font, axis line and both gridlines are
        // assigned. numberFormat, valueRange, wallsOrFloor, areaFormat, fillEffect, pictureFormat,
        // axcExt and annotations stay null.
        super(context);
        this.axisType = axisType;
        this.categoryRange = categoryRange;

        this.axisRecord = axisRecord;
        this.font = font;

        this.axisLine = axisLine;
        this.majorGridlines = majorGridlines;
        this.minorGridlines = minorGridlines;

        this.initDefaults();
    }

    //=================================================================================================================
    private void initDefaults() {
        // The axis line gets type 0 with a style-0 format record. The major and minor gridlines get
        // types 1 and 2 with style 5, which ChartElement.isNotDefault treats as the default style.
        if (this.axisLine == null) {
            this.axisLine = new com.tf.cvchart.doc.ChartElement((short) 0);
        }
        if (this.axisRecord == null) {
            // A record from AxisRecord's no-argument constructor, whose contents that class
            // decides.
            this.axisRecord = new com.tf.cvchart.doc.rec.AxisRecord();
        }
        if (this.majorGridlines == null) {
            this.majorGridlines = new com.tf.cvchart.doc.ChartElement((short) 1, (short) 5);
        }
        if (this.minorGridlines == null) {
            this.minorGridlines = new com.tf.cvchart.doc.ChartElement((short) 2, (short) 5);
        }
    }

    //=================================================================================================================
    public final void setMajorGridlines(com.tf.cvchart.doc.ChartElement majorGridlines) {
        // A null argument does not clear the field. The current gridline element is kept with its format
        // reset, so majorGridlines stays non-null.
        this.majorGridlines = pickElement(this.majorGridlines, majorGridlines);
    }

    //=================================================================================================================
    public final void setMinorGridlines(com.tf.cvchart.doc.ChartElement minorGridlines) {
        // As with the major gridlines, null resets the current minor gridline element and keeps
        // it.
        this.minorGridlines = pickElement(this.minorGridlines, minorGridlines);
    }

    //=================================================================================================================
    public static com.tf.cvchart.doc.ChartElement pickElement(com.tf.cvchart.doc.ChartElement defaultElement, com.tf.cvchart.doc.ChartElement element) {
        //reset the default element if the element is null
        if (element == null) {
            // The current element is reset in place, so any other holder of the same ChartElement
            // object sees the reset too. defaultElement must be non-null on this path.
            defaultElement.resetFormat(false);
            return defaultElement;
        }
        // A non-null element replaces the current one unchanged, and the old element is not reset.
        return element;
    }

    //=================================================================================================================

    @Override
    public final Object copy(com.tf.cvchart.doc.ChartContext context) {
        // Because this constructor runs initDefaults, the axis line, axis record and both
        // gridlines already exist before the clones below replace them.
        ChartSeries outAxis = new ChartSeries(context, this.axisType);

        outAxis.axisType = this.axisType;


        // Each field is copied only when set, so null fields in the source stay null in the copy.
        // The exception is the four default parts, which keep their fresh defaults if the source
        // holds null.
        if (this.categoryRange != null) {
            outAxis.categoryRange = (CatSerRange) this.categoryRange.clone();
        }
        if (this.axcExt != null) {
            outAxis.axcExt = (AxcExt) this.axcExt.clone();
        }
        if (this.numberFormat != null) {
            outAxis.numberFormat = (FormatIndex) this.numberFormat.clone();
        }
        if (this.axisRecord != null) {
            outAxis.axisRecord = (AxisRecord) this.axisRecord.clone();
        }
        if (this.valueRange != null) {
            outAxis.valueRange = (SeriesDataRecord) this.valueRange.clone();
        }
        if (this.font != null) {
            outAxis.font = (FontX) this.font.clone();
        }
        if (this.axisLine != null) {
            // ChartElement.clone also clones its format record, so hiding or resetting an element
            // in the copy leaves the source unchanged.
            outAxis.axisLine = (ChartElement) this.axisLine.clone();
        }
        if (this.majorGridlines != null) {
            outAxis.majorGridlines = (ChartElement) this.majorGridlines.clone();
        }
        if (this.minorGridlines != null) {
            outAxis.minorGridlines = (ChartElement) this.minorGridlines.clone();
        }
        if (this.wallsOrFloor != null) {
            outAxis.wallsOrFloor = (ChartElement) this.wallsOrFloor.clone();
        }
        if (this.areaFormat != null) {
            outAxis.areaFormat = (AreaFormat) this.areaFormat.clone();
        }
        if (this.fillEffect != null) {
            outAxis.fillEffect = (ErrorBarRecord) this.fillEffect.clone();
        }
        if (this.pictureFormat != null) {
            outAxis.pictureFormat = (PictureFormat) this.pictureFormat.clone();
        }
        if (this.annotations != null) {
            // Copied with copy rather than clone, so the nested annotations are bound to the
            // target context.
            outAxis.annotations = (ChartAnnotations) this.annotations.copy(context);
        }
        return outAxis;
    }

    //=================================================================================================================
    
    public final boolean isSpecialType() {
        // Reads only the context's group 0, format 0, not this axis. Every axis in the same
        // context therefore gives the same answer.
        return context.getPlotArea(0).getChartGroup(0).type == ChartGroup.DOUGHNUT;
    }
}
