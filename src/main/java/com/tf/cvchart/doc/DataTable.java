/*
 * Pairs a data table record with a legend; the constructor always makes a legend, and copy
 * replaces that fresh one with a copy of this table's legend.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.DataTableRecord;

/**
 * The data table under a chart (BIFF Dat block, 0x1063) and the legend keys drawn in it.
 */
public class DataTable extends ChartObject {

    public DataTableRecord tableRecord = new DataTableRecord();
    public Legend legend;

    public DataTable(ChartContext context) {
        super(context);
        this.legend = new Legend(context);
    }

    @Override
    public Object copy(ChartContext context) {
        DataTable out = new DataTable(context);
        out.tableRecord = (DataTableRecord) tableRecord.clone();
        out.legend = (Legend) legend.copy(context);
        return out;
    }
}
