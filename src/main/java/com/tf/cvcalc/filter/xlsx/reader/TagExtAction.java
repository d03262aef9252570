/*
 * Reads the size of a drawing object from an ext element. The cx and cy attributes are converted
 * from EMU to twips and stored as integers on the importer's property. An ext directly inside
 * extLst is skipped.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.drawing.openxml.vml.im.CSS2UnitValue;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;ext&gt; element.
 * 
 */
class TagExtAction extends TagAction {
    private final DrawingMLSpreadsheetImporter drawingMLSpreadsheetImporter;

    /**
     * Constructs TagAction object for &lt;ext&gt; element.
     * 
     * @param drawingMLSpreadsheetImporter &lt;ext&gt; element를 처리하는 DrawingMLSpreadsheetImporter
     *            객체.
     */
    TagExtAction(DrawingMLSpreadsheetImporter drawingMLSpreadsheetImporter) {
        this.drawingMLSpreadsheetImporter = drawingMLSpreadsheetImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        if (drawingMLSpreadsheetImporter.getParent().equals("extLst")) {
            return;
        }

        // Each dimension is parsed on its own, so a bad cx still lets cy be read; a value that
        // fails to parse becomes 0.
        try {
            drawingMLSpreadsheetImporter.property.extX = (int) CSS2UnitValue.toTwips(attributes.getValue("cx"), CSS2UnitValue.Unit.emu);
        } catch (NumberFormatException nfe) {
            drawingMLSpreadsheetImporter.property.extX = 0;
        }

        try {
            drawingMLSpreadsheetImporter.property.extY = (int) CSS2UnitValue.toTwips(attributes.getValue("cy"), CSS2UnitValue.Unit.emu);
        } catch (NumberFormatException nfe) {
            drawingMLSpreadsheetImporter.property.extY = 0;
        }
    }
}
