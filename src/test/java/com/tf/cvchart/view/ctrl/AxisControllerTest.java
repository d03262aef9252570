/*
 * Checks how the value axis picks its minimum, maximum and major unit from a data range, and how
 * fixed settings from the chart's record override the automatic ones. The automatic cases call the
 * static autoScale directly; the last case builds an AxisController over a SeriesDataRecord and
 * calls setScale again after changing the record. It also covers the log scale, where ticks and
 * ratios follow powers of ten.
 */
package com.tf.cvchart.view.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.rec.SeriesDataRecord;

import org.junit.Test;

/**
 * The value axis scale: automatic minimum, maximum and major unit, and what the file fixes.
 */
public class AxisControllerTest {

    /**
     * autoScale returns {min, max, unit}; NaN is passed for its last two arguments, and values are
     * compared to within 1e-9.
     */
    private static void assertScale(double min, double max, double unit, double dataMin, double dataMax) {
        assertArrayEquals(new double[] {min, max, unit},
                AxisController.autoScale(dataMin, dataMax, Double.NaN, Double.NaN), 1e-9);
    }

    @Test
    public void automaticScaleStartsAtZeroAndEndsOneStepAboveTheLargestValue() {
        // 0 to 10 takes a unit of 2 and ends at 12, one unit past 10.
        assertScale(0, 12, 2, 0, 10);
        assertScale(0, 120, 20, 3, 100);
        // Here 95 ends at 100, not at 105.
        assertScale(0, 100, 10, 3, 95);
        assertScale(0, 0.7, 0.1, 0.1, 0.6);
    }

    @Test
    public void automaticScaleOfNegativeAndCloseValues() {
        // all below zero: the scale ends at 0 and starts a step below the smallest value
        assertScale(-12, 0, 2, -10, -2);
        // both sides of zero
        assertScale(-6, 12, 2, -5, 10);
        // values close together far from zero do not start at 0
        assertScale(49, 56, 1, 50, 55);
        // one value, and no values at all
        assertScale(0, 6, 1, 5, 5);
        // NaN as both data bounds, meaning no values, still gives 0 to 1.2 in steps of 0.2.
        assertScale(0, 1.2, 0.2, Double.NaN, Double.NaN);
    }

    @Test
    public void fixedBoundsOfTheFileAreKept() {
        // Minimum and major unit are fixed in the record, while the maximum stays automatic.
        SeriesDataRecord range = new SeriesDataRecord();
        range.autoMin = false;
        range.seriesMin = 5;
        range.autoMajor = false;
        range.majorInterval = 7;
        ChartContext cx = new ChartContext(null);
        AxisController axis = new AxisController(new ChartSeries(cx, (short) 1, range, null), AxisController.VALUE, null);
        axis.setScale(10, 40);
        assertEquals(5, axis.min, 0);
        assertEquals(45, axis.max, 0);
        assertEquals(7, axis.majorUnit, 0);
        // (25 - 5) / (45 - 5) = 0.5.
        assertEquals(0.5, axis.toRatio(25), 1e-9);

        // The axis keeps reading the same record, so these changes take effect at the next
        // setScale.
        range.logScale = true;
        range.autoMin = true;
        range.autoMajor = true;
        // 3 to 2000 on a log scale gives 1 to 10000: four decades, tick 2 at 100, and 100 halfway
        // since log10(100) / log10(10000) = 0.5.
        axis.setScale(3, 2000);
        assertEquals(1, axis.min, 0);
        assertEquals(10000, axis.max, 0);
        assertEquals(4, axis.getStepCount());
        assertEquals(100, axis.getTick(2), 1e-9);
        assertEquals(0.5, axis.toRatio(100), 1e-9);
    }
}
