/*
 * Chooses the view for each sheet shape in a fixed order. A host control shape holding a chart
 * context gets a ChartDrawable, an auto shape attached to a cell comment gets a DrawingViewHost
 * that shows the comment's text, and any other shape gets a plain DrawingViewHost.
 */
package com.tf.thinkdroid.calc.view;

import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.HostObject;
import com.tf.cvchart.doc.ChartContext;
import com.tf.drawing.IShape;
import com.tf.thinkdroid.calcchart.view.ChartDrawable;
import com.tf.thinkdroid.drawing.view.DrawingViewHost;
import com.tf.thinkdroid.drawing.view.ShapeView;

/**
 * Makes the views that draw a sheet's shapes: a chart host shape is drawn by its chart, every
 * other shape by the drawing part's view.
 */
public final class ShapeViewFactory {

    /** The view that shows the shapes; null when they are drawn off-screen (export). */
    private final Object host;

    public ShapeViewFactory(Object host) {
        this.host = host;
    }

    public ShapeView createView(IShape shape) {
        if (shape instanceof CVHostControlShape) {
            HostObject object = ((CVHostControlShape) shape).getHostObject();
            // A host control shape with any other host object falls through to the checks below.
            if (object instanceof ChartContext) {
                return new ChartDrawable(shape, (ChartContext) object);
            }
        }
        if (shape instanceof com.tf.cvcalc.doc.CVAutoShape
                && ((com.tf.cvcalc.doc.CVAutoShape) shape).getComment() instanceof com.tf.cvcalc.doc.CellComment) {
            // a comment's box shows the comment's text
            final com.tf.cvcalc.doc.CellComment comment =
                    (com.tf.cvcalc.doc.CellComment) ((com.tf.cvcalc.doc.CVAutoShape) shape).getComment();
            return new DrawingViewHost(shape) {
                @Override
                protected CharSequence getText() {
                    // Author and text are joined with a colon when an author is set, so author A
                    // and text hi give "A: hi"; a null or empty author shows the text alone.
                    return comment.author == null || comment.author.isEmpty() ? comment.text
                            : comment.author + ": " + comment.text;
                }
            };
        }
        return new DrawingViewHost(shape);
    }
}
