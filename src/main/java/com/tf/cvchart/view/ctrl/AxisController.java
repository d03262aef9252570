/*
 * Holds one axis's scale and maps values onto it. setScale receives the data range and fills min,
 * max, majorUnit, logScale and reversed. It takes each of min, max and the major unit from the
 * file's value-range record when that record does not mark it automatic. The tick, step, ratio and
 * cross-value methods only read those fields, so they reflect the last setScale. autoScale and
 * niceUnit are pure, so they can be used on their own.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.rec.SeriesDataRecord;

/**
 * An axis of a plot (model: the ChartSeries that holds the axis' records). A value axis keeps its
 * scale: minimum, maximum and major unit, each either fixed by the file (SeriesDataRecord) or
 * computed from the data the way the automatic scale of an office chart does.
 */
public class AxisController extends ChartController {

    /** The axis kinds of PlotArea.getAxis. */
    public static final byte CATEGORY = 0, VALUE = 1, SERIES = 2;

    public byte kind;
    public double min;
    /**
     * A 0..1 scale with unit 1 applies until setScale runs.
     */
    public double max = 1;
    public double majorUnit = 1;
    public boolean logScale;
    public boolean reversed;

    public AxisController(ChartSeries axis, byte kind, ChartController parent) {
        super(axis, parent);
        this.kind = kind;
    }

    /** The axis record, null when the chart has no such axis. */
    public ChartSeries getAxis() {
        return (ChartSeries) model;
    }

    /**
     * Sets the scale of a value axis for data from dataMin to dataMax, keeping what the file fixes.
     */
    public void setScale(double dataMin, double dataMax) {
        // With no model or no value-range record the axis is fully automatic, linear and not
        // reversed.
        SeriesDataRecord range = model == null ? null : ((ChartSeries) model).valueRange;
        logScale = range != null && range.logScale;
        reversed = range != null && range.reversed;
        boolean autoMin = range == null || range.autoMin;
        boolean autoMax = range == null || range.autoMax;
        boolean autoMajor = range == null || range.autoMajor;
        if (logScale) {
            // A log scale snaps to whole decades. Data 3..450 gives 1..1000 with unit 10;
            // non-positive data fall back to 1 and 10.
            double lo = dataMin > 0 ? Math.pow(10, Math.floor(Math.log10(dataMin))) : 1;
            double hi = dataMax > 0 ? Math.pow(10, Math.ceil(Math.log10(dataMax))) : 10;
            min = autoMin ? lo : range.seriesMin;
            // max stays at least one decade above min. For example, a fixed min of 100 with an
            // automatic max and data up to 50 gives 100..1000.
            max = autoMax ? Math.max(hi, min * 10) : range.seriesMax;
            majorUnit = autoMajor ? 10 : range.majorInterval;
            return;
        }
        // Fixed bounds are passed as numbers and automatic ones as NaN, which autoScale treats as
        // "compute it".
        double[] scale = autoScale(dataMin, dataMax,
                autoMin ? Double.NaN : range.seriesMin, autoMax ? Double.NaN : range.seriesMax);
        min = scale[0];
        max = scale[1];
        majorUnit = autoMajor ? scale[2] : range.majorInterval;
        // A fixed unit that is zero, negative or NaN gives way to the automatic one; the negated
        // comparison catches NaN as well.
        if (!(majorUnit > 0)) {
            majorUnit = scale[2];
        }
    }

