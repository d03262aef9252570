/*
 * Clips a canvas so that an AnimationBitmap shows only part of itself, based on its progress
 * value, with one reveal shape for each AnimFilter. The slide filters instead fill a matrix that
 * moves the image. applyAnimation reads the progress and returns early unless it lies strictly
 * between 0 and 1. Otherwise it builds a shape in the shared path field from the bitmap's
 * transformed bounds, center or scaled bounds, and passes it to clipPath, which narrows the canvas
 * clip for later drawing. Dissolve and random bars store their path on the bitmap, so it grows
 * from frame to frame; the other filters rebuild this renderer's path on every call.
 */
package com.lordedor.show.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lordedor.show.animation.AnimationBitmap.AnimFilter;

import java.util.Random;

/**
 * One Matrix and one Path are allocated up front and reused on every call, so the same renderer
 * overwrites what it produced on the previous call.
 */
public final class BitmapTransitionRenderer {
    /**
     * Only the slide filters reset and fill this matrix, and they hand it back to the caller; its
     * contents stay valid until the next slide call on this renderer.
     */
    public Matrix matrix = null;
    /**
     * Scratch clip shape that each filter group resets before building; dissolve and random bars
     * build on the bitmap's own path instead.
     */
    public Path path = null;

    /**
     * Both fields are created here and never replaced, so applyAnimation can use them without null
     * checks.
     */
    public BitmapTransitionRenderer() {
        matrix = new Matrix();
        path = new Path();
    }

