/*
 * Sets where the data labels of the last series are placed. A dLbls parent addresses the
 * series-wide label entry, which has point index -1. A dLbl parent addresses the point given by
 * currentDataIdx. If no label entry exists yet, one is created, given the default font color and
 * added to the chart, so a later getDataPoint call with the same indices finds it. The val keyword
 * is then mapped to a position code, and a fresh frame with no line, fill or effect is attached as
 * the label frame. Pivot charts are skipped entirely.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.rec.ObjectLink;

import org.xml.sax.Attributes;

/**
 * TagAction object for &lt;dLblPos&gt; element.
 * 
 */
class TagDLblPosAction extends TagAction {
    private final DrawingMLChartImporter drawingMLChartImporter;

    /**
     * Constructs TagAction object for &lt;dLblPos&gt; element.
     * 
     * @param drawingMLChartImporter &lt;dLblPos&gt; element를 처리하는 DrawingMLChartImporter 객체.
     */
    TagDLblPosAction(DrawingMLChartImporter drawingMLChartImporter) {
        this.drawingMLChartImporter = drawingMLChartImporter;
    }

    @Override
    public void start(String name, Attributes attributes) {
        if (drawingMLChartImporter.axisInformation.isPivot)
            return;

        // This stays null only on the branch that returns, so the code after the if chain always
        // has an entry to write to.
        DataPoint doc = null;
        if (drawingMLChartImporter.getParent().equals("dLbls")) {
            // Series count minus one selects the last series added so far, so the element applies
            // to the series currently being read.
            doc = drawingMLChartImporter.chartDoc.getDataPoint(drawingMLChartImporter.chartDoc.getSeriesCount() - 1, -1);

            if (doc == null) {
                doc = new DataPoint(drawingMLChartImporter.chartDoc);
                drawingMLChartImporter.applyDefaultStyleFontColorToTextDoc(doc);
                // The new key is filled with the same series and point indices that the lookup
                // above used.
                doc.pointKey = new ObjectLink();
                doc.pointKey.position = 4;
                doc.pointKey.level = (short) (drawingMLChartImporter.chartDoc.getSeriesCount() - 1);
                doc.pointKey.point = -1;
                drawingMLChartImporter.chartDoc.addPointText(doc);
            }
        } else if (drawingMLChartImporter.getParent().equals("dLbl")) {
            doc = drawingMLChartImporter.chartDoc.getDataPoint(drawingMLChartImporter.chartDoc.getSeriesCount() - 1,
                    drawingMLChartImporter.axisInformation.currentDataIdx);
            if (doc == null) {
                doc = new DataPoint(drawingMLChartImporter.chartDoc);
                drawingMLChartImporter.applyDefaultStyleFontColorToTextDoc(doc);
                doc.pointKey = new ObjectLink();
                doc.pointKey.position = 4;
                doc.pointKey.level = (short) (drawingMLChartImporter.chartDoc.getSeriesCount() - 1);
                // currentDataIdx is narrowed to short to fit the key's point field.
                doc.pointKey.point = (short) drawingMLChartImporter.axisInformation.currentDataIdx;
                drawingMLChartImporter.chartDoc.addPointText(doc);
            }
        } else {
            // Any other parent leaves the chart unchanged.
            return;
        }

        String strval = attributes.getValue("val");
        // A missing val, or a keyword not listed below, keeps the position the entry already had;
        // only the frame below is still replaced.
        if (strval != null) {
            if (strval.equals("b")) {
                doc.pointFormat.setLabelPosition((byte) 6);
            } else if (strval.equals("bestFit")) {
                doc.pointFormat.setLabelPosition((byte) 9);
            } else if (strval.equals("ctr")) {
                doc.pointFormat.setLabelPosition((byte) 3);
            } else if (strval.equals("inBase")) {
                doc.pointFormat.setLabelPosition((byte) 4);
            } else if (strval.equals("inEnd")) {
                doc.pointFormat.setLabelPosition((byte) 2);
            } else if (strval.equals("l")) {
                doc.pointFormat.setLabelPosition((byte) 7);
            } else if (strval.equals("outEnd")) {
                doc.pointFormat.setLabelPosition((byte) 1);
            } else if (strval.equals("r")) {
                doc.pointFormat.setLabelPosition((byte) 8);
            } else if (strval.equals("t")) {
                doc.pointFormat.setLabelPosition((byte) 5);
            }
        }

        // A new frame replaces any earlier dataLabel frame each time this element is read, so the
        // label always ends up with the default no-line, no-fill, no-effect style.
        doc.dataLabel = new CellInfo2(drawingMLChartImporter.chartDoc);
        drawingMLChartImporter.applyDefaultStyleNoLineNoFillNoEffectToFrame(doc.dataLabel);
    }
}
