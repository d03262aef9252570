/*
 * Turns a marker style number and centre point into a java.awt Shape, then draws it through the
 * renderer. draw sizes the marker from points and scale, asks getMarker for the outline and may
 * swap in a rounded square. It then paints, in order, an offset shadow, the fill (closed styles
 * only) and the border. Nothing is drawn for style 0 or an unknown style, because getMarker
 * returns null for those.
 */
package com.tf.cvchart.view.ctrl.util;

import com.tf.cvchart.view.abs.AbstractRenderer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Draws the markers of line and scatter charts: style 0 none, 1 square, 2 diamond, 3 triangle,
 * 4 x, 5 star, 6 dow-jones, 7 standard deviation, 8 circle, 9 plus.
 */
public final class ShapeDrawUtil {

    private ShapeDrawUtil() {
    }

    /** The outline of a marker of a style, size pixels wide, centred on (cx, cy). */
    public static Shape getMarker(byte style, double cx, double cy, double size) {
        // h is the half size, so every outline except style 7 spans exactly size pixels; for
        // example size 8 at (20, 20) gives a square from (16, 16) to (24, 24).
        double h = size / 2;
        switch (style) {
            case 1:
                return new Rectangle2D.Double(cx - h, cy - h, size, size);
            case 2: {
                Path2D.Double p = new Path2D.Double();
                p.moveTo(cx, cy - h);
                p.lineTo(cx + h, cy);
                p.lineTo(cx, cy + h);
                p.lineTo(cx - h, cy);
                p.closePath();
                return p;
            }
            case 3: {
                Path2D.Double p = new Path2D.Double();
                p.moveTo(cx, cy - h);
                p.lineTo(cx + h, cy + h);
                p.lineTo(cx - h, cy + h);
                p.closePath();
                return p;
            }
            // Styles 4 and 5 share the two diagonals; style 5 adds a vertical bar, giving six
            // arms.
            case 4:
            case 5: {
                Path2D.Double p = new Path2D.Double();
                p.append(new Line2D.Double(cx - h, cy - h, cx + h, cy + h), false);
                p.append(new Line2D.Double(cx - h, cy + h, cx + h, cy - h), false);
                if (style == 5) {
                    p.append(new Line2D.Double(cx, cy - h, cx, cy + h), false);
                }
                return p;
            }
            case 6:
                return new Line2D.Double(cx - h, cy, cx + h, cy);
            case 7:
                // Style 7 uses the full size on each side, so its bar is twice as wide as the
                // other markers.
                return new Line2D.Double(cx - size, cy, cx + size, cy);
            case 8:
                return new Ellipse2D.Double(cx - h, cy - h, size, size);
            case 9: {
                Path2D.Double p = new Path2D.Double();
                p.append(new Line2D.Double(cx - h, cy, cx + h, cy), false);
                p.append(new Line2D.Double(cx, cy - h, cx, cy + h), false);
                return p;
            }
            default:
                // Style 0 and any value outside 1 to 9 yield no outline, which draw takes as "draw
                // nothing".
                return null;
        }
    }

    /**
     * Draws a marker at point: size in points (scaled by scale), style, border colour color,
     * fill colour altColor (0: none). inset shrinks it by a pixel, round rounds a square's corners
     * and shadow draws a shadow under it.
     */
    public static void draw(AbstractRenderer<?> renderer, Point2D.Double point, int size, byte style,
            int color, int altColor, boolean inset, float scale, boolean round, boolean shadow) {
        // The scaled size is clamped to at least 2 pixels; for example size 5 at scale 1.5 gives
        // 7.5, and size 1 at scale 0.5 gives 2.
        double px = Math.max(2, size * scale);
        if (inset) {
            // The inset is taken after the clamp, so an inset marker can end up 1 pixel wide.
            px -= 1;
        }
        Shape marker = getMarker(style, point.x, point.y, px);
        if (marker == null) {
            return;
        }
        // Only a square gets rounded corners, with arcs a third of its size; the rounded shape
        // still counts as closed below because the style stays 1.
        if (round && style == 1) {
            marker = new RoundRectangle2D.Double(point.x - px / 2, point.y - px / 2, px, px, px / 3, px / 3);
        }
        if (shadow) {
            // The shadow is the same outline moved 2 pixels right and down and filled. It is
            // painted first so the marker covers it, and it is filled even for line-only styles.
            renderer.fillPath(AffineTransform.getTranslateInstance(2, 2).createTransformedShape(marker), 0x80000000);
        }
        // Only the square, diamond, triangle and circle enclose an area; the cross, star, plus and
        // bar styles are lines and get no fill.
        boolean closed = style == 1 || style == 2 || style == 3 || style == 8;
        // Zero means "no colour" here, so the check must come before the top byte is ORed in; a
        // pure black of 0 therefore cannot be requested.
        if (closed && altColor != 0) {
            renderer.fillPath(marker, 0xFF000000 | altColor);
        }
        // The border is stroked last so it stays on top of the fill.
        if (color != 0) {
            renderer.strokePath(marker, 0xFF000000 | color);
        }
    }
}
