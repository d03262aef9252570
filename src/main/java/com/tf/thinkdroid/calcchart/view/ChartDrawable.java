/*
 * Draws a chart shape onto an Android canvas and builds a new ChartRenderer for each draw call.
 * The constructor takes the sheet from the top shape's container, or from the chart context when
 * that container is not a sheet. For charts not placed directly on a sheet, draw sets that sheet's
 * zoom to progress for the render and then restores the old zoom.
 */
package com.tf.thinkdroid.calcchart.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.cvcalc.doc.CalcChartContext;
import com.tf.cvchart.doc.ChartContext;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.util.ConnectorRules;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.thinkdroid.calcchart.view.chart.ChartRenderer;
import com.tf.thinkdroid.drawing.view.DrawingViewHost;

public final class ChartDrawable
    extends DrawingViewHost {

    private Sheet sheet;

    private ShapeContainer container;

    private com.tf.cvchart.doc.ChartContext chart;

    public ChartDrawable(IShape shape, ChartContext object) {
        super(shape);

        container = ConnectorRules.getTopShape(shape).getContainer();

        if(container instanceof Sheet) {
            sheet = (Sheet)container;
        }else if(object instanceof CalcChartContext){
            sheet = ((CalcChartContext)object).sheet;
        }

        this.chart = object;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, RectF aDrawingBound, float progress) {
        int saveCount = canvas.save();
        canvas.translate(aDrawingBound.left, aDrawingBound.top);
        // -1 marks that the zoom was left unchanged, so nothing has to be restored afterwards.
        float origCellZoom = -1;

        if(!(container instanceof Sheet) && sheet != null) {
            origCellZoom = ((com.tf.cvcalc.doc.Sheet) sheet).getZoom();
            ((com.tf.cvcalc.doc.Sheet) sheet).setZoom(progress);
        }

        // Locking on the renderer class makes renders from all instances run one at a time.
        synchronized(ChartRenderer.class){
            ChartRenderer chartRenderer = new ChartRenderer(chart, container, sheet);
            chartRenderer.prepare();
            chartRenderer.draw(canvas, 0, 0, (int)aDrawingBound.width(), (int)aDrawingBound.height());
        }

        if(!(container instanceof Sheet)) {
            if (origCellZoom != -1)
                ((com.tf.cvcalc.doc.Sheet) sheet).setZoom(origCellZoom);
        }

        canvas.restoreToCount(saveCount);
    }
}
