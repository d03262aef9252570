/*
 * Records a chart's painting instead of drawing it, so chart tests can check what was filled,
 * stroked and written, and where. Fills, strokes and texts go into one list of Op entries in call
 * order, and gradients, pen strokes and line-renderer outlines are all turned into plain fill or
 * stroke entries. Text is measured at a fixed 6 pixels a character and 12 a line, so label
 * positions in tests follow from their lengths alone. Transforms, clipping and begin or end calls
 * change nothing, so recorded shapes and bounds are in the coordinates the chart passed in.
 */
package com.tf.cvchart.view;

import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.LineStyleRenderer;
import com.tf.cvchart.view.abs.TextMeasurer;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColumnFormat;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;

/**
 * Test helper: a renderer that records what a chart paints (fills, outlines, texts) and measures
 * text as 6 pixels a character and 12 a line.
 */
public class RecordingRenderer extends AbstractRenderer<Object> {

    /**
     * One recorded call: kind is "fill", "stroke" or "text"; shape is null for text, and text and
     * bounds are null for fills and strokes.
     */
    public static final class Op {
        public final String kind;
        public final Shape shape;
        public final int color;
        public final String text;
        public final Rectangle bounds;

        Op(String kind, Shape shape, int color, String text, Rectangle bounds) {
            this.kind = kind;
            this.shape = shape;
            this.color = color;
            this.text = text;
            this.bounds = bounds;
        }
    }

    /**
     * Grows for the whole life of the renderer and is never cleared, so a second paint appends
     * after the first; use a fresh renderer per paint.
     */
    public final ArrayList<Op> ops = new ArrayList<Op>();

    public RecordingRenderer() {
        super(new Workbook(), null);
    }

    /**
     * Collects the strings of text entries in drawing order, duplicates kept, for checks such as
     * contains().
     */
    public ArrayList<String> texts() {
        ArrayList<String> out = new ArrayList<String>();
        for (Op op : ops) {
            if (op.kind.equals("text")) {
                out.add(op.text);
            }
        }
        return out;
    }

    /**
     * Matches the colour by exact int equality, so a colour that differs only in its alpha bits is
     * not found.
     */
    public ArrayList<Op> fills(int color) {
        ArrayList<Op> out = new ArrayList<Op>();
        for (Op op : ops) {
            if (op.kind.equals("fill") && op.color == color) {
                out.add(op);
            }
        }
        return out;
    }

    @Override
    public int getStringWidth(int fontIndex, String str) {
        // The font index is ignored: "North" measures 30 and the empty string 0.
        return 6 * str.length();
    }

    @Override
    protected float getLineHeight(ColumnFormat format) {
        return 12;
    }

    @Override
    public void fillPath(Shape s, int color) {
        ops.add(new Op("fill", s, color, null, null));
    }

    @Override
    public void strokePath(Shape s, int color) {
        ops.add(new Op("stroke", s, color, null, null));
    }

    @Override
    public void drawText(TextMeasurer measurer, Rectangle bounds) {
        // The bounds are copied so that later changes to the caller's rectangle do not move the
        // recorded label.
        ops.add(new Op("text", null, measurer.color, measurer.text.value, new Rectangle(bounds)));
    }

    @Override
    public void beginDraw() {
    }

    @Override
    public void endDraw() {
    }

    @Override
    public void translate(int x, int y) {
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
    }

    @Override
    public int measureChars(int fontIndex, char[] chars, int start, int count) {
        // Agrees with getStringWidth: only count matters, so a run of 5 characters measures 30
        // wherever it starts.
        return 6 * count;
    }

    @Override
    protected void fillRadialGradient(Shape s, float cx, float cy, float r, int color0, int color1) {
        // Records the gradient as a plain fill in its first colour, so fills(color0) also finds
        // gradient-filled shapes.
        fillPath(s, color0);
    }

    @Override
    protected void fillLinearGradient(Shape s, float x0, float y0, int color0, float x1, float y1, int color1) {
        // Same as the radial case: only color0 is kept and the line of the gradient is dropped.
        fillPath(s, color0);
    }

    @Override
    protected void drawFormatted(Shape result, ErrorBarRecord bar) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void strokeShape(Shape shape, int pen) {
        // The pen value is recorded as the stroke's colour.
        strokePath(shape, pen);
    }

    @Override
    public ScaleSource getTextMetrics(int fontIndex) {
        return null;
    }

    @Override
    public LineStyleRenderer<Object, ?> createLineRenderer() {
        // the outlines and lines of the formats, recorded as strokes in their colour
        return new LineStyleRenderer<Object, Object>() {
            // The colour of the last setColor call; it is 0 until setColor is first called.
            private int color;

            @Override
            protected PixelBuffer<Object, Object> createSurface() {
                return null;
            }

            @Override
            protected void drawLineSegment(double x1, double y1, double x2, double y2) {
                // Each segment becomes its own stroke entry, a Line2D in the current colour.
                strokePath(new java.awt.geom.Line2D.Double(x1, y1, x2, y2), color);
            }

            // Width and dash pattern are not recorded, so strokes carry only shape and colour.
            @Override
            protected void setStroke(float width, float[] pattern) {
            }

            @Override
            protected void setColor(int color) {
                this.color = color;
            }

            @Override
            protected void strokeOutline(Shape s) {
                strokePath(s, color);
            }

            @Override
            protected void setHatch(Object pixels) {
            }

            @Override
            public void setAntialias(boolean antiAlias) {
            }
        };
    }
}
