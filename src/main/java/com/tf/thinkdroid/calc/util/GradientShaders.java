/*
 * Paints spreadsheet gradient fills for a cell rectangle on an Android Canvas.
 * createGradientShader turns the fill's stops into parallel colour and position arrays. A linear
 * fill becomes a LinearGradient from createLinearShader that the caller must paint with. A path
 * fill is drawn straight onto the canvas, and null is returned. A centred path fill shades the
 * triangle between the rectangle's centre and each edge, while a corner fill lays a rotated base
 * gradient over the rectangle and then repaints each half on either side of a diagonal with its
 * own gradient.
 */
package com.tf.thinkdroid.calc.util;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;

import com.tf.cvcalc.doc.Workbook;
import com.tf.drawing.util.GeometryUtils;
import com.tf.drawing.util.LineSegment;
import com.tf.spreadsheet.doc.format.GradientFill;
import com.tf.spreadsheet.doc.format.GradientStop;
import com.tf.thinkdroid.drawing.util.PathConverter;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Static helpers only; the per-thread coordinate buffer is its sole state.
 */
public final class GradientShaders {

    /**
     * Per-thread six-slot buffer that drawGradientSegments reuses for PathIterator.currentSegment,
     * which may write three points; each thread creates its own on first use.
     */
    public static ThreadLocal<double[]> cachedDoubles = new ThreadLocal<double[]>();

