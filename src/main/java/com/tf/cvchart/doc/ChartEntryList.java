/*
 * Collects the per-series entries of a chart: groups, trend lines, error bars, extra data points
 * and two point lists looked up by key. seriesPoints holds ChartPoint objects and dataPoints holds
 * DataPoint objects, and both are searched by the x and y indexes in a point key. putPoint and
 * putDataPoint replace an entry that already has the same key instead of adding a second one.
 * findDataPointAt searches dataPoints first and then the data carried by seriesPoints.
 * filterByIndex selects the entries that belong to one series index.
 */
package com.tf.cvchart.doc;

import java.util.ArrayList;

public final class ChartEntryList {
    
    /**
     * Holds ChartGroup objects, as the cast in filterByIndex expects.
     */
    public ArrayList groups = new ArrayList();
    public ArrayList trendLines = new ArrayList();
    public ArrayList errorBars = new ArrayList();
    public ArrayList dataPoints;
    public ArrayList seriesPoints;
    
    /**
     * Expected to hold DataPoint objects. DataPoint font and format lookups scan it for an entry
     * with the same object type and the same x and y key.
     */
    public ArrayList extras = new ArrayList();

    //=================================================================================================================
    protected ChartEntryList() {
        this.dataPoints = new ArrayList();
        this.seriesPoints = new ArrayList();
    }

    //=================================================================================================================
    protected final void putPoint(ChartPoint point) {
        // The point's dataPoint and its pointKey must both be non-null, because their indexes are
        // read directly here.
        ChartPoint existing = findPoint(point.dataPoint.pointKey.xIndex, point.dataPoint.pointKey.yIndex);
        if (existing != null) {
            // Replacing at the found position keeps the list order stable when a key is updated.
            int index = this.seriesPoints.indexOf(existing);
            this.seriesPoints.set(index, point);
        } else {
            this.seriesPoints.add(point);
        }
    }

    //=================================================================================================================
    protected final void putDataPoint(DataPoint data) {
        ChartPoint point = findPoint(data.pointKey.xIndex, data.pointKey.yIndex);
        // This lookup can also return the data of a series point with the same key, so the
        // branches below check whether existingData came from a point.
        DataPoint existingData = findDataPointAt(data.pointKey.xIndex, data.pointKey.yIndex);
        DataPoint dataCopy = data;
        if (existingData != null) {
            if (point != null) {
                // A point that owns the existing data is replaced by the new data point
                if (point.dataPoint == existingData) {
                    this.seriesPoints.remove(point);
                    this.dataPoints.add(dataCopy);
                } else {
                    // Here existingData was found in dataPoints itself, so indexOf gives its real
                    // position and it is replaced in place.
                    int index = this.dataPoints.indexOf(existingData);
                    this.dataPoints.set(index, dataCopy);
                }
            } else {
                int index = this.dataPoints.indexOf(existingData);
                this.dataPoints.set(index, dataCopy);
            }


        } else {
            // No entry in either list has this key, so the data point is appended.
            this.dataPoints.add(dataCopy);
        }
    }

    //=================================================================================================================
    // type 1 filters groups, type 2 points, type 3 data points
    ArrayList filterByIndex(final ArrayList arrayList, final int index, final byte type) {

        // A new list is built on each call, so an empty input or an unrecognised type yields an
        // empty list and the input is never changed.
        ArrayList outlist = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            switch (type) {
                case 1:
                    final ChartGroup group = (ChartGroup) arrayList.get(i);
                    // the group's index is stored one-based
                    boolean isLinked = (group.seriesLink.seriesIndex == index + 1);

                    if (isLinked) {
                        outlist.add(group);
                    }
                    break;
                case 2:
                    ChartPoint entry = (ChartPoint) arrayList.get(i);
                    // Points without a data point can't be matched and are skipped.
                    if (entry.dataPoint!=null && entry.dataPoint.matchesIndex(index)) {
                        outlist.add(entry);
                    }
                    break;
                case 3:                    
                    DataPoint datapoint = (DataPoint) arrayList.get(i);
                    if (datapoint.matchesIndex(index)) {
                        outlist.add(datapoint);
                    }
                    break;
                default:
                    break;
            }
        }
        return outlist;
    }

    //=================================================================================================================
    protected final ChartPoint findPoint(int xIndex, int yIndex) {
        ChartPoint point;

        int size = this.seriesPoints.size();
        for (int i = 0; i < size; i++) {
            point = getPoint(i);
            // Returns the first match in list order and skips points that have no data point.
            if (point.dataPoint != null && point.dataPoint.matchesKey(xIndex, yIndex)) {
                return point;
            }
        }
        return null;
    }

    //=================================================================================================================
    protected final DataPoint findDataPointByIndex(int dataIndex) {
        // A y index of -1 selects the entries whose key carries -1 as its y index.
        return this.findDataPointAt(dataIndex, -1);
    }

    //=================================================================================================================
    protected final DataPoint findDataPointAt(int xIndex, int yIndex) {
        // Any y below -1 is clamped to -1. For example, findDataPointAt(3, -7) searches for the
        // key (3, -1), the same key that findDataPointByIndex(3) uses.
        if (yIndex < -1) {
            yIndex = -1;
        }

        int size = this.dataPoints.size();
        for (int i = 0; i < size; i++) {
            DataPoint data = getDataPoint(i);
            if (data.matchesKey(xIndex, yIndex)) {

                return data;
            }
        }
        // No DataPoint found so try for POINT as well
        ChartPoint point = findPoint(xIndex, yIndex);
        // Returns null when neither list holds the key.
        return point != null ? point.dataPoint : null;

    }

    //=================================================================================================================
    protected final ChartPoint getPoint(int index) {
        return (ChartPoint) this.seriesPoints.get(index);
    }

    //=================================================================================================================
    protected final DataPoint getDataPoint(int index) {
        return (DataPoint) this.dataPoints.get(index);
    }
    
    //=================================================================================================================
    protected final int totalCount() {
        // Counts only groups, trend lines and error bars. The two point lists and extras are not
        // included.
        return groups.size() + trendLines.size() + errorBars.size();
    }
}
