/*
 * Holds one chart: chart-wide records, the series, axis groups, points and texts, with the legend
 * found through the chart groups. A series' values come from its own cached arrays first and
 * otherwise from the cells its link points at, read on the workbook of sheet through RangeReader,
 * so links resolve only while sheet is set. Data label texts with a point key are also put into
 * entryList when added, which is how getDataPoint finds them. copy rebuilds the chart on a new
 * context by copying each record and object against it, going through the same add methods.
 */
package com.tf.cvchart.doc;

import com.tf.cvcalc.doc.HostObject;
import com.tf.cvchart.doc.rec.AxesUsed;
import com.tf.cvchart.doc.rec.ChartRec;
import com.tf.cvchart.doc.rec.PlotGrowth;
import com.tf.cvchart.doc.rec.ScaleRecord;
import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.cvchart.doc.rec.ShtProps;
import com.tf.cvchart.doc.util.RangeReader;
import com.tf.spreadsheet.doc.Sheet;

import java.util.ArrayList;

/**
 * A chart document: its series, axis groups with their chart groups, titles, texts, default text
 * formats, legend, data table and the cached data, as read from a chart stream or a chart part;
 * what a chart's host shape on a sheet shows.
 */
public class ChartContext extends ChartBase implements HostObject {

    /** The records of the chart as a whole (Chart, Scl, PlotGrowth and the chart area's Frame). */
    public static final class ChartRecords implements Cloneable {
        public ChartRec chartRec = new ChartRec();
        public ScaleRecord scaleRecord = new ScaleRecord();
        public PlotGrowth plotGrowth = new PlotGrowth();
        /**
         * null when the chart area has no frame; copy copies it only when set.
         */
        public CellInfo2 frameRecord;
    }

    /** What a point takes when it has no format of its own. */
    public static final class Defaults {
        /**
         * Made in the constructor and bound to this chart, so it is never null on a new context.
         */
        public DataPoint dataPoint;
    }

    /**
     * The sheet whose workbook linked cells are read from; without it readLink returns null.
     */
    public Sheet sheet;

    public ChartRecords chartRecords = new ChartRecords();
    public ShtProps sheetProps = new ShtProps();
    public AxesUsed axesUsed = new AxesUsed();
    public GelFrameContainer gelFrames;
    public ChartDimensions dimensions;
    public DataTable dataTable;

    /**
     * Used as is until a chart part sets it; copy carries the value over.
     */
    public int chartStyle = 2;

    public DataPoint chartTitle;
    public DefaultText primaryText;
    public DefaultText secondaryText;

    public final Defaults defaults = new Defaults();
    public final ChartEntryList entryList = new ChartEntryList();

    /** The data series in the order of the file, auxiliary ones (trendlines, error bars) included. */
    public final ArrayList<ChartSeries2> lines = new ArrayList<ChartSeries2>();
    /**
     * Axis groups in the order added: index 0 the primary, 1 the secondary.
     */
    private final ArrayList<PlotArea> groups = new ArrayList<PlotArea>();
    /**
     * Points and axis texts are held only so that copy can carry them to the new chart.
     */
    private final ArrayList<ChartPoint> points = new ArrayList<ChartPoint>();
    /**
     * Every data label text; those with a pointKey are also held in entryList.
     */
    private final ArrayList<DataPoint> pointTexts = new ArrayList<DataPoint>();
    private final ArrayList<DataPoint> axisTexts = new ArrayList<DataPoint>();

    public ChartContext(Sheet sheet) {
        this.sheet = sheet;
        // The default point is made after sheet is set, bound to this context.
        this.defaults.dataPoint = new DataPoint(this);
    }

    public void addSeries(ChartSeries2 series) {
        lines.add(series);
    }

    public int getSeriesCount() {
        return lines.size();
    }

    public ChartSeries2 getSeries(int index) {
        // A bad index throws IndexOutOfBoundsException, and every per-series getter below passes
        // that on.
        return lines.get(index);
    }