    /**
     * The automatic scale {min, max, major unit} for data from dataMin to dataMax; fixedMin or
     * fixedMax, when not NaN, are kept. The minimum is 0 unless all values lie well above (or
     * below) it, the major unit is 1, 2 or 5 times a power of ten giving at most ten steps, and the
     * maximum is the first step above the largest value.
     */
    public static double[] autoScale(double dataMin, double dataMax, double fixedMin, double fixedMax) {
        // A missing or inverted data range is treated as 0..1.
        if (Double.isNaN(dataMin) || Double.isNaN(dataMax) || dataMin > dataMax) {
            dataMin = 0;
            dataMax = 1;
        }
        boolean autoMin = Double.isNaN(fixedMin);
        boolean autoMax = Double.isNaN(fixedMax);
        if (dataMin == dataMax) {
            // a single value is shown against 0
            if (dataMin > 0 && autoMin) {
                dataMin = 0;
            } else if (dataMax < 0 && autoMax) {
                dataMax = 0;
            }
        }
        double lo = autoMin ? dataMin : fixedMin;
        double hi = autoMax ? dataMax : fixedMax;
        // the scale starts at 0 unless the values lie close together far from it
        if (autoMin && lo > 0 && (hi - lo) > hi / 6) {
            lo = 0;
        }
        // The same rule mirrored: all-negative data far enough apart pull the maximum up to 0.
        if (autoMax && hi < 0 && (hi - lo) > -lo / 6) {
            hi = 0;
        }
        // A zero span is widened. 0..0 becomes 0..1; otherwise the span grows by the bound's own
        // size, so 5..5 with an automatic max becomes 5..10.
        if (hi == lo) {
            if (hi == 0) {
                hi = 1;
            } else if (autoMax) {
                hi = lo + Math.abs(lo);
            } else {
                lo = hi - Math.abs(hi);
            }
        }
        // Worked example, data 3..47: lo drops to 0, niceUnit(47) = 5, min is 0, and max is one
        // step above 47, giving 0..50 in steps of 5.
        double unit = niceUnit(hi - lo);
        double min;
        if (!autoMin) {
            min = fixedMin;
        } else if (lo != 0 && lo == dataMin) {
            // one step below the smallest value
            min = (Math.ceil(lo / unit - 1e-9) - 1) * unit;
            if (lo > 0 && min < 0) {
                min = 0;
            }
        } else {
            // When lo is 0, or was set by the widening above, min rounds down to a multiple of the
            // unit.
            min = Math.floor(lo / unit + 1e-9) * unit;
        }
        double max;
        if (!autoMax) {
            max = fixedMax;
        } else if (hi != 0 && hi == dataMax) {
            // one step above the largest value
            max = (Math.floor(hi / unit + 1e-9) + 1) * unit;
            if (hi < 0 && max > 0) {
                max = 0;
            }
        } else {
            max = Math.ceil(hi / unit - 1e-9) * unit;
        }
        // A fixed bound can leave max at or below min; max then becomes min plus one unit, even
        // when max was fixed.
        if (max <= min) {
            max = min + unit;
        }
        return new double[] {min, max, unit};
    }

    /** 1, 2 or 5 times a power of ten, so that range takes from 5 to 10 of them. */
    public static double niceUnit(double range) {
        // A zero, negative or NaN range gives a unit of 1.
        if (!(range > 0)) {
            return 1;
        }
        // Range 47: power 10 fits 4.7 times, so the unit halves to 5 (9.4 steps). Range 150: power
        // 100 fits 1.5 times, so the unit becomes 20 (7.5 steps). Range 700 keeps 100 (7 steps).
        double unit = Math.pow(10, Math.floor(Math.log10(range)));
        double steps = range / unit;
        if (steps < 2) {
            unit /= 5;
        } else if (steps < 5) {
            unit /= 2;
        }
        return unit;
    }

    /** The number of major steps of the scale. */
    public int getStepCount() {
        if (logScale) {
            // On a log axis majorUnit is a ratio, so 1..1000 with unit 10 has 3 steps.
            return (int) Math.round(Math.log(max / min) / Math.log(majorUnit));
        }
        return (int) Math.round((max - min) / majorUnit);
    }

    /** The value of the i-th major tick. */
    public double getTick(int i) {
        if (logScale) {
            return min * Math.pow(majorUnit, i);
        }
        double v = min + i * majorUnit;
        // Snaps floating residue to exactly 0. For example, min -0.3 with unit 0.1 at i = 3 would
        // otherwise give about 5.55e-17.
        return Math.abs(v) < majorUnit * 1e-9 ? 0 : v;
    }

    /** Where a value falls along the axis, 0 at the minimum and 1 at the maximum. */
    public double toRatio(double value) {
        double r;
        if (logScale) {
            // On a log axis, non-positive values sit at the minimum. On a linear 0..50 axis, value
            // 20 gives 0.4, or 0.6 when the axis is reversed.
            r = value > 0 ? Math.log(value / min) / Math.log(max / min) : 0;
        } else {
            r = (value - min) / (max - min);
        }
        return reversed ? 1 - r : r;
    }

    /** Where the other axis crosses this one (the value the bars grow from). */
    public double getCrossValue() {
        SeriesDataRecord range = model == null ? null : ((ChartSeries) model).valueRange;
        if (range != null && !range.autoCross) {
            // A fixed crossing value is clamped into min..max.
            return Math.max(min, Math.min(max, range.crossValue));
        }
        if (logScale) {
            return min;
        }
        // The automatic crossing is 0 when the scale spans it, otherwise the bound nearest 0. A
        // 98..112 axis crosses at 98.
        return min > 0 ? min : max < 0 ? max : 0;
    }

    /** The font of the axis' labels (its FontX), 0 for the default font. */
    public int getFont() {
        ChartSeries axis = (ChartSeries) model;
        return axis == null || axis.font == null ? 0 : axis.font.fontIndex;
    }

    /** False when the axis is hidden (its tick record says no labels). */
    public boolean hasLabels() {
        // A labelPosition of 0 means no labels. An axis without a model always shows labels.
        return model == null || ((ChartSeries) model).axisRecord.labelPosition != 0;
    }
}
