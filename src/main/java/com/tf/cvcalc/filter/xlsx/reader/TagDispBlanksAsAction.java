package com.tf.cvcalc.filter.xlsx.reader;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;dispBlanksAs&gt; element.
 * 
 */
class TagDispBlanksAsAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;dispBlanksAs&gt; element.
     * 
     * @param drawingMLChartImporter &lt;dispBlanksAs&gt; element를 처리하는 DrawingMLChartImporter
     *            객체.
     */
    TagDispBlanksAsAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    /**
     * A missing or unrecognised "val", including "zero", falls back to 1.
     */
    @Override
    public void start(String name, Attributes attributes) {
        String strval = attributes.getValue("val");

        // 0: gap, 1: zero, 2: span
        if (strval != null && strval.equals("gap"))
            drawingMLChartImporter.chartDoc.sheetProps.mode = 0;
        else if (strval != null && strval.equals("span"))
            drawingMLChartImporter.chartDoc.sheetProps.mode = 2;
        else
            drawingMLChartImporter.chartDoc.sheetProps.mode = 1;
    }
}
