/*
 * Collects the text of an f element and, at its end, compiles it as a formula against the current
 * sheet and links the result into the chart. start resets the buffer to a single equals sign,
 * characters appends the text, and end chooses the target from the enclosing tags. The target is
 * the series name, the chart title, or the categories, bubble sizes or values of the last series.
 * References under plus or minus are compiled but not linked anywhere.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvchart.doc.rec.FormulaRecord;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;f&gt; element.
 * 
 */
class TagFAction extends TagAction {
    /** &lt;f&gt; element의 문자열 값을 붙이기 위한 StringBuilder object. */
    private StringBuilder strFormula;
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;f&gt; element.
     * 
     * @param drawingMLChartImporter &lt;f&gt; element를 처리하는 DrawingMLChartImporter 객체.
     */
    TagFAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        // The builder is reused across elements. Deleting from index 1 keeps the leading equals
        // sign, so the text A1:A5 is compiled as =A1:A5.
        if (strFormula == null) {
            strFormula = new StringBuilder("=");
        } else {
            strFormula.delete(1, strFormula.length());
        }
    }

    @Override
    public void end(String name) {
        FormulaRecord formula = new FormulaRecord((byte) 1);

        byte[] pttData = null;
        // Any exception during compiling is logged and the element is dropped, so no link changes.
        try {
            pttData = drawingMLChartImporter.book.getFormulaManager().getParser().compileFormula(strFormula.toString(), drawingMLChartImporter.sheet.getIndex(), true);
        } catch (Exception e) {
            TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
            return;
        }

        // In this case the compiled tokens are not stored, and linkField is 1 instead of 2.
        if (drawingMLChartImporter.isAnotherModuleSupported() && drawingMLChartImporter.haveNoXLSX()) {
            formula.linkField = 1;
        } else {
            formula.setFormula(pttData);
            formula.linkField = 2;
        }

        // Positions counted back from the end of trace test tags further out than the ancestor. A
        // ser four entries back marks a series name; chart then title, five and four back, marks
        // the chart title.
        if (drawingMLChartImporter.getParent().equals("strRef")) {
            if (drawingMLChartImporter.getAncestor().equals("tx")) {
                // A series name reference: id 0 and stored as the title link of the last series.
                if (drawingMLChartImporter.trace.size() > 4 && drawingMLChartImporter.trace.get(drawingMLChartImporter.trace.size() - 4).equals("ser")) {
                    formula.id = 0;
                    drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).titleLink = formula;
                    return;
                } else if (drawingMLChartImporter.trace.size() > 5
                        && drawingMLChartImporter.trace.get(drawingMLChartImporter.trace.size() - 5).equals("chart")
                        && drawingMLChartImporter.trace.get(drawingMLChartImporter.trace.size() - 4).equals("title")) {
                    // The chart title takes the compiled tokens directly with linkField 2,
                    // whatever the module check above decided; the prepared formula record is not
                    // used.
                    drawingMLChartImporter.chartDoc.chartTitle.markerRecord.setFormula(pttData);
                    drawingMLChartImporter.chartDoc.chartTitle.markerRecord.linkField = 2;
                    return;
                }
            } else if (drawingMLChartImporter.getAncestor().equals("cat") || drawingMLChartImporter.getAncestor().equals("xVal")) {
                // A string reference for categories or X values also sets the category type to
                // 0x03, which the non-string branch below does not do.
                formula.id = 2;
                drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).categoriesLink = formula;
                drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesRecord.categoryType = 0x03;
                return;
            }
        } else if (drawingMLChartImporter.getAncestor().equals("plus") || drawingMLChartImporter.getAncestor().equals("minus")) {
            // error bar ranges are not linked to the series
        } else if (drawingMLChartImporter.getAncestor().equals("xVal") || drawingMLChartImporter.getAncestor().equals("cat")) {
            // Category or X value references that are not under strRef get id 2 and leave the
            // category type as it was.
            formula.id = 2;
            drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).categoriesLink = formula;
        } else if (drawingMLChartImporter.getAncestor().equals("bubbleSize")) {
            formula.id = 3;
            drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).bubblesLink = formula;
        } else {
            // Any reference not under strRef and not matched above becomes the values link of the
            // last series, with id 1.
            formula.id = 1;
            drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).valuesLink = formula;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in several chunks, so each chunk is appended rather than replacing the
        // buffer.
        strFormula.append(ch, start, length);
    }
}
