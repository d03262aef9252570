/*
 * Holds one series: its records, four formula links to cells, the cached data arrays, and
 * per-point formats and legend entries. Point formats are looked up by the point index in each
 * format's record, and the series joins the ChartGroup whose getGroupIndex equals this series'
 * getGroupIndex. copy clones every record, copies owned chart objects into the new context and
 * duplicates the arrays.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.cvchart.doc.rec.SeriesErrorBar;
import com.tf.cvchart.doc.rec.SeriesParent;
import com.tf.cvchart.doc.rec.SeriesRecord;
import com.tf.cvchart.doc.rec.SeriesText;
import com.tf.cvchart.doc.rec.SeriesToCrt;
import com.tf.cvchart.doc.rec.SeriesTrend;

import java.util.ArrayList;

/**
 * A data series (BIFF Series block, 0x1003): its name, values, categories and bubble sizes as
 * links to cells, its format, point formats and legend entries, and for a trendline or error bar
 * the series it belongs to.
 */
public class ChartSeries2 extends ChartObject {

    public SeriesRecord seriesRecord = new SeriesRecord();
    public SeriesText seriesText;
    public SeriesParent seriesParent;
    public SeriesTrend trendLine;
    public SeriesErrorBar errorBar;
    public DataFormat seriesFormat;
    public SeriesToCrt seriesToCrt = new SeriesToCrt();

    /**
     * The byte passed to each link is 0 for the title, 1 for values, 2 for categories and 3 for
     * bubble sizes; 1 to 3 are the same numbers ChartDimensions uses as sheet indices for those
     * kinds.
     */
    public FormulaRecord titleLink = new FormulaRecord((byte) 0);
    public FormulaRecord valuesLink = new FormulaRecord((byte) 1);
    public FormulaRecord categoriesLink = new FormulaRecord((byte) 2);
    public FormulaRecord bubblesLink = new FormulaRecord((byte) 3);

    /**
     * The data the series shows (values, x values of a scatter chart, bubble sizes, category
     * names): cached by the file, refreshed from the cells by the host.
     */
    public Double[] values;
    public Double[] xValues;
    public Double[] bubbleSizes;
    public String[] categories;

    /**
     * Only points with their own format are listed, in the order added; a point not listed takes
     * the series format.
     */
    public ArrayList<DataFormat> pointFormats = new ArrayList<DataFormat>();
    public ArrayList<LegendEntry> legendEntries = new ArrayList<LegendEntry>();

    public ChartSeries2(ChartContext context) {
        super(context);
    }

    public void addPointFormat(DataFormat format) {
        pointFormats.add(format);
    }

    /** The format of the point at index, or null when the point takes the series' format. */
    public DataFormat getPointFormat(int index) {
        // Linear scan; when two formats share a point index the first one added wins, and an index
        // with no match returns null.
        for (DataFormat format : pointFormats) {
            if (format.formatRecord.pointIndex == index) {
                return format;
            }
        }
        return null;
    }

    public void addLegendEntry(LegendEntry entry) {
        legendEntries.add(entry);
    }

    /** True for a trendline or error bar series, which hangs on another series. */
    public boolean isAuxiliary() {
        // Only the presence of seriesParent decides this; trendLine and errorBar are not checked.
        return seriesParent != null;
    }

    /** The series' name as stored in the file, or null. */
    public String getTitle() {
        return seriesText == null ? null : seriesText.getText();
    }

    /** The index of the chart group (ChartGroup.groupIndex) that shows this series. */
    public int getGroupIndex() {
        // Read from the SeriesToCrt record, which starts non-null and is always cloned by copy.
        return seriesToCrt.chartGroupIndex;
    }

    @Override
    public Object copy(ChartContext context) {
        ChartSeries2 out = new ChartSeries2(context);
        out.seriesRecord = (SeriesRecord) seriesRecord.clone();
        if (seriesText != null) out.seriesText = (SeriesText) seriesText.clone();
        if (seriesParent != null) out.seriesParent = (SeriesParent) seriesParent.clone();
        if (trendLine != null) out.trendLine = (SeriesTrend) trendLine.clone();
        if (errorBar != null) out.errorBar = (SeriesErrorBar) errorBar.clone();
        if (seriesFormat != null) out.seriesFormat = (DataFormat) seriesFormat.copy(context);
        out.seriesToCrt = (SeriesToCrt) seriesToCrt.clone();
        out.titleLink = (FormulaRecord) titleLink.clone();
        out.valuesLink = (FormulaRecord) valuesLink.clone();
        out.categoriesLink = (FormulaRecord) categoriesLink.clone();
        out.bubblesLink = (FormulaRecord) bubblesLink.clone();
        // Array clone copies the slots; the Double and String elements are immutable, so the
        // twin's data cannot change through this series.
        out.values = values == null ? null : values.clone();
        out.xValues = xValues == null ? null : xValues.clone();
        out.bubbleSizes = bubbleSizes == null ? null : bubbleSizes.clone();
        out.categories = categories == null ? null : categories.clone();
        for (DataFormat format : pointFormats) {
            out.pointFormats.add((DataFormat) format.copy(context));
        }
        for (LegendEntry entry : legendEntries) {
            out.legendEntries.add((LegendEntry) entry.copy(context));
        }
        return out;
    }
}
