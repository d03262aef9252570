/*
 * Records a pie explosion from an explosion element. Under a dPt parent, the value goes into the
 * point format of the last series at currentIdx, which is created if absent. Otherwise it goes
 * into the last series' own format. In both cases the pie format is created on first use. The
 * chart group of the last series is then raised to this explosion if its own value is smaller.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.cvchart.doc.DataFormat;
import com.tf.cvchart.doc.rec.PieFormat;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;explosion&gt; element.
 * 
 */
class TagExplosionAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;explosion&gt; element.
     * 
     * @param drawingMLChartImporter &lt;explosion&gt; element를 처리하는 DrawingMLChartImporter
     *            객체.
     */
    TagExplosionAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        // The value must parse as a short; otherwise it is logged and the element is ignored. For
        // example, 400 is accepted but 40000 is not.
        short dat = 0;
        try {
            dat = Short.parseShort(attributes.getValue("val"));
        } catch (NumberFormatException nfe) {
            TFLog.error(TFLog.Category.CALC, nfe.getMessage(), nfe);
            return;
        }

        if (drawingMLChartImporter.getParent().equals("dPt")) {
            DataFormat pointForm = drawingMLChartImporter.chartDoc
                    .getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).getPointFormat(
                            drawingMLChartImporter.axisInformation.currentIdx);
            // No point format exists for this index yet, so one is made for the last series and
            // then written to.
            if (pointForm == null) {
                pointForm = drawingMLChartImporter.makeDataPointFormat(drawingMLChartImporter.chartDoc
                        .getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1));
            }
            // A format can exist without a pie format, so one is created before the explosion is
            // written.
            if (pointForm.pieFormat == null) {
                pointForm.pieFormat = new PieFormat();
            }
            pointForm.pieFormat.explosion = dat;
        } else {
            if (drawingMLChartImporter.chartDoc
                    .getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesFormat.pieFormat == null) {
                drawingMLChartImporter.chartDoc.getSeries(
                        drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesFormat.pieFormat = new PieFormat();
            }
            drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesFormat.pieFormat.explosion = dat;
        }

        // the chart group keeps the largest explosion of its series
        DataFormat pointForm = drawingMLChartImporter.chartDoc
                .getPlotArea((int) drawingMLChartImporter.axisInformation.currentChartGroupIndex)
                .getChartGroup(drawingMLChartImporter.chartDoc.getSeries(drawingMLChartImporter.chartDoc.getSeriesCount() - 1).seriesToCrt.chartGroupIndex).dataFormat;
        // The group is the one the last series belongs to in the current plot area.
        if (pointForm.pieFormat == null) {
            pointForm.pieFormat = new PieFormat();
        }
        // This keeps the maximum: with series explosions of 10, 25 and 5, the group ends at 25.
        if (pointForm.pieFormat.explosion < dat) {
            pointForm.pieFormat.explosion = dat;
        }
    }
}