    /**
     * The values of the series at index: its own, else those of the cells its link points at,
     * null when it has neither.
     */
    public Double[] getValues(int seriesIndex) {
        ChartSeries2 series = getSeries(seriesIndex);
        // A cached array, even an empty one, wins; the link is read only when values is null.
        return series.values != null ? series.values : RangeReader.toNumbers(readLink(series.valuesLink));
    }

    /** The x values of a scatter series: its own, else the numbers of its category cells. */
    public Double[] getXValues(int seriesIndex) {
        ChartSeries2 series = getSeries(seriesIndex);
        // Without x values of its own, numbers are read from the category link, the same cells
        // getCategoryNames reads as text.
        return series.xValues != null ? series.xValues : RangeReader.toNumbers(readLink(series.categoriesLink));
    }

    /** The bubble sizes of a bubble series: its own, else those of the cells it links to. */
    public Double[] getBubbleSizes(int seriesIndex) {
        ChartSeries2 series = getSeries(seriesIndex);
        return series.bubbleSizes != null ? series.bubbleSizes : RangeReader.toNumbers(readLink(series.bubblesLink));
    }

    /** The category names of the series at index: its own, else its category cells as text. */
    public String[] getCategoryNames(int seriesIndex) {
        ChartSeries2 series = getSeries(seriesIndex);
        return series.categories != null ? series.categories : RangeReader.toTexts(readLink(series.categoriesLink));
    }

    /** The name of the series at index: its text, else its name cell, null when it has none. */
    public String getSeriesName(int seriesIndex) {
        ChartSeries2 series = getSeries(seriesIndex);
        // The series' own title wins whenever it is not null, an empty one included.
        String title = series.getTitle();
        if (title != null) {
            return title;
        }
        return getLinkedText(series.titleLink);
    }

    /** The text of the cells a link points at, joined by spaces; null when it points at none. */
    public String getLinkedText(FormulaRecord link) {
        String[] cells = RangeReader.toTexts(readLink(link));
        if (cells == null || cells.length == 0) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (String cell : cells) {
            // A space goes only before a non-empty piece after earlier text, e.g. cells "Q1", ""
            // and "East" give "Q1 East"; when every cell is empty the result is "", not null.
            if (name.length() > 0 && cell.length() > 0) {
                name.append(' ');
            }
            name.append(cell);
        }
        return name.toString();
    }

    /** The cells a link points at, on the chart's workbook; null without a sheet or link. */
    private Object[] readLink(FormulaRecord link) {
        return sheet == null ? null : RangeReader.read(link, sheet.getWorkbook(), sheet);
    }

    public void addGroup(PlotArea group) {
        groups.add(group);
    }

    public int getGroupCount() {
        return groups.size();
    }

    /** The axis group at index (0 primary, 1 secondary). */
    public PlotArea getPlotArea(int index) {
        return groups.get(index);
    }

    /** Data labels and texts: those with a level below this belong to a series. */
    public int getLevel() {
        // Because it counts every series, auxiliary ones included, the boundary moves each time
        // addSeries runs.
        return lines.size();
    }

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    /** A data label text of a series or one of its points. */
    public void addPointText(DataPoint text) {
        pointTexts.add(text);
        if (text.pointKey != null) {
            // Copying level and point into xIndex and yIndex before putDataPoint is what lets
            // getDataPoint find the text by series and point; texts without a pointKey stay in
            // pointTexts only.
            text.pointKey.xIndex = text.pointKey.level;
            text.pointKey.yIndex = text.pointKey.point;
            entryList.putDataPoint(text);
        }
    }

    /** The data label text of a series' point (point -1: of the whole series), or null. */
    public DataPoint getDataPoint(int series, int point) {
        return entryList.findDataPointAt(series, point);
    }

