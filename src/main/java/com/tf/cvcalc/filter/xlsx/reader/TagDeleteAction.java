/*
 * Applies a delete element whose val is true by hiding the part of the current plot area named by
 * the parent tag. For catAx or dateAx, the category axis line and both tick types are turned off.
 * If any chart group is a radar or filled radar type, the axis labels of those radar groups are
 * hidden instead. For valAx and serAx, the line and ticks of axis 1 and axis 2 are turned off. For
 * legendEntry, a flagged legend entry is added to the series found for the current entry. Pivot
 * charts are skipped.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvchart.doc.BitFlags;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.LegendEntry;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.LegendEntryRecord;
import com.tf.cvchart.doc.rec.charttype.RadarAreaType;
import com.tf.cvchart.doc.rec.charttype.RadarType;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;delete&gt; element.
 * 
 */
class TagDeleteAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;delete&gt; element.
     * 
     * @param drawingMLChartImporter &lt;delete&gt; element를 처리하는 DrawingMLChartImporter 객체.
     */
    TagDeleteAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        if (drawingMLChartImporter.axisInformation.isPivot)
            return;

        // Only a val that XlsxReadUtil.isTrue accepts has any effect.
        if (XlsxReadUtil.isTrue(attributes.getValue("val"))) {
            PlotArea plotArea = drawingMLChartImporter.chartDoc
                    .getPlotArea((int) drawingMLChartImporter.axisInformation.currentChartGroupIndex);

            if (drawingMLChartImporter.getParent().equals("catAx") || drawingMLChartImporter.getParent().equals("dateAx")) {
                // One radar or filled radar group anywhere in the plot area is enough to take the
                // radar path. For example, a bar group plus a radar group hides only the radar
                // labels and leaves the category axis line alone.
                boolean isRadar = false;
                for (int index = 0; index < plotArea.chartGroups.size(); index++) {
                    if (plotArea.getChartGroup(index).chartType instanceof RadarType)
                        isRadar = true;
                    else if (plotArea.getChartGroup(index).chartType instanceof RadarAreaType)
                        isRadar = true;
                }

                if (!isRadar) {
                    // Axis 0 is the category axis here, matching axis 1 for valAx and axis 2 for
                    // serAx below. Both major and minor tick types are set to 0.
                    ChartSeries categAxis = plotArea.getAxis((byte) 0);
                    categAxis.axisLine.elementRecord.setVisible(false);
                    categAxis.axisRecord.majorTickType = 0;
                    categAxis.axisRecord.minorTickType = 0;
                } else {
                    // Only radar groups have their axis labels hidden; other groups in the same
                    // plot area are left as they are.
                    for (int index = 0; index < plotArea.chartGroups.size(); index++) {
                        if (plotArea.getChartGroup(index).chartType instanceof RadarType) {
                            ((RadarType) plotArea.getChartGroup(index).chartType).setAxisLabelsVisible(false);
                        } else if (plotArea.getChartGroup(index).chartType instanceof RadarAreaType) {
                            ((RadarAreaType) plotArea.getChartGroup(index).chartType).setAxisLabelsVisible(false);
                        }
                    }
                }
            } else if (drawingMLChartImporter.getParent().equals("valAx")) {
                plotArea.getAxis((byte) 1).axisLine.elementRecord.setVisible(false);
                plotArea.getAxis((byte) 1).axisRecord.majorTickType = 0;
                plotArea.getAxis((byte) 1).axisRecord.minorTickType = 0;
            } else if (drawingMLChartImporter.getParent().equals("serAx")) {
                plotArea.getAxis((byte) 2).axisLine.elementRecord.setVisible(false);
                plotArea.getAxis((byte) 2).axisRecord.majorTickType = 0;
                plotArea.getAxis((byte) 2).axisRecord.minorTickType = 0;
            } else if (drawingMLChartImporter.getParent().equals("legendEntry")) {
                // A negative currentIdx stops here, before the series lookup.
                if (drawingMLChartImporter.axisInformation.currentIdx < 0)
                    return;

                ChartSeries2 seriesDoc = drawingMLChartImporter.getSeriesDocForLegendEntry();
                // When no series is found for the entry, nothing is added.
                if (seriesDoc != null) {
                    LegendEntry legendEntry = new LegendEntry(drawingMLChartImporter.chartDoc);
                    LegendEntryRecord entryRecord = legendEntry.entryRecord;
                    // The new entry record gets series index -1 and has legend text flag bit 1 set
                    // through BitFlags, then is handed to the series document.
                    entryRecord.seriesIndex = -1;
                    entryRecord.legendTextFlags = BitFlags.setFlag(entryRecord.legendTextFlags, (short) 1, true);
                    seriesDoc.addLegendEntry(legendEntry);
                }
            }
        }
    }
}
