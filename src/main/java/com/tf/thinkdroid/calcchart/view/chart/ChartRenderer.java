/*
 * Binds one chart to a ChartView and a ChartCanvas: the constructor picks the sheet and workbook,
 * prepare sets the zoom, and draw points the canvas at the target, lays the view out in the
 * rectangle and paints it. draw never reads the zoom, so prepare must run again after the sheet's
 * zoom changes.
 */
package com.tf.thinkdroid.calcchart.view.chart;

import android.graphics.Canvas;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.view.ChartView;
import com.tf.drawing.ShapeContainer;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

/**
 * Draws a chart on an Android canvas: its ChartView laid out in the given rectangle and painted
 * through a ChartCanvas, at the zoom of the sheet that shows it.
 */
public class ChartRenderer {

    private final ChartCanvas canvas;
    private final ChartView view;
    private final Sheet sheet;

    /**
     * @param chart the chart
     * @param container the drawing that holds the chart (its theme colours)
     * @param sheet the sheet that shows it (its workbook's fonts and palette, its zoom); null for
     *            the chart's own
     */
    public ChartRenderer(ChartContext chart, ShapeContainer container, Sheet sheet) {
        this.sheet = sheet != null ? sheet : chart.sheet;
        // With no sheet or no workbook, a new empty Workbook is used.
        Workbook book = this.sheet != null && this.sheet.getWorkbook() != null ? this.sheet.getWorkbook() : new Workbook();
        this.canvas = new ChartCanvas(book, container);
        this.view = new ChartView(chart);
    }

    /** Takes the sheet's zoom, which scales the chart's fonts and lines. */
    public void prepare() {
        float zoom = 1f;
        if (sheet instanceof com.tf.cvcalc.doc.Sheet) {
            zoom = ((com.tf.cvcalc.doc.Sheet) sheet).getZoom();
        }
        // A zoom of 0 or less, or a sheet that is not a cvcalc Sheet, draws at 1.
        canvas.setZoom(zoom > 0 ? zoom : 1f);
    }

    /** Draws the chart in the rectangle (x, y, width, height) of the canvas. */
    public void draw(Canvas target, int x, int y, int width, int height) {
        // An empty rectangle draws nothing and leaves the canvas's target as it was.
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.setTarget(target);
        view.layout(canvas, x, y, width, height);
        view.paint(canvas);
    }
}
