/*
 * Handles a crossesAt element by parsing its val attribute as a double. Under a serAx parent the
 * value sets the crossing point of the series axis in the current plot area. Under any other
 * parent it is stored in the axis cross value map under the current axis id.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;crossesAt&gt; element.
 * 
 */
class TagCrossesAtAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;crossesAt&gt; element.
     * 
     * @param drawingMLChartImporter &lt;crossesAt&gt; element를 처리하는 DrawingMLChartImporter 객체.
     */
    TagCrossesAtAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        double dat = 0;
        try {
            // Parsing to double keeps fractional crossing points for the map. The series axis
            // field is a short, so its value is truncated: 2.7 becomes 2.
            dat = Double.parseDouble(attributes.getValue("val"));
        } catch (NumberFormatException nfe) {
            TFLog.error(TFLog.Category.CALC, nfe.getMessage(), nfe);
            // Returning here leaves both the series axis and the cross value map unchanged.
            return;
        }

        // axis 2 is the series axis
        if (drawingMLChartImporter.getParent().equals("serAx"))
            drawingMLChartImporter.chartDoc.getPlotArea((int) drawingMLChartImporter.axisInformation.currentChartGroupIndex)
                    .getAxis((byte) 2).categoryRange.crossAt = (short) dat;
        else
            drawingMLChartImporter.axisInformation.axisCrossValueMap.put(drawingMLChartImporter.axisInformation.currentAxisId,
                    dat);
    }
}
