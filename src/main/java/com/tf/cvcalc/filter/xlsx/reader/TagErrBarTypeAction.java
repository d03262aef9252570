/*
 * Sets the direction of the error bar most recently read for the current series from an errBarType
 * element. The base type depends on whether the bar runs along X or Y, and the minus variant is
 * one above it. The values plus and minus write one of these types to the last bar. The value both
 * writes the plus type to the last bar and appends a capped proxy error bar of the minus type that
 * refers back to the series. errorbarCount must already count the bar this element belongs to.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.SeriesErrorBar;
import com.tf.cvchart.doc.rec.SeriesParent;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;errBarType&gt; element.
 * 
 */
class TagErrBarTypeAction extends TagAction {

    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;errBarType&gt; element.
     * 
     * @param drawingMLChartImporter &lt;errBarType&gt; element를 처리하는 DrawingMLChartImporter
     *            객체.
     */
    TagErrBarTypeAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        String strval = attributes.getValue("val");

        // A missing or empty val leaves the error bar unchanged.
        if (strval == null || strval.length() == 0)
            return;

        // Worked values: an X bar gets 1 for plus and 2 for minus; a Y bar gets 3 for plus and 4
        // for minus.
        short errorType = 0;

        // plus bar type; the minus bar type is the next value
        if (drawingMLChartImporter.axisInformation.isErrBarDirectionX)
            errorType = 1;
        else
            errorType = 3;

        // Index errorbarCount - 1 selects the last error bar read for the current series.
        if (strval.equals("both")) {
            ((ChartSeries2) drawingMLChartImporter.chartDoc.getErrorBars(drawingMLChartImporter.axisInformation.currentIdx)
                    .get(drawingMLChartImporter.axisInformation.errorbarCount - 1)).errorBar.errorBarType = (byte) errorType;

            ChartSeries2 proxy = new ChartSeries2(drawingMLChartImporter.chartDoc);
            proxy.errorBar = new SeriesErrorBar();
            proxy.errorBar.errorBarType = (byte) (errorType + 1);
            proxy.errorBar.capped = true;
            proxy.errorBar.index = 1;
            proxy.errorBar.relativeValue = 1.0;
            proxy.errorBar.barsType = 3;

            SeriesParent parent = new SeriesParent();
            // The parent index is currentIdx + 1, so the series at index 0 is referred to as 1.
            parent.seriesIndex = (short) (drawingMLChartImporter.axisInformation.currentIdx + 1);
            proxy.seriesParent = parent;

            proxy.seriesRecord.valueType = 1;

            proxy.seriesFormat = new DataFormat(drawingMLChartImporter.chartDoc);
            proxy.seriesFormat.formatRecord.pointIndex = -1;

            proxy.seriesFormat.lineFormat = new AxisFormatRecord();
            drawingMLChartImporter.applyDefaultStyleToOtherLines(proxy.seriesFormat.lineFormat);

            proxy.categoriesLink.linkField = 1;

            // The count is raised together with the add so that it includes the proxy bar as well.
            drawingMLChartImporter.chartDoc.entryList.errorBars.add(proxy);
            drawingMLChartImporter.axisInformation.errorbarCount++;
        } else if (strval.equals("plus")) {
            ((ChartSeries2) drawingMLChartImporter.chartDoc.getErrorBars(drawingMLChartImporter.axisInformation.currentIdx)
                    .get(drawingMLChartImporter.axisInformation.errorbarCount - 1)).errorBar.errorBarType = (byte) errorType;
        } else if (strval.equals("minus")) {
            ((ChartSeries2) drawingMLChartImporter.chartDoc.getErrorBars(drawingMLChartImporter.axisInformation.currentIdx)
                    .get(drawingMLChartImporter.axisInformation.errorbarCount - 1)).errorBar.errorBarType = (byte) (errorType + 1);
        }
    }
}
