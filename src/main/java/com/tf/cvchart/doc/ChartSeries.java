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
 * A chart series: the records and elements that format one series, plus its chart type. Every
 * constructor ends in initDefaults, so rootElement, axisRecord, xAxisElement and yAxisElement are
 * never null after construction. The other fields may stay null.
 */
public final class ChartSeries extends com.tf.cvchart.doc.ChartObject {

    public com.tf.cvchart.doc.rec.CatSerRange seriesInfo;


    public com.tf.cvchart.doc.rec.AxcExt dataFormat;


    public com.tf.cvchart.doc.rec.FormatIndex frameRecord;


    public com.tf.cvchart.doc.rec.AxisRecord axisRecord;


    public com.tf.cvchart.doc.rec.SeriesDataRecord seriesData;


    public com.tf.cvchart.doc.rec.FontX formatRecord;


    public com.tf.cvchart.doc.ChartElement rootElement;


    public com.tf.cvchart.doc.ChartElement xAxisElement;


    public com.tf.cvchart.doc.ChartElement yAxisElement;


    public com.tf.cvchart.doc.ChartElement extraElement;


    public AreaFormat dataLabel;


    public com.tf.cvchart.doc.rec.ErrorBarRecord errorBar;


    public com.tf.cvchart.doc.rec.PictureFormat seriesLabel;


    public com.tf.cvchart.doc.ChartAnnotations annotations;


    public short chartType;

    //=================================================================================================================

