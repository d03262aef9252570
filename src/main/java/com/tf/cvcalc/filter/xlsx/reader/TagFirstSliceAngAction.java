/*
 * Sets the starting angle of a pie from a firstSliceAng element. val is parsed as a short and
 * written to the last chart group of the current plot area, which is cast to a pie type.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.charttype.PieType;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;firstSliceAng&gt; element.
 * 
 */
class TagFirstSliceAngAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;firstSliceAng&gt; element.
     * 
     * @param drawingMLChartImporter &lt;firstSliceAng&gt; element를 처리하는
     *            DrawingMLChartImporter 객체.
     */
    TagFirstSliceAngAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        short dat = 0;

        // Non-numeric or out-of-range values are logged and leave the angle unchanged.
        try {
            dat = Short.parseShort(attributes.getValue("val"));
        } catch (NumberFormatException nfe) {
            TFLog.error(TFLog.Category.CALC, nfe.getMessage(), nfe);
            return;
        }

        PlotArea plotarea = drawingMLChartImporter.chartDoc.getPlotArea((int) drawingMLChartImporter.axisInformation.currentChartGroupIndex);
        // The group at the end of the list is used, and its type must be PieType or the cast
        // throws ClassCastException.
        PieType pie = (PieType) plotarea.getChartGroup(plotarea.chartGroups.size() - 1).chartType;
        pie.angle = dat;
    }
}