    /** The error bar series that hang on the series at index, in the order they were read. */
    public ArrayList<ChartSeries2> getErrorBars(int seriesIndex) {
        ArrayList<ChartSeries2> out = new ArrayList<ChartSeries2>();
        for (Object bar : entryList.errorBars) {
            // seriesParent.seriesIndex counts from 1, hence the + 1: the bars of series 0 carry
            // seriesIndex 1.
            if (((ChartSeries2) bar).seriesParent.seriesIndex == seriesIndex + 1) {
                out.add((ChartSeries2) bar);
            }
        }
        return out;
    }

    /** The chart's style (c:style, 1 to 48), which picks its default lines and fills. */
    public int getChartStyle() {
        return chartStyle;
    }

    public void addAxisText(DataPoint text) {
        axisTexts.add(text);
    }

    /** All chart groups of all axis groups, in order. */
    public ArrayList<ChartGroup> getChartGroups() {
        ArrayList<ChartGroup> out = new ArrayList<ChartGroup>();
        for (PlotArea area : groups) {
            // Group by group, so the primary axis group's chart groups come before the
            // secondary's.
            for (int i = 0; i < area.getChartGroupCount(); i++) {
                out.add(area.getChartGroup(i));
            }
        }
        return out;
    }

    /** The series shown by a chart group, trendlines and error bars left out. */
    public ArrayList<ChartSeries2> getSeriesOf(ChartGroup group) {
        ArrayList<ChartSeries2> out = new ArrayList<ChartSeries2>();
        for (ChartSeries2 series : lines) {
            // Order follows lines, the order the series were added.
            if (!series.isAuxiliary() && series.getGroupIndex() == group.getGroupIndex()) {
                out.add(series);
            }
        }
        return out;
    }

    /** The legend, which lives in one of the chart groups, or null. */
    public Legend getLegend() {
        // The first chart group that has a legend wins, the primary axis group's first.
        for (ChartGroup group : getChartGroups()) {
            if (group.legend != null) {
                return group.legend;
            }
        }
        return null;
    }

    /** A copy of the whole chart (for copying a chart from sheet to sheet). */
    public ChartContext copy() {
        // The copy shares the sheet, so its links read the same cells.
        ChartContext out = new ChartContext(sheet);
        out.chartRecords.chartRec = (ChartRec) chartRecords.chartRec.clone();
        out.chartRecords.scaleRecord = (ScaleRecord) chartRecords.scaleRecord.clone();
        out.chartRecords.plotGrowth = (PlotGrowth) chartRecords.plotGrowth.clone();
        if (chartRecords.frameRecord != null) {
            out.chartRecords.frameRecord = (CellInfo2) chartRecords.frameRecord.copy(out);
        }
        out.sheetProps = (ShtProps) sheetProps.clone();
        out.axesUsed = (AxesUsed) axesUsed.clone();
        out.chartStyle = chartStyle;
        // gelFrames and dimensions are shared rather than copied, so a change through one chart
        // shows in the other.
        out.gelFrames = gelFrames;
        out.dimensions = dimensions;
        if (dataTable != null) out.dataTable = (DataTable) dataTable.copy(out);
        if (chartTitle != null) out.chartTitle = (DataPoint) chartTitle.copy(out);
        if (primaryText != null) out.primaryText = (DefaultText) primaryText.copy(out);
        if (secondaryText != null) out.secondaryText = (DefaultText) secondaryText.copy(out);
        // Series are copied before groups, points and texts, and the texts go through
        // addPointText, so the copy's entryList is filled with the copied texts, not the
        // originals.
        for (ChartSeries2 series : lines) out.addSeries((ChartSeries2) series.copy(out));
        for (PlotArea area : groups) out.addGroup((PlotArea) area.copy(out));
        for (ChartPoint point : points) out.addPoint((ChartPoint) point.copy(out));
        for (DataPoint text : pointTexts) out.addPointText((DataPoint) text.copy(out));
        for (DataPoint text : axisTexts) out.addAxisText((DataPoint) text.copy(out));
        return out;
    }
}
