/*
 * Built for one chart group from the context. The constructor resolves each series' arrays through
 * orElse, taking the context's arrays first and then the cached stream values, and keeps the
 * longest value array's length as pointCount. The getters then read these arrays. getValue turns
 * missing, NaN and infinite values into null, and both totals skip those values.
 */
package com.tf.cvchart.view.ctrl.data;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartDimensions;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries2;

import java.util.ArrayList;

/**
 * The data that one chart group shows: for each of its series the values (dimension 0), the
 * x values of a scatter chart (1) and the bubble sizes (2), with the category names and the
 * series names. Values are each series' own (ChartSeries2.values ...), else those of the cells
 * its links point at, else those the chart stream cached (ChartContext.dimensions).
 */
public class ChartData {

    /** The dimensions of a point. */
    public static final byte VALUES = 0, X_VALUES = 1, BUBBLES = 2;

    /**
     * In the group's order; sx indexes every array below.
     */
    private final ArrayList<ChartSeries2> series;
    private final int pointCount;
    private final Double[][] values;
    private final Double[][] xValues;
    private final Double[][] bubbles;
    private final String[][] categories;
    private final String[] seriesNames;

    public ChartData(ChartContext context, ChartGroup group) {
        this.series = context.getSeriesOf(group);
        int n = series.size();
        values = new Double[n][];
        xValues = new Double[n][];
        bubbles = new Double[n][];
        categories = new String[n][];
        seriesNames = new String[n];
        ChartDimensions cache = context.dimensions;
        int count = 0;
        for (int sx = 0; sx < n; sx++) {
            ChartSeries2 s = series.get(sx);
            // The series' place in context.lines; -1 makes numbers and labels return null.
            int fileIndex = context.lines.indexOf(s);
            values[sx] = orElse(context.getValues(fileIndex), numbers(cache, 1, fileIndex, s.seriesRecord.valueCount));
            xValues[sx] = orElse(context.getXValues(fileIndex), numbers(cache, 2, fileIndex, s.seriesRecord.categoryCount));
            bubbles[sx] = orElse(context.getBubbleSizes(fileIndex), numbers(cache, 3, fileIndex, s.seriesRecord.valueCount));
            String[] names = context.getCategoryNames(fileIndex);
            // Category names come from the context first, else from the cached labels.
            categories[sx] = names != null ? names : labels(cache, fileIndex, s.seriesRecord.categoryCount);
            seriesNames[sx] = context.getSeriesName(fileIndex);
            // Only the values dimension counts toward pointCount; x values and bubble sizes do
            // not.
            if (values[sx] != null && values[sx].length > count) {
                count = values[sx].length;
            }
        }
        this.pointCount = count;
    }

    private static Double[] orElse(Double[] values, Double[] cached) {
        return values != null ? values : cached;
    }

    /**
     * The numbers a chart stream cached for one series (sheet index 1 values, 2 categories,
     * 3 bubble sizes; row: point, column: series), null when it cached none.
     */
    private static Double[] numbers(ChartDimensions cache, int sheetIndex, int fileIndex, int count) {
        if (cache == null || fileIndex < 0 || !cache.has(sheetIndex)) {
            return null;
        }
        // A negative count gives an empty array; cached entries that are not Double stay null as
        // gaps.
        Double[] out = new Double[Math.max(0, count)];
        boolean any = false;
        for (int px = 0; px < out.length; px++) {
            Object v = cache.get(sheetIndex, px, fileIndex);
            if (v instanceof Double) {
                out[px] = (Double) v;
                any = true;
            }
        }
        // An array with no numbers at all is returned as null, so callers treat the series as
        // having none.
        return any ? out : null;
    }

    /** The category names a chart stream cached for one series, null when it cached none. */
    private static String[] labels(ChartDimensions cache, int fileIndex, int count) {
        if (cache == null || fileIndex < 0 || !cache.has(2)) {
            return null;
        }
        String[] out = new String[Math.max(0, count)];
        boolean any = false;
        for (int px = 0; px < out.length; px++) {
            Object v = cache.get(2, px, fileIndex);
            if (v != null) {
                // Cached numeric categories are written as integers when they are whole.
                out[px] = v instanceof Double ? formatNumber((Double) v) : v.toString();
                any = true;
            }
        }
        return any ? out : null;
    }

    private static String formatNumber(double v) {
        // Example: 3.0 gives "3", 2.5 gives "2.5", and 1e16 falls through to "1.0E16".
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public ChartSeries2 getSeries(int sx) {
        return series.get(sx);
    }

    /** The number of points of the longest series. */
    public int getPointCount() {
        return pointCount;
    }

    /** The values of a series in one dimension, null when the series has none. */
    public Double[] getValues(byte dimension, int sx, boolean plotVisibleOnly) {
        switch (dimension) {
            case VALUES:
                return values[sx];
            case X_VALUES:
                return xValues[sx];
            case BUBBLES:
                return bubbles[sx];
            default:
                return null;
        }
    }

    /** The value of one point, null for a gap. */
    public Double getValue(byte dimension, int sx, int px, boolean plotVisibleOnly) {
        Double[] values = getValues(dimension, sx, plotVisibleOnly);
        // An index outside the array is a gap, not an error.
        if (values == null || px < 0 || px >= values.length) {
            return null;
        }
        Double v = values[px];
        return v == null || v.isNaN() || v.isInfinite() ? null : v;
    }

    public Double getValueAt(byte dimension, int sx, int px) {
        return getValue(dimension, sx, px, false);
    }

    /** The sum of the absolute values of a series (what a pie divides by). */
    public double getSeriesTotal(int sx) {
        double total = 0;
        // The loop runs to pointCount; shorter series count as gaps past their end.
        for (int px = 0; px < pointCount; px++) {
            Double v = getValue(VALUES, sx, px, false);
            if (v != null) {
                total += Math.abs(v);
            }
        }
        return total;
    }

    /** The sum of the values of all series at one point (the top of a stack). */
    public double getPointTotal(int px, boolean absolute) {
        double total = 0;
        for (int sx = 0; sx < series.size(); sx++) {
            Double v = getValue(VALUES, sx, px, false);
            if (v != null) {
                // With absolute, values 3 and -1 sum to 4; without it, to 2.
                total += absolute ? Math.abs(v) : v;
            }
        }
        return total;
    }

    /**
     * The category names: those of the first series that has any, else "1", "2" ....
     */
    public String[] getCategoryNames() {
        for (String[] cats : categories) {
            if (cats != null && cats.length > 0) {
                // The array is padded or cut to pointCount, and null names become "".
                String[] names = new String[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    names[i] = i < cats.length && cats[i] != null ? cats[i] : "";
                }
                return names;
            }
        }
        String[] names = new String[pointCount];
        for (int i = 0; i < pointCount; i++) {
            names[i] = String.valueOf(i + 1);
        }
        return names;
    }

    /** The series' name: its text, else "Series n" by its place in the file. */
    public String getSeriesName(int sx, int fileIndex) {
        String title = seriesNames[sx];
        // The number follows with no space: file index 0 gives "Series1".
        return title != null ? title : "Series" + (fileIndex + 1);
    }
}
