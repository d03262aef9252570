/*
 * Turns palette indexes and the chart's area and line formats into ARGB colours and pixel widths,
 * and draws shapes, frames and texts through an AbstractRenderer for all the controllers. Colours
 * are ints with full alpha, and 0 stands for "draw nothing": every palette colour goes through
 * color(), which sets the alpha byte, so it is never 0, and fill() and stroke() skip a 0 colour.
 * The automatic colour is handed in by the caller, so one format routine serves series, points and
 * frames.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.ChartTextMeasurer;
import com.tf.cvchart.view.ctrl.data.PointStyle;
import com.tf.cvchart.view.ctrl.data.StrokeData;
import com.tf.cvchart.view.ctrl.text.TextLayoutData;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Colours and strokes of the chart's formats, and the painting that the controllers share.
 */
public final class ChartPaint {

    /**
     * Palette indexes of the automatic colours: series fills and series lines (a BIFF file's
     * 0x18 and 0x20, the palette counting from its index 8).
     */
    public static final int AUTO_FILL_BASE = 0x10, AUTO_LINE_BASE = 0x18;
    public static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, GRAY = 0xFF808080;

    /**
     * A holder of static helpers, never instantiated.
     */
    private ChartPaint() {
    }

    /** The opaque colour of a palette index. */
    public static int color(AbstractRenderer<?> renderer, int colorIndex) {
        // Forcing the top byte to 0xFF keeps a palette colour distinct from 0, the "none" value
        // that fill() and stroke() test for.
        return 0xFF000000 | renderer.scaledColor(colorIndex, 1.0);
    }

    /** The automatic fill of the n-th series (or point, for varied colours). */
    public static int autoFill(AbstractRenderer<?> renderer, int n) {
        // The automatic fills repeat every eight series: n = 9 gives index 0x10 + 1, the same as n
        // = 1.
        return color(renderer, AUTO_FILL_BASE + (n % 8));
    }

    /** The automatic line colour of the n-th series. */
    public static int autoLine(AbstractRenderer<?> renderer, int n) {
        return color(renderer, AUTO_LINE_BASE + (n % 8));
    }

    /** The fill of an area format, or automatic when it is null or automatic; 0 for none. */
    public static int fill(AbstractRenderer<?> renderer, AreaFormat format, int automatic) {
        // A null format and an automatic one both fall back to the caller's colour, before pattern
        // or colour index are read.
        if (format == null || format.automatic) {
            return automatic;
        }
        if (format.pattern == 0) {
            return 0;
        }
        return color(renderer, format.foregroundColorIndex);
    }

    /** The colour of a line format, or automatic; 0 when the line is hidden (pattern 5). */
    public static int line(AbstractRenderer<?> renderer, AxisFormatRecord format, int automatic) {
        if (format == null || format.automatic) {
            return automatic;
        }
        if (format.pattern == 5) {
            return 0;
        }
        return color(renderer, format.colorIndex);
    }

    /** The width in pixels of a line weight (-1 hairline, 0 narrow, 1 medium, 2 wide). */
    public static float lineWidth(AxisFormatRecord format, float zoom) {
        // A missing or automatic format counts as weight 0; hairline and narrow both map to 1,
        // medium to 2, and wide or larger to 3, scaled by zoom, so medium at zoom 1.5 gives 3.0.
        int weight = format == null || format.automatic ? 0 : format.weight;
        float width = weight <= 0 ? 1f : weight == 1 ? 2f : 3f;
        return width * zoom;
    }

    /** Draws the outline of a shape in a colour and width. */
    public static void stroke(AbstractRenderer<?> renderer, Shape shape, int color, float width) {
        if (color == 0 || shape == null) {
            return;
        }
        // Widths up to 1.01, such as a weight-0 line at zoom 1, use the renderer's plain path
        // stroke, which takes no width; wider lines are turned into an outline shape and filled,
        // so the width shows.
        if (width <= 1.01f) {
            renderer.strokePath(shape, color);
        } else {
            renderer.fillPath(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND)
                    .createStrokedShape(shape), color);
        }
    }

    /** Fills a shape in a colour; 0 draws nothing. */
    public static void fill(AbstractRenderer<?> renderer, Shape shape, int color) {
        if (color != 0 && shape != null) {
            renderer.fillPath(shape, color);
        }
    }

    /**
     * Paints a frame (chart area, plot area, legend) through the renderer's drawCell: its area and
     * its border as the frame gives them; when automatic, the chart area's white with a black
     * hairline (palette index 1 and the automatic foreground), the other frames' none (0x39).
     */
    public static void paintFrame(AbstractRenderer<?> renderer, Rectangle bounds, CellInfo2 frame, boolean chartArea) {
        // A new automatic style is built on each call; the chart area gets index 1 with a default
        // StrokeData, the other frames 0x39 for both.
        PointStyle automatic = chartArea ? new PointStyle(1, new StrokeData())
                : new PointStyle(0x39, new StrokeData(0x39, (short) -1, (short) 0));
        renderer.drawCell(bounds, frame, false, false, automatic);
    }

    /** Draws a text in the font of the given index, in black unless a colour is given. */
    public static void drawText(AbstractRenderer<?> renderer, ChartTextMeasurer measurer, String value,
            int fontIndex, int color, Rectangle bounds, short align) {
        TextLayoutData text = new TextLayoutData();
        text.value = value;
        text.fontIndex = (short) fontIndex;
        // The colour is passed as given; callers pass BLACK for the usual text.
        text.color = color;
        text.zoom = renderer.zoom;
        // The measurer must be given the text and alignment before renderer.drawText, which reads
        // the layout from it.
        measurer.setTextAndAlign(text, bounds, false, align);
        renderer.drawText(measurer, bounds);
    }
}