    private ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short chartType) {
        super(chartContext);
        this.chartType = chartType;
        // Runs after all fields are assigned, so it only fills the four fields that are still
        // null.
        this.initDefaults();
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short chartType, com.tf.cvchart.doc.rec.CatSerRange seriesInfo, com.tf.cvchart.doc.rec.AxcExt dataFormat) {
        // Everything after dataFormat is null. initDefaults then supplies the root element, the
        // axis record and both axis elements, while seriesData, annotations and the rest stay
        // null.
        this(chartContext, chartType, seriesInfo, dataFormat, null, /*axisRecord*/null, /*formatRecord*/null, null, null, null, null, null, null, null, null, null);
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short chartType, com.tf.cvchart.doc.rec.CatSerRange seriesInfo, com.tf.cvchart.doc.rec.AxcExt dataFormat, com.tf.cvchart.doc.rec.FormatIndex frameRecord, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX formatRecord, com.tf.cvchart.doc.ChartElement rootElement, com.tf.cvchart.doc.ChartElement xAxisElement, com.tf.cvchart.doc.ChartElement yAxisElement, com.tf.cvchart.doc.ChartElement extraElement, AreaFormat dataLabel, com.tf.cvchart.doc.rec.ErrorBarRecord errorBar, com.tf.cvchart.doc.rec.PictureFormat seriesLabel, com.tf.cvchart.doc.rec.SeriesDataRecord seriesData, com.tf.cvchart.doc.ChartAnnotations annotations) {
        super(context);
        this.chartType = chartType;

        this.seriesInfo = seriesInfo;
        this.dataFormat = dataFormat;

        this.frameRecord = frameRecord;
        this.axisRecord = axisRecord;
        this.formatRecord = formatRecord;

        this.rootElement = rootElement;
        this.xAxisElement = xAxisElement;
        this.yAxisElement = yAxisElement;
        this.extraElement = extraElement;

        this.dataLabel = dataLabel;
        this.errorBar = errorBar;
        this.seriesLabel = seriesLabel;
        this.seriesData = seriesData;
        this.annotations = annotations;

        this.initDefaults();
    }

    //=================================================================================================================

    // The chart type argument is not used; these series always get type 1.
    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short chartType, SeriesDataRecord seriesData, com.tf.cvchart.doc.ChartElement xAxisElement) {
        // seriesInfo, dataFormat and annotations are not part of this chain and stay null.
        this(chartContext, (short) 1, seriesData, /*frameRecord*/null, /*axisRecord*/null, /*formatRecord*/null, /*rootElement*/null, xAxisElement, null, null, null, null, null);
    }

    //=================================================================================================================

    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short chartType, com.tf.cvchart.doc.rec.SeriesDataRecord seriesData, com.tf.cvchart.doc.rec.FormatIndex frameRecord, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX formatRecord, com.tf.cvchart.doc.ChartElement rootElement, com.tf.cvchart.doc.ChartElement xAxisElement, com.tf.cvchart.doc.ChartElement yAxisElement, com.tf.cvchart.doc.ChartElement extraElement, AreaFormat dataLabel, com.tf.cvchart.doc.rec.ErrorBarRecord errorBar, com.tf.cvchart.doc.rec.PictureFormat seriesLabel) {
        super(context);
        this.chartType = chartType;
        this.seriesData = seriesData;

        this.frameRecord = frameRecord;
        this.axisRecord = axisRecord;
        this.formatRecord = formatRecord;

        this.rootElement = rootElement;
        this.xAxisElement = xAxisElement;
        this.yAxisElement = yAxisElement;
        this.extraElement = extraElement;

        this.dataLabel = dataLabel;
        this.errorBar = errorBar;
        this.seriesLabel = seriesLabel;

        this.initDefaults();
    }

    //=================================================================================================================
    // The series info argument is not stored.
    public ChartSeries(com.tf.cvchart.doc.ChartContext chartContext, short chartType, com.tf.cvchart.doc.rec.CatSerRange seriesInfo) {
        // All fields other than chartType end up null, except the four that initDefaults fills.
        this(chartContext, chartType, /*seriesInfo*/null, /*axisRecord*/null, /*formatRecord*/null, /*rootElement*/null, /*xAxisElement*/null, /*yAxisElement*/null);
    }

    //=================================================================================================================
    public ChartSeries(com.tf.cvchart.doc.ChartContext context, short chartType, com.tf.cvchart.doc.rec.CatSerRange seriesInfo, com.tf.cvchart.doc.rec.AxisRecord axisRecord, com.tf.cvchart.doc.rec.FontX formatRecord, com.tf.cvchart.doc.ChartElement rootElement, com.tf.cvchart.doc.ChartElement xAxisElement, com.tf.cvchart.doc.ChartElement yAxisElement) {
        super(context);
        this.chartType = chartType;
        this.seriesInfo = seriesInfo;

        this.axisRecord = axisRecord;
        this.formatRecord = formatRecord;

        this.rootElement = rootElement;
        this.xAxisElement = xAxisElement;
        this.yAxisElement = yAxisElement;

        this.initDefaults();
    }

    //=================================================================================================================
    private void initDefaults() {
        // The root element gets type 0 with a style-0 format record. The x and y elements get
        // types 1 and 2 with style 5, which ChartElement.isNotDefault treats as the default style.
        if (this.rootElement == null) {
            this.rootElement = new com.tf.cvchart.doc.ChartElement((short) 0);
        }
        if (this.axisRecord == null) {
            this.axisRecord = new com.tf.cvchart.doc.rec.AxisRecord();
        }
        if (this.xAxisElement == null) {
            this.xAxisElement = new com.tf.cvchart.doc.ChartElement((short) 1, (short) 5);
        }
        if (this.yAxisElement == null) {
            this.yAxisElement = new com.tf.cvchart.doc.ChartElement((short) 2, (short) 5);
        }
    }

    //=================================================================================================================
    public final void setXElement(com.tf.cvchart.doc.ChartElement xAxisElement) {
        // A null argument does not clear the field. The current x element is kept with its format
        // reset, so xAxisElement stays non-null.
        this.xAxisElement = pickElement(this.xAxisElement, xAxisElement);
    }

    //=================================================================================================================
    public final void setYElement(com.tf.cvchart.doc.ChartElement yAxisElement) {
        this.yAxisElement = pickElement(this.yAxisElement, yAxisElement);
    }

    //=================================================================================================================
    public static com.tf.cvchart.doc.ChartElement pickElement(com.tf.cvchart.doc.ChartElement defaultElement, com.tf.cvchart.doc.ChartElement element) {
        //reset the default element if the element is null
        if (element == null) {
            // The existing object is reset in place and returned, so any other holder of
            // defaultElement sees the reset too. When element is null, defaultElement must be
            // non-null.
            defaultElement.resetFormat(false);
            return defaultElement;
        }
        return element;
    }

    //=================================================================================================================

    @Override
    public final Object copy(com.tf.cvchart.doc.ChartContext context) {
        // The private constructor already fills the four defaulted fields. Each non-null source
        // field then replaces its counterpart with a clone, so a null source field leaves the
        // default, or null, in the copy.
        ChartSeries outSeries = new ChartSeries(context, this.chartType);

        outSeries.chartType = this.chartType;


        if (this.seriesInfo != null) {
            outSeries.seriesInfo = (CatSerRange) this.seriesInfo.clone();
        }
        if (this.dataFormat != null) {
            outSeries.dataFormat = (AxcExt) this.dataFormat.clone();
        }
        if (this.frameRecord != null) {
            outSeries.frameRecord = (FormatIndex) this.frameRecord.clone();
        }
        if (this.axisRecord != null) {
            outSeries.axisRecord = (AxisRecord) this.axisRecord.clone();
        }
        if (this.seriesData != null) {
            outSeries.seriesData = (SeriesDataRecord) this.seriesData.clone();
        }
        if (this.formatRecord != null) {
            outSeries.formatRecord = (FontX) this.formatRecord.clone();
        }
        if (this.rootElement != null) {
            outSeries.rootElement = (ChartElement) this.rootElement.clone();
        }
        if (this.xAxisElement != null) {
            outSeries.xAxisElement = (ChartElement) this.xAxisElement.clone();
        }
        if (this.yAxisElement != null) {
            outSeries.yAxisElement = (ChartElement) this.yAxisElement.clone();
        }
        if (this.extraElement != null) {
            outSeries.extraElement = (ChartElement) this.extraElement.clone();
        }
        if (this.dataLabel != null) {
            outSeries.dataLabel = (AreaFormat) this.dataLabel.clone();
        }
        if (this.errorBar != null) {
            outSeries.errorBar = (ErrorBarRecord) this.errorBar.clone();
        }
        if (this.seriesLabel != null) {
            outSeries.seriesLabel = (PictureFormat) this.seriesLabel.clone();
        }
        if (this.annotations != null) {
            // Annotations are copied against the target context rather than cloned, so the copy
            // belongs to the new chart.
            outSeries.annotations = (ChartAnnotations) this.annotations.copy(context);
        }
        return outSeries;
    }

    //=================================================================================================================
    
    public final boolean isSpecialType() {
        // Reads only the context's group 0, format 0, not this series. Every series in the same
        // context therefore gives the same answer.
        return context.getPlotArea(0).getChartGroup(0).type == 10;
    }
}
