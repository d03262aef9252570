/*
 * Collects the text of a formatCode element and, at its end, registers it as a number format in
 * the workbook. The returned index is assigned to a series reference and to
 * axisInformation.formatIndex. The tag four entries back in trace selects the categories link
 * (cat, xVal) or the values link (val, yVal) of the last series. A numLit parent under val or yVal
 * also selects the values link. A format containing mm also sets that series' category or value
 * type to 0. Other places are ignored.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.spreadsheet.doc.format.FormatException;
import com.tf.spreadsheet.doc.format.NumberFormat2;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;formatCode&gt; element.
 * 
 */
class TagFormatCodeAction extends TagAction {

    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * This buffer is reused between elements, so start must run before characters and end.
     */
    private StringBuilder formatString;

    /**
     * Constructs TagAction object for &lt;formatCode&gt; element.
     * 
     * @param drawingMLChartImporter &lt;formatCode&gt; element를 처리하는 DrawingMLChartImporter
     *            객체.
     */
    TagFormatCodeAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes att) {
        // Emptying the buffer at each start keeps the text of a previous formatCode out of the
        // next one.
        if (formatString == null)
            formatString = new StringBuilder();
        else
            formatString.delete(0, formatString.length());
    }

    @Override
    public void characters(char[] ch, int start, int len) {
        formatString.append(ch, start, len);
    }

    @Override
    public void end(String name) {
        String mFormat = formatString.toString();
        FormulaRecord reference = null;

        boolean hasDate = false;
        // Any mm counts. For example, both yyyy-mm-dd and hh:mm set the type to 0.
        if (mFormat.indexOf("mm") >= 0)
            hasDate = true;

        // The size checks run before the get calls, so a short trace never produces a negative
        // index.
        if (drawingMLChartImporter.trace.size() > 4
                && (drawingMLChartImporter.trace.get(drawingMLChartImporter.trace.size() - 4).equals("cat") || drawingMLChartImporter.trace
                        .get(drawingMLChartImporter.trace.size() - 4).equals("xVal"))) {
            reference = drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).categoriesLink;

            if (hasDate)
                drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesRecord.categoryType = 0;
        } else if (drawingMLChartImporter.trace.size() > 4
                && (drawingMLChartImporter.trace.get(drawingMLChartImporter.trace.size() - 4).equals("val") || drawingMLChartImporter.trace
                        .get(drawingMLChartImporter.trace.size() - 4).equals("yVal"))) {
            reference = drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).valuesLink;

            if (hasDate)
                drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesRecord.valueType = 0;
        } else if (drawingMLChartImporter.trace.size() > 3 && drawingMLChartImporter.getParent().equals("numLit")
                && (drawingMLChartImporter.getAncestor().equals("val") || drawingMLChartImporter.getAncestor().equals("yVal"))) {

            reference = drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).valuesLink;

            if (hasDate)
                drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesRecord.valueType = 0;
        } else {
            // With no matching reference, nothing is registered.
            return;
        }

        NumberFormat2 numberfmt = new NumberFormat2();
        // A format that fails to parse is logged, and the NumberFormat2 object is still
        // registered.
        try {
            numberfmt.setFormat(mFormat);
        } catch (FormatException e) {
            TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
        }

        // The short returned by registerFormat is stored both on the chosen reference and in
        // axisInformation.
        short index = drawingMLChartImporter.sheet.getWorkbook().numberFormats.registerFormat(numberfmt);
        reference.formatIndex = index;
        drawingMLChartImporter.axisInformation.formatIndex = index;
    }
}
