/*
 * Builds anti-aliased Android paints, and fill paints whose shader is a linear or radial gradient.
 * createFillPaint gathers colour stops from the fill's gradient property or from its fore and back
 * colours, resolves each through the shape, scales its alpha by the fill's opacity and sorts the
 * stops with sort. It then lays the gradient over the box from (0, 0) to (width, height),
 * optionally moved by a matrix.
 */
package com.tf.thinkdroid.drawing.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.tf.drawing.FillFormat;
import com.tf.drawing.GradientColorElement;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.RatioBounds;
import com.tf.drawing.gradientmodel.GradientProperty;

import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * Makes the {@link Paint}s the drawing code uses: plain anti-aliased paints, and the paints of
 * gradient fills.
 */
public final class PaintFactory {

    private PaintFactory() {
    }

    /**
     * @return a new anti-aliased paint that also filters bitmaps
     */
    public static Paint createPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Sets the gradient of a fill onto the paint.
     *
     * @param canvas the canvas to be painted (unused by linear and radial gradients)
     * @param shape the shape, whose colours resolve through it
     * @param fill a fill of type 10 (a gradient) or 4 to 7 (a two-colour shade)
     * @param width the width of the area to fill, from x 0
     * @param height the height of the area to fill, from y 0
     * @param matrix a transform of the gradient, or null
     * @param paint the paint to set up, or null for a new one
     * @param outline the outline of the area (unused by linear and radial gradients)
     * @param path the same outline as an Android path (unused by linear and radial gradients)
     * @return the paint, or null when the fill has fewer than one stop
     */
    public static Paint createFillPaint(Canvas canvas, IShape shape, FillFormat fill, float width, float height,
                                        Matrix matrix, Paint paint, GeneralPath outline, Path path) {
        int[] colors;
        float[] positions;
        GradientProperty gp = fill.getGradientProperty();
        double opacity = fill.getDoubleProperty(FillFormat.OPACITY);
        // A gradient property with at least one stop takes precedence over the fore and back
        // colours. All its stops share the OPACITY value, while the two-colour branch gives the
        // back colour BACK_OPACITY.
        if (gp != null && gp.getColorList() != null && !gp.getColorList().isEmpty()) {
            List<GradientColorElement> stops = gp.getColorList();
            // There are at least two slots, because the Android gradient shaders reject fewer than
            // two colours; with one stop, the second slot is filled below.
            colors = new int[Math.max(2, stops.size())];
            positions = new float[colors.length];
            for (int i = 0; i < stops.size(); i++) {
                GradientColorElement e = stops.get(i);
                colors[i] = withOpacity(resolve(e.color, shape), opacity);
                positions[i] = (float) Math.max(0, Math.min(1, e.position));
            }
            // A single stop, say red at 0.3, becomes red at 0.3 and red at 1, which paints solid
            // red.
            if (stops.size() == 1) {
                colors[1] = colors[0];
                positions[1] = 1;
            }
        } else {
            colors = new int[] { withOpacity(resolve(fill.getForeColor(), shape), opacity),
                withOpacity(resolve(fill.getBackColor(), shape), fill.getDoubleProperty(FillFormat.BACK_OPACITY)) };
            positions = new float[] { 0, 1 };
        }
        sort(colors, positions);
        if (paint == null) {
            paint = createPaint();
        }
        Shader shader;
        int type = fill.getIntProperty(FillFormat.FILL_TYPE);
        // The shader is radial when the gradient path is anything but linear, or when the fill
        // type is 5 or 6.
        boolean radial = (gp != null && gp.path != GradientProperty.PATH_LINEAR) || type == 5 || type == 6;
        if (radial) {
            RatioBounds focus = gp != null && gp.fillToRect != null ? gp.fillToRect : new RatioBounds(0.5, 0.5, 0.5, 0.5);
            // The centre is the middle of the fillToRect rectangle, whose sides are fractions
            // inset from each edge. The default insets of 0.5 put it at the box centre, while left
            // 0 with right 1 puts cx at 0.
            float cx = (float) (width * (focus.left + (1 - focus.left - focus.right) / 2));
            float cy = (float) (height * (focus.top + (1 - focus.top - focus.bottom) / 2));
            // The radius reaches the farthest corner, so the whole box is covered: a 100 by 50 box
            // centred at (50, 25) gives about 55.9. The minimum of 1 keeps it positive for an
            // empty box, since RadialGradient rejects a radius that is not positive.
            float dx = Math.max(cx, width - cx);
            float dy = Math.max(cy, height - cy);
            float radius = (float) Math.max(1, Math.sqrt(dx * dx + dy * dy));
            shader = new RadialGradient(cx, cy, radius, colors, positions, Shader.TileMode.CLAMP);
        } else {
            double angle = gp != null ? gp.angle : fill.getIntProperty(FillFormat.GRADIENT_ANGLE);
            double rad = Math.toRadians(angle);
            float cx = width / 2, cy = height / 2;
            // the gradient line spans the box's projection on the direction
            float half = (float) (Math.abs(width * Math.cos(rad)) + Math.abs(height * Math.sin(rad))) / 2;
            float ux = (float) Math.cos(rad), uy = (float) Math.sin(rad);
            // The line runs through the centre. At angle 0 in a 100 by 50 box, half is 50 and the
            // line goes from (0, 25) to (100, 25); at 90, half is 25 and it goes from (50, 0) to
            // (50, 50). CLAMP repeats the end colours beyond the line.
            shader = new LinearGradient(cx - ux * half, cy - uy * half, cx + ux * half, cy + uy * half, colors,
                positions, Shader.TileMode.CLAMP);
        }
        if (matrix != null) {
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * This is an insertion sort that swaps each colour together with its position, so colours stay
     * with their stops; equal positions keep their order.
     */
    private static void sort(int[] colors, float[] positions) {
        for (int i = 1; i < positions.length; i++) {
            for (int j = i; j > 0 && positions[j - 1] > positions[j]; j--) {
                float p = positions[j];
                positions[j] = positions[j - 1];
                positions[j - 1] = p;
                int c = colors[j];
                colors[j] = colors[j - 1];
                colors[j - 1] = c;
            }
        }
    }

    static int resolve(MSOColor color, IShape shape) {
        return color == null ? 0xFF000000 : color.resolve(shape);
    }

    /**
     * @return the colour with its alpha multiplied by the opacity (0 to 1)
     */
    public static int withOpacity(int argb, double opacity) {
        // Example: 0x80FF0000 at opacity 0.5 gets alpha 64, giving 0x40FF0000. The opacity is
        // clamped, so 1.5 leaves the alpha unchanged and a negative value makes it 0.
        int a = (int) Math.round(((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, opacity)));
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
