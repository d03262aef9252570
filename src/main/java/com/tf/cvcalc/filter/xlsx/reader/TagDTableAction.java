/*
 * Creates a data table on the chart document when a dTable element starts, replacing any earlier
 * one. The table's legend gets fixed record flags, position and text mode. The table's outline,
 * borders and keys are switched off. The legend frame gets the default line style shared by the
 * floor, chart area and data table, plus a non-automatic fill with fixed color indices.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.DataTable;
import com.tf.cvchart.doc.Legend;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;dTable&gt; element.
 * 
 */
class TagDTableAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;dTable&gt; element.
     * 
     * @param drawingMLChartImporter &lt;dTable&gt; element를 처리하는 DrawingMLChartImporter
     *            객체.
     */
    TagDTableAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        DataTable table = new DataTable(drawingMLChartImporter.chartDoc);
        drawingMLChartImporter.chartDoc.dataTable = table;

        Legend legend = table.legend;
        drawingMLChartImporter.applyDefaultStyleFontColorToTextDoc(legend.text);
        legend.legendRecord.flags = 0x003F;
        legend.legendRecord.replace = 1;
        legend.legendRecord.legendPos = 0x07;
        // The OR only keeps bit 0 set. Flags was just set to 0x003F, which already has that bit,
        // so the value stays 0x003F.
        legend.legendRecord.flags |= 0x1;
        legend.position.tlx = 0x03;

        table.tableRecord.setOutline(false);
        table.tableRecord.setHorizontalBorder(false);
        table.tableRecord.setVerticalBorder(false);
        table.tableRecord.setShowKeys(false);

        table.legend.text.pointFormat.setMode((short) 0x0030);

        // The frame must exist before the line style and fill below are applied to it.
        legend.frame = new CellInfo2(drawingMLChartImporter.chartDoc);
        drawingMLChartImporter.applyDefaultLineStyleToFloorNChartAreaNDataTable(drawingMLChartImporter.chartDoc.getChartStyle(),
                legend.frame.lineFormat, true);

        legend.frame.areaFormat.automatic = false;
        legend.frame.areaFormat.foregroundColorIndex = (short) 0x0000;
        legend.frame.areaFormat.backgroundColorIndex = (short) 0x0039;
    }
}
