/*
 * Holds one axis group: its record, position, optional frame, up to three axes and axis titles
 * indexed by kind, and its chart groups. addChartGroup sets each group's plotArea back to this
 * area, and copy reuses it so copied groups point to the copied area.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AxisParentRecord;
import com.tf.cvchart.doc.rec.ChartPosition;

import java.util.ArrayList;

/**
 * An axis group (BIFF AxisParent block, 0x1041): the primary or secondary axes with their titles,
 * the plot area's frame and position, and the chart groups drawn on these axes.
 */
public class PlotArea extends ChartObject {

    public static final byte CATEGORY_AXIS = 0;
    public static final byte VALUE_AXIS = 1;
    public static final byte SERIES_AXIS = 2;

    public AxisParentRecord axisParent = new AxisParentRecord();
    public ChartPosition position = new ChartPosition();
    public CellInfo2 frame;

    /**
     * Indexed by the kind constants above; a kind outside 0 to 2 makes getAxis, setAxis and
     * setAxisTitle throw ArrayIndexOutOfBoundsException.
     */
    private final ChartSeries[] axes = new ChartSeries[3];
    private final DataPoint[] axisTitles = new DataPoint[3];
    /**
     * Public, but a group added here directly does not get the plotArea link that addChartGroup
     * sets.
     */
    public final ArrayList<ChartGroup> chartGroups = new ArrayList<ChartGroup>();

    public PlotArea(ChartContext context) {
        super(context);
    }

    /** The axis of the given kind (category 0, value 1, series 2), or null. */
    public ChartSeries getAxis(byte kind) {
        return axes[kind];
    }

    public void setAxis(byte kind, ChartSeries axis) {
        axes[kind] = axis;
    }

    public void setAxisTitle(byte kind, DataPoint title) {
        axisTitles[kind] = title;
    }

    public void addChartGroup(ChartGroup group) {
        group.plotArea = this;
        chartGroups.add(group);
    }

    public int getChartGroupCount() {
        return chartGroups.size();
    }

    public ChartGroup getChartGroup(int index) {
        return chartGroups.get(index);
    }

    @Override
    public Object copy(ChartContext context) {
        PlotArea out = new PlotArea(context);
        out.axisParent = (AxisParentRecord) axisParent.clone();
        out.position = (ChartPosition) position.clone();
        if (frame != null) {
            out.frame = (CellInfo2) frame.copy(context);
        }
        // Empty slots stay null in the copy; filled ones are copied into the new context.
        for (int i = 0; i < 3; i++) {
            if (axes[i] != null) {
                out.axes[i] = (ChartSeries) axes[i].copy(context);
            }
            if (axisTitles[i] != null) {
                out.axisTitles[i] = (DataPoint) axisTitles[i].copy(context);
            }
        }
        for (ChartGroup group : chartGroups) {
            // Groups are added in their original order, so indices passed to getChartGroup still
            // match.
            out.addChartGroup((ChartGroup) group.copy(context));
        }
        return out;
    }
}
