/*
 * Builds a chart context in memory, without a file, whose two bar series have their values and
 * category labels only in the chart cache, and checks what ChartData reads for the group. Values
 * come from the cache unless a series holds its own values array, which takes their place point by
 * point. A series with a SeriesParent is left out of the group's series. The second test checks
 * the value range that ChartGroupController reports as the bar type's flags switch to stacked and
 * to percent stacking.
 */
package com.tf.cvchart.view.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartDimensions;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.ChartFormatRecord;
import com.tf.cvchart.doc.rec.SeriesParent;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.view.ctrl.data.ChartData;

import org.junit.Test;

/**
 * The series a chart group shows, their values from the chart stream's cache, and the ranges
 * that stacking gives the value axis.
 */
public class ChartDataTest {

    /**
     * Two series of three points, where point p of series s is (s + 1) * 10 + p: series 0 is 10,
     * 11, 12 and series 1 is 20, 21, 22; the categories are C0, C1, C2.
     */
    private static ChartContext twoSeriesFromCache() {
        ChartContext cx = new ChartContext(null);
        PlotArea area = new PlotArea(cx);
        ChartGroup group = new ChartGroup(cx, new ChartFormatRecord((short) 0, (short) 0));
        group.setBar(new BarType());
        area.addChartGroup(group);
        cx.addGroup(area);
        // the cache: values under sheet index 1, categories under 2; row = point, column = series
        cx.dimensions = new ChartDimensions(0, (short) 0, 3, (short) 2);
        for (int s = 0; s < 2; s++) {
            ChartSeries2 series = new ChartSeries2(cx);
            series.seriesRecord.valueCount = 3;
            series.seriesRecord.categoryCount = 3;
            cx.addSeries(series);
            for (int p = 0; p < 3; p++) {
                // Each cell is written by sheet index, point row and series column, as the comment
                // above describes.
                cx.dimensions.setNumber(1, p, s, (s + 1) * 10 + p, (short) 0);
                cx.dimensions.setLabel(2, p, s, "C" + p, (short) 0);
            }
        }
        return cx;
    }

    @Test
    public void seriesValuesAndCategoriesComeFromTheChartCache() {
        ChartContext cx = twoSeriesFromCache();
        // a trendline series hangs on series 1 and is not a series of the group
        ChartSeries2 trend = new ChartSeries2(cx);
        trend.seriesParent = new SeriesParent();
        trend.seriesParent.seriesIndex = 1;
        cx.addSeries(trend);

        // Only the two plain series count; the trendline series was added last and is left out.
        ChartData data = new ChartData(cx, cx.getPlotArea(0).getChartGroup(0));
        assertEquals(2, data.getSeriesCount());
        assertEquals(3, data.getPointCount());
        assertArrayEquals(new Double[] {20.0, 21.0, 22.0}, data.getValues(ChartData.VALUES, 1, false));
        assertArrayEquals(new String[] {"C0", "C1", "C2"}, data.getCategoryNames());
        // Series 1 has no name, and its default name is "Series2".
        assertEquals("Series2", data.getSeriesName(1, 1));
        // 10 + 11 + 12 = 33.
        assertEquals(33.0, data.getSeriesTotal(0), 0);
        // Point 5 is past the three points, so the value is null rather than an error.
        assertNull(data.getValue(ChartData.VALUES, 0, 5, false));

        // a series' own values (read from the cells) come before the cache
        cx.getSeries(0).values = new Double[] {1.0, Double.NaN};
        data = new ChartData(cx, cx.getPlotArea(0).getChartGroup(0));
        assertNull(data.getValue(ChartData.VALUES, 0, 1, false));
        assertEquals(1.0, data.getValue(ChartData.VALUES, 0, 0, false), 0);
    }

    @Test
    public void stackingSumsTheValueRangeAndPercentSpansAHundred() {
        ChartContext cx = twoSeriesFromCache();
        ChartGroup group = cx.getPlotArea(0).getChartGroup(0);
        ChartGroupController gc = new ChartGroupController(group, cx, null);
        // Unstacked, the range spans the smallest and largest single values, 10 and 22.
        assertArrayEquals(new double[] {10, 22}, gc.getValueRange(), 0);
        ((BarType) group.chartType).setFlags((short) 0x2);
        // Stacked, each point sums its series (30, 32, 34), and the range runs from 0 to the
        // largest sum, 34.
        assertArrayEquals(new double[] {0, 34}, gc.getValueRange(), 0);
        ((BarType) group.chartType).setFlags((short) 0x6);
        // Percent stacking always spans 0 to 100, whatever the values.
        assertArrayEquals(new double[] {0, 100}, gc.getValueRange(), 0);
    }
}