    /**
     * Applies the bitmap's transition for its current progress. Returns the matrix to draw with
     * for slide transitions, otherwise null.
     */
    public final Matrix applyAnimation(Canvas canvas, AnimationBitmap bitmap, Paint paint) {
        // A null bitmap leaves the canvas untouched. The canvas itself is not checked, and every
        // clipping filter calls clipPath on it.
        if(bitmap == null) return null;

        // The progress is narrowed to float; all shape math below expects it as a fraction where 0
        // means nothing shown and 1 means fully shown.
        float part = (float) bitmap.time;
        AnimFilter filter = bitmap.filter;

        // Exactly 0, exactly 1, anything outside that range, and NaN (every comparison with it is
        // false) all apply no clip. Clearing bitmap.path here means the next dissolve or
        // random-bar run starts from an empty accumulated shape.
        if(!(part > 0.0f && part < 1.0f)) {
            bitmap.path = null;
            return null;
        }

        switch (filter){
            case fade:
                if (paint != null) {
                    // Maps progress onto the 0–255 alpha range by truncation; for example, part
                    // 0.5 gives 127. With a null paint the fade does nothing.
                    paint.setAlpha((int) (255.0f * part));
                }
                break;
            case circle_in:
            case circle_out: {
                // Both circle variants skip all clipping when the bitmap reports no bounds.
                RectF rcBounds = bitmap.getTransformedBounds();
                if(rcBounds == null) break;

                path.reset();
                final float left = rcBounds.left;
                final float top = rcBounds.top;
                final float right = rcBounds.right;
                final float bottom = rcBounds.bottom;

                PointF center = bitmap.getCenter();
                // Radius is measured from the center to the right edge when the right coordinate
                // exceeds the bottom one, otherwise to the bottom edge. For example, with bounds
                // (0,0,200,100) and center (100,50), right 200 > bottom 100, so radius = 200 − 100
                // = 100.
                float radius = (rcBounds.right > rcBounds.bottom) ? (rcBounds.right - center.x) : (rcBounds.bottom - center.y);

                if(filter == AnimFilter.circle_out) {
                    // The visible circle grows from zero to the full radius as part rises; only
                    // pixels inside it get drawn.
                    path.addCircle(center.x, center.y, part * radius, Path.Direction.CCW);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.circle_in) {
                    // The circle here shrinks as part rises (radius 100 at part 0.25 gives 75).
                    // With EVEN_ODD, the rectangle minus the circle stays visible, so the image
                    // closes in from the edges toward the center.
                    float fm_radius = (float)(radius * (1.0 - part));
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);
                    path.addCircle(center.x, center.y, fm_radius, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                }
            } break;
            case box_in:
            case box_out: {
                RectF rcBounds = bitmap.getTransformedBounds();
                if(rcBounds == null) break;

                path.reset();
                final float left = rcBounds.left;
                final float top = rcBounds.top;
                final float right = rcBounds.right;
                final float bottom = rcBounds.bottom;

                if(filter == AnimFilter.box_out) {
                    // The visible area is whatever rectangle getScaledBounds returns for factor
                    // part, so box_out grows outward with progress.
                    RectF fm_rect = bitmap.getScaledBounds(part);
                    path.addRect(fm_rect, Path.Direction.CCW);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.box_in) {
                    // box_in adds the full bounds and a rectangle scaled by 1 − part. EVEN_ODD
                    // keeps the area between them, so the hidden hole shrinks as part rises.
                    RectF fm_rect = bitmap.getScaledBounds((float)(1.0 - part));
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);
                    path.addRect(fm_rect, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                }
            } break;
            case blinds_horizontal:
            case blinds_vertical: {
                final RectF bounds = bitmap.getTransformedBounds();
                // Unlike the circle and box filters, these skip clipping when the bitmap has no
                // matrix as well as when it has no bounds.
                if(bounds == null || bitmap.getMatrix() == null) break;

                path.reset();
                // Six equal strips. For example, a height of 120 gives div_h = 20.
                final int count = 6;
                final float left = bounds.left;
                final float top = bounds.top;
                final float right = bounds.right;
                final float bottom = bounds.bottom;
                final float div_h = (bottom - top) / count;
                final float div_w = (right - left) / count;

                if(filter == AnimFilter.blinds_horizontal) {
                    for (int i = 0; i < count; ++i) {
                        float lef = left;
                        float tp = top + i * div_h;
                        float rct = right;
                        // Each horizontal strip opens downward from its own top edge. With div_h
                        // 20 and part 0.5, strip 2 spans y 40 to 50 relative to the top.
                        float btm = tp + div_h * part;
                        path.addRect(lef, tp, rct, btm, Path.Direction.CCW);
                    }
                } else if(filter == AnimFilter.blinds_vertical) {
                    for (int i = 0; i < count; ++i) {
                        float lef = left + i * div_w;
                        float tp = top;
                        // Each vertical strip opens rightward from its own left edge by div_w ×
                        // part, so all six widen together.
                        float rct = lef + div_w * part;
                        float btm = bottom;
                        path.addRect(lef, tp, rct, btm, Path.Direction.CCW);
                    }
                }
                canvas.clipPath(path);
            } break;
            case checkerboard_across:
            case checkerboard_down: {
                final RectF bounds = bitmap.getTransformedBounds();
                if(bounds == null || bitmap.getMatrix() == null) break;

                path.reset();
                final int count = 6;
                final float left = bounds.left;
                final float top = bounds.top;
                final float right = bounds.right;
                final float div_h = (bounds.bottom - top) / count;
                final float div_w = (right - left) / count;

                // A 6×6 grid of cells. In checkerboard_across, every cell grows rightward from its
                // left edge and keeps full row height.
                if(filter == AnimFilter.checkerboard_across) {
                    for (int row = 0; row < count; ++row) {
                        for (int col = 0; col < count; ++col) {
                            // even rows start half a cell further right
                            float lef = (row % 2 == 0 ? left + div_w / 2.0f : left) + col * div_w;
                            float tp = top + row * div_h;
                            // For example, with width 120 (div_w 20) and part 0.5, the first cell
                            // of row 0 starts at left + 10 and spans 10 pixels.
                            float rct = lef + div_w * part;
                            float btm = tp + div_h;
                            path.addRect(lef, tp, rct, btm, Path.Direction.CCW);
                        }
                    }
                } else if(filter == AnimFilter.checkerboard_down) {
                    for (int row = 0; row < count; ++row) {
                        for (int col = 0; col < count; ++col) {
                            // even columns start half a cell further down
                            float colTop = col % 2 == 0 ? top + div_h / 2.0f : top;
                            float lef = left + col * div_w;
                            float tp = colTop + row * div_h;
                            float rct = lef + div_w;
                            // checkerboard_down mirrors the across case: cells keep full column
                            // width and grow downward by div_h × part from their own top.
                            float btm = tp + div_h * part;
                            path.addRect(lef, tp, rct, btm, Path.Direction.CCW);
                        }
                    }
                }
                canvas.clipPath(path);
            } break;
            case slide_fromBottom:
            case slide_fromLeft:
            case slide_fromRight:
            case slide_fromTop: {
                final RectF bmpRect = bitmap.getTransformedBounds();
                if(bmpRect == null || bitmap.getMatrix() == null) break;

                // Both scratch objects are reset because this is the only filter group that writes
                // the matrix and returns it.
                matrix.reset();
                path.reset();
                final float bitmapLeft = bmpRect.left;
                final float bitmapTop = bmpRect.top;
                final float bitmapRight = bmpRect.right;
                final float bitmapBottom = bmpRect.bottom;
                final float bitmapWidth = bitmapRight - bitmapLeft;
                final float bitmapHeight = bitmapBottom - bitmapTop;

                // The clip is the image's own final rectangle, so the part of the sliding image
                // that lies outside it is cut off.
                path.addRect(bitmapLeft, bitmapTop, bitmapRight, bitmapBottom, Path.Direction.CCW);

                // bmpPos is the top-left position handed to applyPosition, which writes the
                // resulting transform into matrix.
                PointF bmpPos = new PointF();

                if(filter == AnimFilter.slide_fromBottom) {
                    bmpPos.x = bitmapLeft;
                    // The image starts one full height below its place and rises. For example,
                    // with top 0, height 100 and part 0.25, y = 100 − 25 = 75.
                    bmpPos.y = bitmapBottom - part * bitmapHeight;
                    bitmap.applyPosition(matrix, bmpPos);
                } else if(filter == AnimFilter.slide_fromLeft) {
                    float fm_part = 1.0f - part;
                    // The horizontal offset shrinks from a full width to zero. For example, with
                    // width 200 and part 0.25, x = left − 150.
                    bmpPos.x = bitmapLeft - fm_part * bitmapWidth;
                    bmpPos.y = bitmapTop;
                    bitmap.applyPosition(matrix, bmpPos);
                } else if(filter == AnimFilter.slide_fromRight) {
                    float fm_part = 1.0f - part;
                    // Mirror of the left slide. The image starts one width to the right and moves
                    // left to its resting place as part reaches 1.
                    bmpPos.x = bitmapLeft + fm_part * bitmapWidth;
                    bmpPos.y = bitmapTop;
                    bitmap.applyPosition(matrix, bmpPos);
                }

                if(filter == AnimFilter.slide_fromTop) {
                    bmpPos.x = bitmapLeft;
                    // The image starts one full height above its place and falls. For example, at
                    // part 0.75 with height 100, y = top − 25.
                    bmpPos.y = bitmapTop - (1.0f - part) * bitmapHeight;
                    bitmap.applyPosition(matrix, bmpPos);
                }
                canvas.clipPath(path);
                // The only place in this method that returns a non-null value. If the bounds or
                // matrix check above fails, control breaks out of the switch and the method
                // returns null.
                return matrix;
            }
            case barn_inHorizontal:
            case barn_outHorizontal:
            case barn_inVertical:
            case barn_outVertical: {
                RectF rect = bitmap.getTransformedBounds();
                if(rect == null || bitmap.getMatrix() == null) break;
                path.reset();

                float left = rect.left;
                float top = rect.top;
                float right = rect.right;
                float bottom = rect.bottom;
                PointF center = bitmap.getCenter();

                float height = 0.0f;
                float width = 0.0f;

                // The in variants subtract a centered band from the full rectangle with EVEN_ODD,
                // so the hidden band narrows as part rises. The out variants clip to the band
                // alone, so the visible band widens.
                if(filter == AnimFilter.barn_inHorizontal) {
                    height = (bottom / 4.0f) * (1-part);
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);
                    path.addRect(left, center.y - height, right, center.y + height, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.barn_outHorizontal) {
                    height = (bottom / 4.0f) * part;
                    path.addRect(left, center.y - height, right, center.y + height, Path.Direction.CCW);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.barn_inVertical) {
                    width = (right / 4.0f) * (1-part);
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);
                    path.addRect(center.x - width, top, center.x + width, bottom, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.barn_outVertical) {
                    width = (right / 2.0f) * part;
                    path.addRect(center.x - width, top, center.x + width, bottom, Path.Direction.CCW);
                    canvas.clipPath(path);
                }
            } break;
            case wedge: {
                RectF bitRect = bitmap.getTransformedBounds();
                if(bitRect == null || bitmap.getMatrix() == null) break;
                path.reset();

                float left = bitRect.left;
                float top = bitRect.top;
                float right = bitRect.right;
                float bottom = bitRect.bottom;
                float width_w = right - left;
                float height_h = bottom - top;
                float diff = 0.0f;
                PointF center = bitmap.getCenter();

                // Wedge runs in three phases. In the first quarter, two mirrored triangles from
                // the center open along the top edge. For example, width 200 at part 0.125 gives
                // diff = 0.5 × 100 = 50, reaching center.x ± 50.
                if(part < 0.25f) {
                    diff = part * 4.0f;
                    diff *= width_w / 2.0f;
                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, top);
                    path.lineTo(center.x - diff, top);
                    path.lineTo(center.x, center.y);

                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, top);
                    path.lineTo(center.x + diff, top);
                    path.lineTo(center.x, center.y);
                }
                // After the first quarter, both top triangles are drawn fully, out to the top
                // corners, and later phases add to them.
                if(part > 0.25f) {
                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, top);
                    path.lineTo(left, top);
                    path.lineTo(center.x, center.y);

                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, top);
                    path.lineTo(right, top);
                    path.lineTo(center.x, center.y);
                }
                // In the middle half, the triangles run down both side edges. diff is an absolute
                // y; for example, part 0.5 with height 100 and top 0 gives (0.25 × 2 × 100) + 0 =
                // 50. It reaches the bottom at part 0.75.
                if(part > 0.25f && part < 0.75f) {
                    diff = part - 0.25f;
                    diff *= 2.0f * height_h;
                    diff += top;
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, top);
                    path.lineTo(left, diff);
                    path.lineTo(center.x, center.y);

                    path.moveTo(center.x, center.y);
                    path.lineTo(right, top);
                    path.lineTo(right, diff);
                    path.lineTo(center.x, center.y);
                }
                // In the last quarter, both full side triangles stay in the path, and the block
                // below adds the bottom-edge growth.
                if(part > 0.75f) {
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, top);
                    path.lineTo(left, bottom);
                    path.lineTo(center.x, center.y);

                    path.moveTo(center.x, center.y);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(center.x, center.y);
                }
                // Triangles close inward along the bottom from both corners. For example, part
                // 0.875 with width 200 gives 0.125 × 100 × 4 = 50 pixels from each corner.
                if(part > 0.75f) {
                    diff = part - 0.75f;
                    diff *= width_w / 2.0f;
                    diff *= 4.0f;
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, bottom);
                    path.lineTo(left+diff, bottom);
                    path.lineTo(center.x, center.y);

                    path.moveTo(center.x, center.y);
                    path.lineTo(right, bottom);
                    path.lineTo(right-diff, bottom);
                    path.lineTo(center.x, center.y);
                }
                canvas.clipPath(path);
            } break;
            case wheel_1:
            case wheel_2:
            case wheel_3:
            case wheel_4:
            case wheel_8:
                // wheel_1 is one wedge with eight phases of 0.125 progress each. Every phase keeps
                // the completed triangles of the half-edges before it and adds one growing
                // triangle.
                if (filter == AnimFilter.wheel_1) {
                    RectF bounds = bitmap.getTransformedBounds();
                    if (bounds == null) break;
                    if (bitmap.getMatrix() == null) break;

                    path.reset();

                    float left = bounds.left;
                    float top = bounds.top;
                    float right = bounds.right;
                    float bottom = bounds.bottom;
                    float height_h = bottom - top;
                    float width_w = right - left;
                    float wd = (width_w / 2.0f);
                    float ht = (height_h / 2.0f);
                    float diff;
                    PointF center = bitmap.getCenter();
                    // eight steps, each sweeping one half-edge clockwise from the top center
                    if (part < 0.125f) {
                        // Phase one covers the right half of the top edge. For example, part
                        // 0.0625 with wd 100 gives diff = 0.5 × 100 = 50.
                        diff = part * 8.0f;
                        diff *= wd;
                        path.moveTo(center.x, center.y);
                        path.lineTo(center.x, top);
                        path.lineTo(center.x + diff, top);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.125f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(center.x, top);
                        path.lineTo(right, top);
                        path.lineTo(center.x, center.y);
                    }
                    // Here diff becomes an absolute y by adding top; the later side phases instead
                    // add diff to a corner coordinate.
                    if (part > 0.125f && part < 0.250f) {
                        diff = part - 0.125f;
                        diff *= ht * 8.0f;
                        diff += top;
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, top);
                        path.lineTo(right, diff);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.25f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, top);
                        path.lineTo(right, top + ht);
                        path.lineTo(center.x, center.y);
                    }
                    // For example, part 0.3 gives diff = 0.05 × 8 × ht = 0.4 ht below the middle
                    // of the right edge; the triangles from the two earlier phases are already in
                    // the path.
                    if (part > 0.25f && part < 0.375f) {
                        diff = part - 0.250f;
                        diff *= ht * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, top + ht);
                        path.lineTo(right, top + ht + diff);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.375f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, top + ht);
                        path.lineTo(right, top + height_h);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.375f && part < 0.50f) {
                        diff = part - 0.3750f;
                        diff *= wd * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, bottom);
                        path.lineTo(right - diff, bottom);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.50f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(right, bottom);
                        path.lineTo(center.x, bottom);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.50f && part < 0.625f) {
                        diff = part - 0.50f;
                        diff *= wd * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(center.x, bottom);
                        path.lineTo(center.x - diff, bottom);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.625f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(center.x, bottom);
                        path.lineTo(left, bottom);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.625f && part < 0.750f) {
                        diff = part - 0.6250f;
                        diff *= ht * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, bottom);
                        path.lineTo(left, bottom - diff);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.75f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, bottom);
                        path.lineTo(left, bottom - ht);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.75f && part < 0.875f) {
                        diff = part - 0.75f;
                        diff *= ht * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, center.y);
                        path.lineTo(left, center.y - diff);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.875f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, center.y);
                        path.lineTo(left, top);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 0.875f && part < 1.00f) {
                        diff = part - 0.8750f;
                        diff *= wd * 8.0f;
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, top);
                        path.lineTo(left + diff, top);
                        path.lineTo(center.x, center.y);
                    }
                    if (part > 1.0f) {
                        path.moveTo(center.x, center.y);
                        path.lineTo(left, top);
                        path.lineTo(center.x, top);
                        path.lineTo(center.x, center.y);
                    }
                    canvas.clipPath(path);
                    break;
                }
                // clipWheelQuarters draws two opposite wedges, each with four phases of 0.25
                // progress.
                if(filter == AnimFilter.wheel_2) {
                    clipWheelQuarters(canvas, bitmap, part);
                    break;
                }
                if(filter == AnimFilter.wheel_3) {
                    clipWheelQuarters(canvas, bitmap, part);
                    break;
                }
                // clipWheelHalves draws four wedges, each with two phases of 0.5 progress.
                if(filter == AnimFilter.wheel_4) {
                    clipWheelHalves(canvas, bitmap, part);
                    break;
                }
                if(filter == AnimFilter.wheel_8) {
                    RectF bounds = bitmap.getTransformedBounds();
                    if (bounds == null) break;
                    if (bitmap.getMatrix() == null) break;

                    path.reset();

                    float left = bounds.left;
                    float top = bounds.top;
                    float right = bounds.right;
                    float bottom = bounds.bottom;
                    float height_h = bottom - top;
                    float width_w = right - left;
                    float wd = (width_w / 2.0f);
                    PointF center = bitmap.getCenter();
                    float ht = (height_h / 2.0f);
                    // eight wedges, one starting at each half-edge, all growing together
                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, top);
                    // Unlike wheel_1, the eight triangles here grow linearly and together, one
                    // along each half-edge. For example, part 0.5 with wd 100 moves the first edge
                    // point 50 pixels right of center.
                    path.lineTo(center.x + wd * part, top);
                    path.lineTo(center.x, center.y);
                    // 2nd
                    path.moveTo(center.x, center.y);
                    path.lineTo(right, top);
                    path.lineTo(right, top + ht * part);
                    path.lineTo(center.x, center.y);
                    // 3rd
                    path.moveTo(center.x, center.y);
                    path.lineTo(right, top + ht);
                    path.lineTo(right, top + ht + ht * part);
                    path.lineTo(center.x, center.y);
                    // 4th
                    path.moveTo(center.x, center.y);
                    path.lineTo(right, bottom);
                    path.lineTo(right - part * wd, bottom);
                    path.lineTo(center.x, center.y);
                    // 5th
                    path.moveTo(center.x, center.y);
                    path.lineTo(center.x, bottom);
                    path.lineTo(center.x - wd * part, bottom);
                    path.lineTo(center.x, center.y);
                    // 6th
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, bottom);
                    path.lineTo(left, bottom - ht * part);
                    path.lineTo(center.x, center.y);
                    // 7th
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, center.y);
                    path.lineTo(left, center.y - ht * part);
                    path.lineTo(center.x, center.y);
                    // 8th
                    path.moveTo(center.x, center.y);
                    path.lineTo(left, top);
                    path.lineTo(left + wd * part, top);
                    path.lineTo(center.x, center.y);
                    canvas.clipPath(path);
                }
                break;

            case wipe_down:
            case wipe_left:
            case wipe_right:
            case wipe_up: {
                RectF rectBitm = bitmap.getTransformedBounds();
                if(rectBitm == null || bitmap.getMatrix() == null) break;
                path.reset();

                float left = rectBitm.left;
                float top = rectBitm.top;
                float right = rectBitm.right;
                float bottom = rectBitm.bottom;
                float width_w = right - left;
                float height_h = bottom - top;
                if(filter == AnimFilter.wipe_down) {
                    path.addRect(
                            left/*x*/, bottom - part * height_h/*y*/
                            , right/*(x + width)*/, bottom/*(y + height)*/
                            , Path.Direction.CCW);
                } else if (filter == AnimFilter.wipe_left) {
                    // Visible band anchored at the left edge; width 200 at part 0.25 shows left to
                    // left + 50.
                    path.addRect(
                            left/*x*/, top/*y*/
                            , left + width_w * part/*(x + width)*/, bottom/*(y + height)*/
                            , Path.Direction.CCW);
                } else if (filter == AnimFilter.wipe_right) {
                    // Visible band anchored at the right edge and growing leftward by width ×
                    // part.
                    path.addRect(
                            right - width_w * part/*x*/, top/*y*/
                            , right/*(x + width)*/, bottom/*(y + height)*/
                            , Path.Direction.CCW);
                } if (filter == AnimFilter.wipe_up) {
                    path.addRect(
                            left/*x*/, top/*y*/
                            , right/*(x + width)*/, top + height_h * part/*(y + height)*/
                            , Path.Direction.CCW);
                }

                canvas.clipPath(path);
                return null;
            }

            case strips_downLeft:
            case strips_upLeft:
            case strips_downRight:
            case strips_upRight:
                // clipStrips builds twelve rows that extend from one side edge at staggered
                // speeds.
                clipStrips(canvas, bitmap, filter, part);
                break;

            case plus_in:
            case plus_out: {
                RectF rectBounds = bitmap.getTransformedBounds();
                if (rectBounds == null || bitmap.getMatrix() == null) break;

                path.reset();

                float left = rectBounds.left;
                float top = rectBounds.top;
                float right = rectBounds.right;
                float bottom = rectBounds.bottom;
                float height_h = (bottom - top) / 2.0f;
                float width_w = (right - left) / 2.0f;
                float diff;

                // With EVEN_ODD, the full rectangle, a vertical band and two side bars cancel
                // where they overlap, so only four corner blocks of (half width × part) by (half
                // height × part) stay visible. For example, 200×100 at part 0.5 shows four 50×25
                // corners.
                if(filter == AnimFilter.plus_in) {
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);

                    diff = width_w * part;
                    path.addRect(left + diff/*x*/, top/*y*/, (right - diff)/*(x + width)*/, bottom/*(y + height)*/, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);

                    diff = height_h * part;
                    path.addRect(left, top + diff, left + width_w * part, bottom - diff, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);

                    path.addRect(right - width_w * part, top + diff, right, bottom - diff, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                } else if(filter == AnimFilter.plus_out) {
                    // With no outer rectangle, the three rectangles do not overlap, so the clip is
                    // their union: a plus shape. For example, 200×100 at part 0.5 gives a vertical
                    // bar over x 50–150 and side arms over y 25–75.
                    float _part = 1.0f - part;

                    diff = (width_w * _part);
                    path.addRect(left + diff/*x*/, top/*y*/, (right - diff)/*(x + width)*/, bottom/*(y + height)*/, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);

                    diff = height_h * _part;
                    path.addRect(left, top + diff, left + width_w * _part, bottom - diff, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);

                    path.addRect(right - width_w * _part, top + diff, right, bottom - diff, Path.Direction.CCW);
                    path.setFillType(Path.FillType.EVEN_ODD);
                }
                canvas.clipPath(path);
            } break;

            case randombar_horizontal:
            case randombar_vertical:
                // Bars accumulate on the bitmap's own path, so this filter does not touch this
                // renderer's path.
                clipRandomBars(canvas, bitmap, filter, part);
                break;
            case dissolve:
                // Dissolve also keeps its cells on the bitmap and depends on the reset of
                // bitmap.path at the start of applyAnimation.
                clipDissolve(canvas, bitmap, part);
                break;

            case diamond_in:
            case diamond_out:
                // The reset happens before the variant check, so both diamond shapes start from an
                // empty path.
                path.reset();
                if(filter == AnimFilter.diamond_out) {
                    float fm_part = 2.0f * part; float fm_coef = 1.0f;
                    // The scale factor runs from 0 to 2 over the transition. The diamond joins the
                    // midpoints of the scaled rectangle's edges.
                    RectF fm_rect = bitmap.getScaledBounds(fm_coef * fm_part);
                    float width = fm_rect.right - fm_rect.left;
                    float height = fm_rect.bottom - fm_rect.top;
                    PointF mid_top = new PointF(); mid_top.x = fm_rect.left + width / 2.0f; mid_top.y = fm_rect.top;
                    PointF mid_right = new PointF(); mid_right.x = fm_rect.right; mid_right.y = fm_rect.top + height / 2.0f;
                    PointF mid_bottom = new PointF(); mid_bottom.x = fm_rect.left + width / 2.0f; mid_bottom.y = fm_rect.bottom;
                    PointF mid_left = new PointF(); mid_left.x = fm_rect.left; mid_left.y = fm_rect.top + height / 2.0f;
                    path.moveTo(mid_top.x, mid_top.y);
                    path.lineTo(mid_right.x, mid_right.y);
                    path.lineTo(mid_bottom.x, mid_bottom.y);
                    path.lineTo(mid_left.x, mid_left.y);
                    path.lineTo(mid_top.x, mid_top.y);
                    path.setFillType(Path.FillType.EVEN_ODD);
                    canvas.clipPath(path);
                } else if(filter == AnimFilter.diamond_in) {
                    float fm_part = 2.0f * part; float fm_coef = 1.0f;
                    // The outer diamond always uses factor 2, and the inner one uses 2 − 2 × part,
                    // so the inner one shrinks to nothing as part nears 1.
                    RectF fm_rect = bitmap.getScaledBounds(fm_coef + fm_coef);
                    float width = fm_rect.right - fm_rect.left;
                    float height = fm_rect.bottom - fm_rect.top;
                    PointF mid_top = new PointF(); mid_top.x = fm_rect.left + width / 2.0f; mid_top.y = fm_rect.top;
                    PointF mid_right = new PointF(); mid_right.x = fm_rect.right; mid_right.y = fm_rect.top + height / 2.0f;
                    PointF mid_bottom = new PointF(); mid_bottom.x = fm_rect.left + width / 2.0f; mid_bottom.y = fm_rect.bottom;
                    PointF mid_left = new PointF(); mid_left.x = fm_rect.left; mid_left.y = fm_rect.top + height / 2.0f;
                    path.moveTo(mid_top.x, mid_top.y);
                    path.lineTo(mid_right.x, mid_right.y);
                    path.lineTo(mid_bottom.x, mid_bottom.y);
                    path.lineTo(mid_left.x, mid_left.y);
                    path.lineTo(mid_top.x, mid_top.y);

                    RectF fm2_rect = bitmap.getScaledBounds(fm_coef + fm_coef - fm_part);
                    float w2 = fm2_rect.right - fm2_rect.left;
                    float h2 = fm2_rect.bottom - fm2_rect.top;
                    PointF m2_top = new PointF(); m2_top.x = fm2_rect.left + w2 / 2.0f; m2_top.y = fm2_rect.top;
                    PointF m2_right = new PointF(); m2_right.x = fm2_rect.right; m2_right.y = fm2_rect.top + h2 / 2.0f;
                    PointF m2_bottom = new PointF(); m2_bottom.x = fm2_rect.left + w2 / 2.0f; m2_bottom.y = fm2_rect.bottom;
                    PointF m2_left = new PointF(); m2_left.x = fm2_rect.left; m2_left.y = fm2_rect.top + h2 / 2.0f;

                    path.moveTo(m2_top.x, m2_top.y);
                    path.lineTo(m2_right.x, m2_right.y);
                    path.lineTo(m2_bottom.x, m2_bottom.y);
                    path.lineTo(m2_left.x, m2_left.y);
                    path.lineTo(m2_top.x, m2_top.y);

                    // EVEN_ODD leaves the ring between the outer and inner diamonds visible and
                    // hides the inner diamond.
                    path.setFillType(Path.FillType.EVEN_ODD);

                    canvas.clipPath(path);
                }
                break;

            default:
                break;
        }
        return null;
    }

    /**
     * Fills the shared path and clips the canvas. Does nothing when the bitmap has no bounds or no
     * matrix.
     */
    private void clipWheelQuarters(Canvas canvas, AnimationBitmap bitmap, float part) {
        RectF rect = bitmap.getTransformedBounds();
        if (rect == null) return;
        if (bitmap.getMatrix() == null) return;

        path.reset();

        float left = rect.left;
        float top = rect.top;
        float wd, ht;
        float right = rect.right;
        float bottom = rect.bottom;
        float height_h = bottom - top;
        float width_w = right - left;
        float diff = 0.0f;
        wd = (width_w / 2.0f);
        ht = (height_h / 2.0f);
        PointF center = bitmap.getCenter();

        // two opposite wedges, each sweeping four half-edges
        if (part < 0.25f) {
            // The first wedge starts at the top center and sweeps clockwise through the right
            // half. For example, part 0.125 with wd 100 gives diff = 0.5 × 100 = 50.
            diff = part * 4.0f;
            diff *= wd;
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, top);
            path.lineTo(center.x + diff, top);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.25f) {
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, top);
            path.lineTo(right, top);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.25f && part < 0.5f) {
            diff = part - 0.25f;
            diff *= ht * 4.0f;
            diff += top;
            path.moveTo(center.x, center.y);
            path.lineTo(right, top);
            path.lineTo(right, diff);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, top);
            path.lineTo(right, top + ht);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.5f && part < 0.75f) {
            diff = part - 0.5f;
            diff *= ht * 4.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(right, top + ht);
            path.lineTo(right, top + ht + diff);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.75f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, top + ht);
            path.lineTo(right, top + height_h);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.75f && part < 1.0f) {
            diff = part - 0.75f;
            diff *= wd * 4.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(right, bottom);
            path.lineTo(right - diff, bottom);
            path.lineTo(center.x, center.y);
        }
        if (part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, bottom);
            path.lineTo(center.x, bottom);
            path.lineTo(center.x, center.y);
        }
        // The second wedge mirrors the first. It starts at the bottom center and sweeps through
        // the left half on the same four-phase schedule, so both wedges stay opposite each other.
        if (part < 0.25f) {
            diff = part * 4.0f;
            diff *= wd;
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, bottom);
            path.lineTo(center.x - diff, bottom);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.25f) {
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, bottom);
            path.lineTo(left, bottom);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.25f && part < 0.5f) {
            diff = part - 0.250f;
            diff *= ht * 4.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(left, bottom);
            path.lineTo(left, bottom - diff);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, bottom);
            path.lineTo(left, bottom - ht);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.5f && part < 0.75f) {
            diff = part - 0.5f;
            diff *= ht * 4.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(left, center.y);
            path.lineTo(left, center.y - diff);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.75f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, center.y);
            path.lineTo(left, top);
            path.lineTo(center.x, center.y);
        }
        if (part > 0.75f && part < 1.0f) {
            diff = part - 0.75f;
            diff *= wd * 4.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(left, top);
            path.lineTo(left + diff, top);
            path.lineTo(center.x, center.y);
        }
        if (part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, top);
            path.lineTo(center.x, top);
            path.lineTo(center.x, center.y);
        }
        canvas.clipPath(path);
    }

    /**
     * Same inputs and preconditions as clipWheelQuarters. Four wedges start at the top center,
     * right middle, bottom center and left middle, each covering two half-edges.
     */
    private void clipWheelHalves(Canvas canvas, AnimationBitmap bitmap, float part) {
        RectF rect = bitmap.getTransformedBounds();
        if(rect == null) return;
        if(bitmap.getMatrix() == null) return;
        path.reset();

        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        float wd, ht;
        float height_h = bottom - top;
        float width_w = right - left;
        float diff = 0.0f;
        wd = (width_w / 2.0f);
        ht = (height_h / 2.0f);
        PointF center = bitmap.getCenter();

        // four wedges, each sweeping two half-edges
        if(part < 0.5f) {
            diff = part * 2.0f;
            diff *= wd;
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, top);
            path.lineTo(center.x + diff, top);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, top);
            path.lineTo(right, top);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f && part < 1.0f) {
            diff = part - 0.5f;
            diff *= 2.0f * ht;
            path.moveTo(center.x, center.y);
            path.lineTo(right, top);
            path.lineTo(right, top + diff);
            path.lineTo(center.x, center.y);
        }
        if(part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, top);
            path.lineTo(right, top + ht);
            path.lineTo(center.x, center.y);
        }
        // The wedge at the right middle grows downward by part × 2 × ht. For example, part 0.25
        // reaches half of ht below the midpoint.
        if(part < 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, top + ht);
            path.lineTo(right, top + ht + part * 2.0f * ht);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, top + ht);
            path.lineTo(right, top + height_h);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f && part < 1.0f) {
            diff = part - 0.5f;
            diff *= 2.0f * wd;
            path.moveTo(center.x, center.y);
            path.lineTo(right, bottom);
            path.lineTo(right - diff, bottom);
            path.lineTo(center.x, center.y);
        }
        if(part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(right, bottom);
            path.lineTo(center.x, bottom);
            path.lineTo(center.x, center.y);
        }
        if(part < 0.5f) {
            diff = part * 2.0f;
            diff *= wd;
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, bottom);
            path.lineTo(center.x - diff, bottom);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(center.x, bottom);
            path.lineTo(left, bottom);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f && part < 1.0f) {
            diff = part - 0.5f;
            diff *= ht * 2.0f;
            path.moveTo(center.x, center.y);
            path.lineTo(left, bottom);
            path.lineTo(left, bottom - diff);
            path.lineTo(center.x, center.y);
        }
        if(part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, bottom);
            path.lineTo(left, bottom - ht);
            path.lineTo(center.x, center.y);
        }
        if(part < 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, center.y);
            path.lineTo(left, center.y - ht * (part * 2.0f));
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, center.y);
            path.lineTo(left, top);
            path.lineTo(center.x, center.y);
        }
        if(part > 0.5f && part < 1.0f) {
            diff = part - 0.5f;
            diff *= 2.0f * wd;
            path.moveTo(center.x, center.y);
            path.lineTo(left, top);
            path.lineTo(left + diff, top);
            path.lineTo(center.x, center.y);
        }
        if(part > 1.0f) {
            path.moveTo(center.x, center.y);
            path.lineTo(left, top);
            path.lineTo(center.x, top);
            path.lineTo(center.x, center.y);
        }

        canvas.clipPath(path);
    }

    /**
     * Static, so it never touches the renderer's path. It builds onto bitmap.path, which survives
     * between frames until applyAnimation clears it outside the active range.
     */
    private static void clipDissolve(Canvas canvas, AnimationBitmap bitmap, float part) {
        RectF bound = bitmap.getTransformedBounds();
        if(bound == null) return;

        if(bitmap.getMatrix() == null) return;

        float left = bound.left;
        float top = bound.top;
        float right = bound.right;
        float bottom = bound.bottom;

        // size of one dissolve cell in pixels
        int columnCount = 16;
        int dissolvePosX = (int)(right - left) / columnCount;
        if(dissolvePosX <= 0) dissolvePosX = 1;
        int dissolvePosY = (int)(bottom - top) / columnCount;
        if(dissolvePosY <= 0) dissolvePosY = 1;

        // the clip path accumulates cells across frames
        Path path = bitmap.path;
        if (path == null) {
            path = new Path();
            bitmap.path = path;
            // The path and the visited record on the bitmap are reset together, so cells recorded
            // as visited always match cells already in the path.
            bitmap.clearVisited();
        }

        // A new unseeded generator each frame, so the cells picked differ from run to run.
        Random random = new Random();

        // keeps the previous cell if drawing a new one fails
        int actualPos = 0;

        // The loop runs once per whole or partial percent of progress. For example, part 0.5 gives
        // 50 iterations and part 0.123 gives 13 (i < 12.3).
        for (int i = 0; i < 100.0f * part; i++) {
            try {
                // Positions range from 1 to dissolvePosX × dissolvePosY inclusive. The clamps
                // above keep the bound at least 1.
                actualPos = random.nextInt(dissolvePosX * dissolvePosY) + 1;
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // When markVisited returns true the pick is skipped, so a frame can add fewer cells
            // than it has iterations.
            if(bitmap.markVisited(actualPos)) continue;

            // Splits the position into a row and column with dissolvePosX cells per row. For
            // example, with 10 per row, position 23 gives ty 2 and tx 3.
            int ty = actualPos / dissolvePosX;
            int tx = actualPos - ty * dissolvePosX;

            float dx1 = left + (tx * columnCount);
            float dy1 = top + (ty * columnCount);
            float dx2 = dx1 + columnCount;
            float dy2 = dy1 + columnCount;
            path.addRect(dx1, dy1, dx2, dy2, Path.Direction.CCW);
        }
        canvas.clipPath(path);
    }

    /**
     * Static, and it shares bitmap.path with dissolve. Each frame adds part × 100 one-pixel bars
     * at random positions on top of the bars already there.
     */
    private static void clipRandomBars(
        Canvas canvas, AnimationBitmap bitmap, AnimFilter filter, float part) {
        RectF rectT = bitmap.getTransformedBounds();
        if(rectT == null) return;

        if(bitmap.getMatrix() == null) return;

        // the clip path accumulates bars across frames
        Path path = bitmap.path;
        // Unlike clipDissolve, no visited record is reset here; bars can repeat, and the default
        // winding fill merges overlaps.
        if(path == null) {
            path = new Path();
            bitmap.path = path;
        }

        float left = rectT.left;
        float top = rectT.top;
        float right = rectT.right;
        float bottom = rectT.bottom;
        float height_h = bottom - top;
        float width_w = right - left;

        Random rand = new Random();

        if(filter == AnimFilter.randombar_vertical) {
            // Bar count per frame is truncated; for example, part 0.37 adds 37 bars.
            int barCount = (int) (part * 100.0f);

            for( int i = 0; i < barCount; ++i ) {
                float bar_w = 1.0f;
                int result_w = (int) width_w;

                try {
                    // nextInt throws when width_w truncates to 0. The catch prints the trace and
                    // that bar is skipped. Otherwise lx falls between 1 and the width.
                    int lx = rand.nextInt(result_w) + 1;
                    float cx = left + lx;
                    // Each bar is a closed 1-pixel-wide rectangle traced with lines back to its
                    // start, spanning the full height.
                    path.moveTo(cx, top);
                    path.lineTo(cx + bar_w, top);
                    path.lineTo(cx + bar_w, bottom);
                    path.lineTo(cx, bottom);
                    path.lineTo(cx, top);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(filter == AnimFilter.randombar_horizontal) {
            int barCount = (int) (part * 100.0f);

            for( int i = 0; i < barCount; ++i ) {
                int ly;
                float bar_h = 1.0f;
                int result_h = (int) height_h;

                try {
                    ly = rand.nextInt(result_h) + 1;
                    float cy = top + ly;

                    path.moveTo(left, cy);
                    path.lineTo(right, cy);
                    path.lineTo(right, cy + bar_h);
                    path.lineTo(left, cy + bar_h);
                    path.lineTo(left, cy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        canvas.clipPath(path);
    }

    /**
     * Twelve rows, each a rectangle anchored at the right edge (the Left variants) or the left
     * edge (the Right variants) and lengthened by progress at a per-row rate.
     */
    private void clipStrips(
        Canvas canvas, AnimationBitmap bitmap, AnimFilter filter, float part) {
        RectF rect = bitmap.getTransformedBounds();
        if (rect == null) return;

        if(bitmap.getMatrix() == null) return;
        path.reset();

        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        float width = right - left;

        // For example, a height of 120 gives rows of hSize 10.
        int count = 12;
        float hSize = (bottom - top) / count;
        float wSize = width / count;
        if(filter == AnimFilter.strips_downLeft) {
            // _index counts down from 12 to 1, so upper rows lengthen fastest.
            for(int index = 0, _index = count; index < count; ++index, --_index) {
                // For example, with width 120 (wSize 10) and part 0.5, row 0 reaches right − (120
                // + 120) × 0.5 = left, while row 11 reaches right − 65.
                float _left = right - (_index * wSize + width) * part;
                float _top = top + index * hSize;
                float _right = right ;
                float _bottom = _top + hSize;
                path.addRect(_left, _top, _right, _bottom, Path.Direction.CCW);
            }
        } else
        if(filter == AnimFilter.strips_upLeft) {
            // Here the multiplier is the row index itself, so lower rows lengthen fastest; row 0
            // grows at exactly width × part.
            for(int index = 0; index < count; ++index) {
                float _left = right - (wSize * index + width) * part;
                float _top = top + index * hSize;
                float _right = right;
                float _bottom = _top + hSize;
                path.addRect(_left, _top, _right, _bottom, Path.Direction.CCW);
            }
        } else
        if(filter == AnimFilter.strips_downRight) {
            for(int index = 0, _index = count; index < count; ++index, --_index) {
                float _left = left;
                float _top = top + index * hSize;
                // Mirror of strips_downLeft: rows grow rightward from the left edge, with the top
                // row fastest.
                float _right = left + (_index * wSize + width) * part;
                float _bottom = _top + hSize;
                path.addRect(_left, _top, _right, _bottom, Path.Direction.CCW);
            }
        } else
        if(filter == AnimFilter.strips_upRight) {
            for(int index = 0; index < count; ++index) {
                float _left = left;
                float _top = top + index * hSize;
                float _right = left + (wSize * index + width) * part;
                float _bottom = _top + hSize;
                path.addRect(_left, _top, _right, _bottom, Path.Direction.CCW);
            }
        }
        canvas.clipPath(path);
    }
}