    /**
     * Returns a shader only for linear fills; every path-fill branch paints onto canvas itself and
     * returns null. Each stop index i maps to colors[i] and positions[i], and LinearGradient
     * receives both arrays unchanged.
     */
    public static Shader createGradientShader(Workbook workbook, Canvas canvas, GradientFill fill,
            int x, int y, int w, int h) {
        // Identity transform that is never modified; the helpers invert it, so points pass through
        // with their values unchanged.
        AffineTransform at = new AffineTransform();

        Shader shader = null;
        Rectangle srcRect = new Rectangle(x, y, w, h);
        int stopSize = fill.stops.size();
        int[] colors = new int[stopSize];
        float[] positions = new float[stopSize];
        // Keeps stop order and resolves each stop's colour to ARGB through the workbook.
        for (int i = 0; i < stopSize; i++) {
            GradientStop stop = fill.stops.get(i);

            positions[i] = (float) stop.position;
            colors[i] = stop.color.toArgb(workbook);
        }
        if (fill.linear) {
            double angle = fill.degree;

            // True selects the fixed-direction switch in createLinearShader; degrees it has no
            // case for fall back to the rotated direction.
            shader = createLinearShader(angle, colors, positions, srcRect, true, at);
            // Path
        } else {
            // The rectangle is kept twice: as an AWT shape for geometry such as edge walking and
            // area splitting, and as an Android Path that each painting step fills.
            GeneralPath srcShape = new GeneralPath(new Rectangle(srcRect));
            Path path = new Path();
            path.moveTo(srcRect.x, srcRect.y);
            path.lineTo(srcRect.x + srcRect.width, srcRect.y);
            path.lineTo(srcRect.x + srcRect.width, srcRect.y + srcRect.height);
            path.lineTo(srcRect.x, srcRect.y + srcRect.height);
            path.close();
            // Centered path gradient: each edge is shaded toward the middle
            if (fill.bottom == 0.5 && fill.top == 0.5 && fill.left == 0.5 && fill.right == 0.5) {
                drawGradientSegments(canvas, srcShape, path, colors, positions, srcRect, at);
            } else {
                Area gSrcArea = new Area(srcShape);
                Rectangle rct = srcShape.getBounds();
                float x1 = (float) srcRect.x;
                float y1 = (float) srcRect.y;
                float width = (float) srcRect.width;
                float height = (float) srcRect.height;

                // The casts truncate, so 0.5 or 0.9 become 0. Any fraction below 1 therefore
                // counts as 0 when matching the corner patterns, and focus values of 0.3 on all
                // four sides select fillBottomLeft.
                int bottom = (int) fill.bottom;
                int top = (int) fill.top;
                int left = (int) fill.left;
                int right = (int) fill.right;

                // Mixed patterns such as bottom=1 and top=0 match none of these flags and reach
                // the fallback that shades edge by edge, like the centred case.
                boolean fillCenter = bottom == 1 && top == 1 && left == 1 && right == 1;
                boolean fillTopLeft = bottom == 1 && top == 1 && left == 0 && right == 0;
                boolean fillBottomLeft = bottom == 0 && top == 0 && left == 0 && right == 0;
                boolean fillTopRight = bottom == 0 && top == 0 && left == 1 && right == 1;

                float startX, startY, endX, endY;
                double angle;
                // Each case sets the line of the first half's gradient and the angle of the base
                // layer. For example, fillCenter runs from the bottom-right corner leftward along
                // the bottom edge, with a base angle of 225.
                if (fillCenter) {
                    startX = x1 + width;
                    startY = y1 + height;
                    endX = x1;
                    endY = startY;
                    angle = 225;
                } else if (fillTopLeft) {
                    startX = x1;
                    startY = y1 + height;
                    endX = x1 + width;
                    endY = startY;
                    angle = 315;
                } else if (fillBottomLeft) {
                    startX = x1;
                    startY = y1;
                    endX = x1;
                    endY = y1 + height;
                    angle = 45;
                } else if (fillTopRight) {
                    startX = x1 + width;
                    startY = y1;
                    endX = startX;
                    endY = y1 + height;
                    angle = 135;
                } else {
                    // The fallback draws the centre-to-edge strips and returns null without any
                    // corner gradients.
                    drawGradientSegments(canvas, srcRect, path, colors, positions, srcRect, at);
                    return shader;
                }
                Point2D start = new Point2D.Float(startX, startY);
                Point2D end = new Point2D.Float(endX, endY);

                // With true as the last argument, transformPoint returns the point as is, so these
                // stay raw rectangle coordinates.
                start = transformPoint(start, at, true);
                end = transformPoint(end, at, true);

                LinearGradient linear = null;
                try {
                    // REPEAT tiling restarts the colour run past the end point instead of clamping
                    // to the last colour.
                    linear = new LinearGradient((float) start.getX(), (float) start.getY(),
                            (float) end.getX(), (float) end.getY(), colors, positions,
                            Shader.TileMode.REPEAT);
                    // The second half's line is set only after the first gradient was built. For
                    // example, fillCenter runs vertically from the bottom-left corner to the
                    // top-left corner.
                    if (fillCenter) {
                        startX = x1;
                        startY = y1 + height;
                        endX = startX;
                        endY = y1;
                    } else if (fillTopLeft) {
                        startX = x1;
                        startY = y1 + height;
                        endX = startX;
                        endY = y1;
                    } else if (fillBottomLeft) {
                        startX = x1;
                        startY = y1;
                        endX = x1 + width;
                        endY = y1;
                    } else if (fillTopRight) {
                        startX = x1 + width;
                        startY = y1;
                        endX = x1;
                        endY = y1;
                    }

                } catch (Throwable e1) {
                    // LinearGradient throws on invalid input, such as fewer than two colours;
                    // nothing has been drawn yet, so returning null leaves the canvas untouched.
                    e1.printStackTrace();
                    return shader;
                }
                start = new Point2D.Float(startX, startY);
                end = new Point2D.Float(endX, endY);

                start = transformPoint(start, at, true);
                end = transformPoint(end, at, true);

                LinearGradient linear1 = null;
                try {
                    linear1 = new LinearGradient((float) start.getX(), (float) start.getY(),
                            (float) end.getX(), (float) end.getY(), colors, positions,
                            Shader.TileMode.REPEAT);
                } catch (Throwable e) {
                    return shader;
                }

                Point2D.Float p0 = null;
                Point2D.Float p1 = null;
                // The split diagonal runs from top-left to bottom-right for fillCenter and
                // fillBottomLeft, and from top-right to bottom-left for the other two; the earlier
                // fallback return guarantees one flag is set here.
                if (fillCenter || fillBottomLeft) {
                    p0 = new Point2D.Float(srcRect.x, srcRect.y);
                    p1 = new Point2D.Float(srcRect.x + srcRect.width, srcRect.y + srcRect.height);
                } else if (fillTopRight || fillTopLeft) {
                    p0 = new Point2D.Float(srcRect.x + srcRect.width, srcRect.y);
                    p1 = new Point2D.Float((float) srcRect.x, srcRect.y + srcRect.height);
                }
                Point2D.Float p2 = new Point2D.Float((float) (srcRect.x + srcRect.width / 2.0),
                        (float) srcRect.y);

                LineSegment anotherSide = new LineSegment(p0, p1);
                // Splits the bounds into the pieces on either side of the diagonal, and
                // intersecting each piece with the source area keeps both inside the rectangle.
                Shape[] divide = GeometryUtils.splitByLine(rct, anotherSide);
                Area area1 = new Area(divide[0]);
                Area area2 = new Area(divide[1]);

                area1.intersect(gSrcArea);
                area2.intersect(gSrcArea);
                Paint p = PaintFactory.createPaint();
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);

                Path area1Path = PathConverter.toAndroidPath(area1.getPathIterator(null));
                Path area2Path = PathConverter.toAndroidPath(area2.getPathIterator(null));
                // Order matters: the base layer covers the whole rectangle first, then each half
                // is overpainted under its own clip. The canvas is restored between halves, so the
                // second clip is not narrowed by the first.
                int state = canvas.save();
                // Each corner case set angle to 45, 135, 225 or 315. The base shader is built with
                // convertFromExcelFormat false, so it takes the rotated-direction path.
                if (angle != -1) {
                    Path basePath = PathConverter.toAndroidPath(srcShape.getPathIterator(null));
                    p.setShader(createLinearShader(angle, colors, positions, srcRect, false, at));
                    canvas.drawPath(basePath, p);
                }
                canvas.clipPath(area1Path, Region.Op.INTERSECT);
                p.setShader(linear);
                canvas.drawPath(area1Path, p);
                canvas.restoreToCount(state);
                state = canvas.save();
                canvas.clipPath(area2Path, Region.Op.INTERSECT);
                p.setShader(linear1);
                canvas.drawPath(area2Path, p);
                canvas.restoreToCount(state);
            }
        }
        return shader;
    }

    /**
     * Transforms the point using the passed transformation matrix
     */
    private static Point2D transformPoint(Point2D point, AffineTransform at,
            boolean dummy) {

        // The inverse of at is applied only when dummy is false and at is non-null; every call
        // here passes true, so the input comes back as is. A non-invertible transform prints its
        // exception and also returns the input.
        if (!dummy && at != null) {
            try {
                return at.inverseTransform(point, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return point;
    }

    /**
     * Walks the shape's outline and shades the triangle between the rect centre and each straight
     * edge. p2 holds the previous point and p1 the subpath start, so a close segment shades the
     * last edge back to the start; for a rectangle this gives one strip per side. Only move, line
     * and close segments draw; other segment types only update p2 from coords.
     */
    private static void drawGradientSegments(Canvas canvas, Shape shape, Path gPath,
            int[] colors, float[] positions, Rectangle rect, AffineTransform at) {
        Point2D.Double p1 = new Point2D.Double(0, 0);
        Point2D.Double p2 = new Point2D.Double(0, 0);
        Point2D.Double p3 = new Point2D.Double(0, 0);
        // Reuses this thread's buffer instead of allocating one per call.
        double[] coords = cachedDoubles.get();
        if (coords == null) {
            cachedDoubles.set(coords = new double[] {0, 0, 0, 0, 0, 0});
        }
        PathIterator i = shape.getPathIterator(null);

        while (!i.isDone()) {
            switch (i.currentSegment(coords)) {
            case 4: // close
                drawGradientStrip(canvas, gPath, p2, p1, colors, positions, rect);
                break;
            case 0: // move to
                p1.setLocation(coords[0], coords[1]);
                p2.setLocation(coords[0], coords[1]);
                break;
            case 1: // line to
                p3.setLocation(coords[0], coords[1]);
                drawGradientStrip(canvas, gPath, p2, p3, colors, positions, rect);
                break;
            }
            // Runs after every segment, so the next line-to starts where this one ended.
            p2.setLocation(coords[0], coords[1]);
            i.next();
        }
    }

    /**
     * Clips to the triangle formed by the rect centre and edge p1–p2, further limited by the
     * canvas clip bounds or by rect when there are none. It then fills gPath with a gradient from
     * the centre to the nearest point on that edge, so colour varies with distance from the centre
     * toward the edge.
     */
    private static void drawGradientStrip(Canvas canvas, Path gPath, Point2D.Double p1,
            Point2D.Double p2, int[] colors, float[] positions, Rectangle rect) {
        Area clipArea = null;
        Rect rectClip = canvas.getClipBounds();
        clipArea = rectClip == null ? new Area(rect) : new Area(new Rectangle2D.Float(
                rectClip.left, rectClip.top, rectClip.width(), rectClip.height()));

        Point2D center = new Point2D.Double((double) rect.x + rect.width / 2.0f,
                (double) rect.y + rect.height / 2.0f);

        Polygon poly = new Polygon();
        // Centre and edge points are truncated to int here and in the foot computation below.
        poly.addPoint((int) center.getX(), (int) center.getY());
        int x0 = (int) center.getX();
        int y0 = (int) center.getY();

        poly.addPoint((int) p1.x, (int) p1.y);
        poly.addPoint((int) p2.x, (int) p2.y);
        Area middleLineArea = new Area(poly);
        middleLineArea.intersect(clipArea);
        // foot of the perpendicular from the center onto the edge p1-p2
        double ax = (int) p1.x;
        double ay = (int) p1.y;
        double bx = (int) p2.x;
        double by = (int) p2.y;
        double dx = bx - ax;
        double dy = by - ay;
        double cross = ax * by - ay * bx;
        // (x1, y1) is the centre projected onto the edge's line. For example, with centre (50,25)
        // and edge (0,0)–(100,0): dx=100, dy=0 and cross=0, so x1 = 10000·50/10000 = 50 and y1 =
        // 0, which is (50,0) on the top edge.
        int x1 = (int) ((dx * dy * y0 + cross * dy + Math.pow(dx, 2) * x0)
                / (Math.pow(dy, 2) + Math.pow(dx, 2)));
        int y1 = (int) ((dx * dy * x0 - cross * dx + Math.pow(dy, 2) * y0)
                / (Math.pow(dx, 2) + Math.pow(dy, 2)));
        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, colors,
                positions, Shader.TileMode.REPEAT);

        Paint p = PaintFactory.createPaint();
        p.setStyle(Paint.Style.FILL);

        int state = canvas.save();

        Path path = PathConverter.toAndroidPath(middleLineArea.getPathIterator(null));
        canvas.clipPath(path, Region.Op.INTERSECT);
        p.setShader(gradient);
        // The whole gPath is filled, but the clip confines the paint to this triangle;
        // restoreToCount removes the clip so the next strip starts from the caller's clip.
        canvas.drawPath(gPath, p);
        canvas.restoreToCount(state);

    }

    /**
     * Creates a linear shader for the given angle and colors/positions. When
     * convertFromExcelFormat is set, the angle picks one of 8 fixed directions;
     * otherwise, or for any other angle, the start point is rotated about the
     * center by twice the angle.
     */
    private static Shader createLinearShader(double angle, int[] colors, float[] positions,
            Rectangle rect, boolean convertFromExcelFormat,
            AffineTransform at) {

        float bx = (float) rect.x;
        float by = (float) rect.y;
        float bw = (float) rect.width;
        float bh = (float) rect.height;
        float centerX = bx + bw / 2;
        float centerY = by + bh / 2;

        float bw2 = bw / 2;
        float bh2 = bh / 2;

        Point2D p1, p2, ptemp;
        double oldangle = 0;
        boolean standardAngle = false;
        boolean needsSwap = false;

        if (!convertFromExcelFormat) {
            p1 = new Point2D.Float(bx, by + bh / 2);
            p2 = new Point2D.Float(bx + bw, by + bh / 2);
        } else {
            // standardAngle marks exactly 0, 45, 90 and 315; together with needsSwap it decides at
            // the end whether p1 or p2 is the start.
            if (angle == 0 || angle == 45 || angle == 90 || angle == 315) {
                standardAngle = true;
            }
            // The switch truncates while standardAngle tested the exact double, so 45.5 takes case
            // 45 but is not standard and therefore runs from p2.
            switch ((int) angle) {
            case 0:
                ptemp = new Point2D.Float(centerX - bw2, centerY);
                p1 = ptemp;
                p2 = new Point2D.Float(centerX + bw2, centerY);
                break;
            case 315:
            case 135:
                // p2 is the top-right corner, rotated about corner ptemp by twice the diagonal's
                // angle, which mirrors it across that diagonal. The p1–p2 line is therefore
                // perpendicular to the diagonal. For a 100×100 box at the origin, ptemp=(0,0), the
                // angle is 45°, and (100,0) turns 90° to p1=(0,100).
                if (bw2 >= bh2) {
                    ptemp = new Point2D.Float(-bw2 + centerX, -bh2 + centerY);
                    oldangle = Math.atan(bh2 / bw2);
                } else {
                    // Boxes taller than they are wide pivot on the bottom-right corner with a
                    // negative angle instead.
                    ptemp = new Point2D.Float(bw2 + centerX, bh2 + centerY);
                    oldangle = -1 * Math.atan2(bw2, bh2);
                }
                p2 = new Point2D.Float(bw2 + centerX, -bh2 + centerY);
                p1 = AffineTransform.getRotateInstance(oldangle * 2,
                        ptemp.getX(), ptemp.getY()).transform(p2, null);
                break;
            case 45:
            case 225:
                // Same mirroring, but with the bottom-right corner as p2 and the diagonal through
                // the bottom-left corner, or the top-right corner for tall boxes.
                if (bw2 >= bh2) {
                    ptemp = new Point2D.Float(-bw2 + centerX, bh2 + centerY);
                    oldangle = -1 * Math.atan(bh2 / bw2);
                } else {
                    ptemp = new Point2D.Float(bw2 + centerX, -bh2 + centerY);
                    oldangle = Math.atan(bw2 / bh2);
                }
                p2 = new Point2D.Float(bw2 + centerX, bh2 + centerY);
                p1 = AffineTransform.getRotateInstance(oldangle * 2,
                        ptemp.getX(), ptemp.getY()).transform(p2, null);
                break;
            // 180 and 270 reuse the endpoints of 0 and 90. Since they are not standard angles they
            // start at p2, so they run right-to-left and bottom-to-top.
            case 180:
                ptemp = new Point2D.Float(centerX + bw2, centerY);
                p1 = new Point2D.Float(centerX - bw2, centerY);
                p2 = ptemp;
                break;
            case 270:
                ptemp = new Point2D.Float(centerX, centerY + bh2);
                p1 = new Point2D.Float(centerX, -bh2 + centerY);
                p2 = ptemp;
                break;
            case 90:
                ptemp = new Point2D.Float(bx + bw2, bh2 + centerY);
                p1 = new Point2D.Float(centerX, -bh2 + centerY);
                p2 = ptemp;
                break;
            default:
                p1 = new Point2D.Float(bx, by + bh / 2);
                p2 = new Point2D.Float(bx + bw, by + bh / 2);
                // other angles fall back to the rotated direction below
                convertFromExcelFormat = false;
                break;
            }
        }
        // Reached when convertFromExcelFormat was false on entry or the switch had no case; both
        // p1 and p2 are recomputed here.
        if (!convertFromExcelFormat) {
            if (((angle >= 0) && (angle <= 90)) || ((angle >= 180) && (angle <= 270))) {
                double cval = 0.0;

                // For 180..270 the angle is reduced by 180 and the endpoints are swapped, so for a
                // 100×100 box 225 runs from bottom-right to top-left.
                if ((angle >= 180) && (angle <= 270)) {
                    cval = (angle - 180) * 2;
                    needsSwap = true;
                } else {
                    cval = angle * 2;
                }

                ptemp = new Point2D.Float((bx + bw / 2) - bw / 2,
                        (by + bh / 2) + bh / 2);

                p1 = new Point2D.Float((bx + bw / 2) + bw / 2,
                        (by + bh / 2) + bh / 2);

                // Rotates the bottom-left corner about the centre by twice the reduced angle. For
                // a 100×100 box and angle 45, (0,100) turns 90° to (0,0), so the gradient runs
                // from (0,0) to p1=(100,100). The radius is fixed, so corners are hit only for
                // squares.
                p2 = AffineTransform.getRotateInstance(Math.toRadians(cval),
                        centerX, centerY).transform(ptemp, null);
            } else {
                double cval = 0.0;

                // Every other angle, including negatives and 360 or more, is measured from 90.
                // Only 270..360 is measured from 270 and swapped.
                if ((angle > 270) && (angle < 360)) {
                    cval = (angle - 270) * 2;
                    needsSwap = true;
                } else {
                    cval = (angle - 90) * 2;
                }

                ptemp = new Point2D.Float((bx + bw / 2) - bw / 2,
                        (by + bh / 2) - bh / 2);

                p1 = new Point2D.Float((bx + bw / 2) - bw / 2,
                        (by + bh / 2) + bh / 2);

                // Rotates the top-left corner; for a 100×100 box at 135, (0,0) turns to (100,0),
                // so the gradient runs toward p1=(0,100).
                p2 = AffineTransform.getRotateInstance(Math.toRadians(cval),
                        centerX, centerY).transform(ptemp, null);
            }
        }
        // the fixed directions 0, 45, 90 and 315 run reversed as well
        Point2D startPoint = (needsSwap || standardAngle) ? p1 : p2;
        Point2D endPoint = (needsSwap || standardAngle) ? p2 : p1;

        //apply the transforms if any
        startPoint = transformPointChecked(startPoint, at);
        endPoint = transformPointChecked(endPoint, at);

        // Both callers pass the identity transform, whose inverse leaves the endpoints unchanged.
        LinearGradient linear = new LinearGradient((float) startPoint.getX(),
                (float) startPoint.getY(), (float) endPoint.getX(), (float) endPoint.getY(),
                colors, positions, Shader.TileMode.REPEAT);

        return linear;
    }

    /**
     * Transforms the point using the passed transformation matrix, if any.
     */
    private static Point2D transformPointChecked(
            Point2D point, AffineTransform at) {
        // Unlike transformPoint there is no bypass flag. A non-invertible transform prints its
        // exception and the point is returned unchanged.
        if (at != null) {
            try {
                return at.inverseTransform(point, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return point;
    }
}
