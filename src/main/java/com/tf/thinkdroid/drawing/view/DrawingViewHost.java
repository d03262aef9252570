/*
 * Draws one drawing-model shape onto an Android Canvas by reading its outline, fill, picture,
 * line, shadow and text settings from the model and replaying them through a few reusable Paints.
 * A draw call first checks visibility, then turns and flips the canvas about the shape's box and
 * moves the origin to the box's corner. It then paints in a fixed stacking order: shadow, fill,
 * picture, the children of a group, the line with its arrow heads, and text. Outlines come from
 * ShapePath as AWT paths sized to an integer rectangle and are converted by PathConverter, and
 * bitmaps come from DrawingImageManager. Groups recurse by building one host per child through
 * createChildView, which subclasses can override along with getText and getTextSize.
 */
package com.tf.thinkdroid.drawing.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tf.drawing.AutoShape;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapePath;
import com.tf.drawing.TextFormat;
import com.tf.drawing.util.PictureUtils;
import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.drawing.util.UnitConverter;
import com.tf.drawing.vml.TextBoxRect;
import com.tf.thinkdroid.drawing.image.DrawingImageManager;
import com.tf.thinkdroid.drawing.util.PathConverter;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Draws one shape onto an Android {@link Canvas}: its outline from its {@link ShapePath}, the
 * fill (solid, pattern, picture, gradient), its picture, the line with its dashes and arrow
 * heads, and its text, turned and flipped as the shape is. Groups draw their children inside.
 * Hosts with a drawing of their own (charts) override {@link #draw(Canvas, Rect, RectF, float)}.
 */
public class DrawingViewHost implements ShapeView {

    /**
     * The model shape is read on every draw, and none of its properties are kept here, so changes
     * to it show on the next draw.
     */
    protected final IShape shape;

    /**
     * The shadow, the fill and the picture all use this paint, and each resets it before use, so
     * no setting carries from one to the next.
     */
    protected final Paint fillPaint = PaintFactory.createPaint();
    /**
     * Draws the outline stroke and then, with its style switched to fill, the arrow heads, so the
     * heads take the line's colour and width.
     */
    protected final Paint linePaint = PaintFactory.createPaint();
    /**
     * Reused by every drawText call, which sets its colour and size afresh each time.
     */
    protected final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public DrawingViewHost(IShape shape) {
        this.shape = shape;
    }

    @Override
    public IShape getShape() {
        return shape;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        // The shape is placed exactly on bounds at zoom 1, so line weights and text sizes are not
        // scaled.
        draw(canvas, bounds, new RectF(bounds), 1f);
    }

    /**
     * Draws the shape, turned and flipped about the centre of drawingBounds.
     *
     * @param bounds the area to draw in (the clip of the caller)
     * @param drawingBounds where the shape lies, in pixels
     * @param zoom the zoom of the drawing, which line weights and text sizes follow
     */
    public void draw(Canvas canvas, Rect bounds, RectF drawingBounds, float zoom) {
        // Returns before touching the canvas, so a hidden shape leaves the caller's matrix and
        // clip as they were, and a hidden group's children are skipped with it.
        if (shape.isHidden() || !shape.getBooleanProperty(IShape.VISIBLE)) {
            return;
        }
        // restoreToCount with this count undoes the turn, the flip and the shift in one step,
        // along with any saves made below it.
        int save = canvas.save();
        // The transform comes before the shift, so the turn and flip pivot on the box's centre in
        // the caller's coordinates. After the shift, (0, 0) is the box's top-left corner and
        // drawShape works in local pixels.
        applyTransform(canvas, drawingBounds);
        canvas.translate(drawingBounds.left, drawingBounds.top);
        drawShape(canvas, drawingBounds.width(), drawingBounds.height(), zoom);
        canvas.restoreToCount(save);
    }

    /**
     * Draws the shape shifted by (shiftX, shiftY), so that its turned box starts at the origin.
     */
    public void drawRotated(Canvas canvas, Rect bounds, RectF drawingBounds, float shiftX, float shiftY, float zoom) {
        int save = canvas.save();
        // The shift is applied outside the shape's own turn, so it moves the turned result as a
        // whole.
        canvas.translate(shiftX, shiftY);
        draw(canvas, bounds, drawingBounds, zoom);
        canvas.restoreToCount(save);
    }

    /**
     * Turns the canvas by the shape's rotation and flips it, about the centre of the rectangle.
     */
    protected void applyTransform(Canvas canvas, RectF r) {
        double rotation = shape.getRotation();
        boolean flipH = shape.isFlipH();
        boolean flipV = shape.isFlipV();
        // Canvas.rotate takes degrees, so the shape's rotation is used as degrees; a rotation of
        // zero skips the call.
        if (rotation != 0) {
            canvas.rotate((float) rotation, r.centerX(), r.centerY());
        }
        // Rotation is set up first, so points are mirrored in the shape's own frame and then
        // turned: a flipped shape at 30 degrees shows as its mirror image turned by 30 degrees.
        if (flipH || flipV) {
            // Scaling by -1 about the centre mirrors the content in place, so the box does not
            // move.
            canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, r.centerX(), r.centerY());
        }
    }

    /**
     * Draws the shape into the rectangle (0, 0, width, height).
     */
    protected void drawShape(Canvas canvas, float width, float height, float zoom) {
        // The path builders take an integer Rectangle, so each side is rounded and held to at
        // least 1. A side of 100.6 becomes 101, and a 0.4 px wide shape still gets a
        // one-pixel-wide outline instead of an empty one.
        Rectangle rect = new Rectangle(0, 0, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
        // This is null for a group, which leaves all three outlines null: a group paints no
        // shadow, fill or line of its own.
        ShapePath shapePath = getShapePath();

        GeneralPath fillOutline = shapePath == null ? null : shapePath.getFillPath(shape, rect);
        GeneralPath strokeOutline = shapePath == null ? null : shapePath.getStrokePath(shape, rect);
        // A shape without a separate stroke path is stroked along its fill outline.
        if (strokeOutline == null) {
            strokeOutline = fillOutline;
        }

        GeneralPath shadowOutline = shapePath == null ? null : shapePath.getShadowPath(shape, rect);
        // The shadow is drawn first so that the fill and the line are painted over it.
        if (shadowOutline != null) {
            drawShadow(canvas, PathConverter.toAndroidPath(shadowOutline), zoom);
        }
        if (fillOutline != null) {
            drawFill(canvas, PathConverter.toAndroidPath(fillOutline), width, height);
        }
        // This call is made even with a null outline, and drawPicture then draws without a clip.
        // The picture lies over the fill and under the children and the line.
        drawPicture(canvas, fillOutline, width, height);
        if (shape instanceof GroupShape) {
            drawChildren(canvas, (GroupShape) shape, width, height, zoom);
        }
        // The line is drawn after the fill, picture and children so it stays on top of them; text
        // goes last of all.
        if (strokeOutline != null) {
            drawLine(canvas, strokeOutline, zoom);
        }
        // The text box is worked out in the shape's unflipped frame, and the block below moves it
        // to match a flip.
        RectF textBounds = getTextBounds(width, height, zoom);
        boolean flipH = shape.isFlipH();
        boolean flipV = shape.isFlipV();
        if (flipH || flipV) {
            // text turns with its shape but is not mirrored: undo the flip, keeping the text's place
            int save = canvas.save();
            canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, width / 2, height / 2);
            // Mirroring the box across the width keeps it where the flipped shape shows it: with
            // width 100, a box from 10 to 40 becomes 60 to 90. The vertical case does the same
            // with the height.
            if (flipH) {
                textBounds.set(width - textBounds.right, textBounds.top, width - textBounds.left, textBounds.bottom);
            }
            if (flipV) {
                textBounds.set(textBounds.left, height - textBounds.bottom, textBounds.right, height - textBounds.top);
            }
            drawText(canvas, textBounds, zoom);
            canvas.restoreToCount(save);
        } else {
            drawText(canvas, textBounds, zoom);
        }
    }

    /**
     * @return the outline of the shape: its own path, a line for a connector, or a rectangle
     */
    protected ShapePath getShapePath() {
        // A group has no outline; what it shows comes from its children.
        if (shape instanceof GroupShape) {
            return null;
        }
        // An AutoShape's own path is used first. Without one, the shape falls through to the
        // connector test and then to the rectangle.
        if (shape instanceof AutoShape) {
            ShapePath path = ((AutoShape) shape).getPath();
            if (path != null) {
                return path;
            }
        }
        // a connector without a path of its own runs corner to corner, as a line
        if (ShapeKeyUtils.isConnectorType(shape.getShapeType())) {
            return ShapePath.LINE_PATH;
        }
        // Every other shape, including an AutoShape without a path, is drawn as its full
        // rectangle.
        return ShapePath.RECTANGLE_PATH;
    }

    /* ---------------------------------------------------------------- shadow */

    /**
     * Draws the outer shadow the shape has (the constant default format is no shadow): the outline
     * offset by the shadow's offsets (EMU), in its colour and opacity, blurred by its blur.
     */
    protected void drawShadow(Canvas canvas, Path path, float zoom) {
        OuterShadowFormat shadow = shape.getOuterShadowFormat();
        // A constant format is skipped as well as a missing or invisible one, so a shape with no
        // shadow settings never draws a default shadow.
        if (shadow == null || shadow.isConstant() || !shadow.getBooleanProperty(OuterShadowFormat.visible)) {
            return;
        }
        // The offsets and the blur are in EMU, so dividing by EMU_PER_PIXEL gives pixels and the
        // zoom scales them. An offset of twice EMU_PER_PIXEL at zoom 1.5 moves the shadow 3
        // pixels.
        float k = zoom / UnitConverter.EMU_PER_PIXEL;
        float dx = shadow.getIntProperty(OuterShadowFormat.offsetX) * k;
        float dy = shadow.getIntProperty(OuterShadowFormat.offsetY) * k;
        Paint paint = fillPaint;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        MSOColor color = shadow.getColor();
        // A shadow without a colour is drawn in opaque mid grey, and then the opacity is applied.
        paint.setColor(PaintFactory.withOpacity(color == null ? 0xFF808080 : resolve(color),
            shadow.getDoubleProperty(OuterShadowFormat.opacity)));
        float blur = (float) shadow.getDoubleProperty(OuterShadowFormat.blurX) * k;
        // A blur of half a pixel or less gets no mask filter, so the shadow is drawn sharp.
        if (blur > 0.5f) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        int save = canvas.save();
        // The offset is applied by moving the canvas, so the outline path itself stays as it is.
        canvas.translate(dx, dy);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(save);
        // This leaves fillPaint without the blur once the shadow is drawn.
        paint.setMaskFilter(null);
    }

    /* ---------------------------------------------------------------- fill */

    protected void drawFill(Canvas canvas, Path path, float width, float height) {
        // A fill of type 12 on a shape inside a group is replaced by the group's fill format,
        // whose own type then picks the branch below. Outside a group, type 12 falls to the solid
        // default.
        FillFormat fill = shape.getFillFormat();
        if (fill != null && fill.getIntProperty(FillFormat.FILL_TYPE) == 12 && shape.getContainer() instanceof GroupShape) {
            fill = ((GroupShape) shape.getContainer()).getFillFormat();
        }
        // A null or unfilled format leaves the shape's inside transparent; drawShape still draws
        // its picture, line and text.
        if (fill == null || !fill.isFilled()) {
            return;
        }
        Paint paint = fillPaint;
        paint.reset();
        // The reset drops any shader, mask filter or colour left over from the shadow or an
        // earlier fill.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Each colour has its own opacity applied here. The pattern branch uses both colours, and
        // every fallback paints with fore.
        int fore = PaintFactory.withOpacity(resolve(fill.getForeColor()), fill.getDoubleProperty(FillFormat.OPACITY));
        int back = PaintFactory.withOpacity(resolve(fill.getBackColor()), fill.getDoubleProperty(FillFormat.BACK_OPACITY));
        int type = fill.getIntProperty(FillFormat.FILL_TYPE);
        // Type 1 tiles a pattern bitmap, 2 tiles a picture, 3 stretches a picture, and 4 to 7 and
        // 10 go to PaintFactory. Any other type, or any branch whose bitmap or paint cannot be
        // had, fills with the fore colour.
        switch (type) {
        case 1: {
            Bitmap pattern = getPattern(fill, fore, back);
            if (pattern != null) {
                paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                paint.setColor(fore);
            }
            break;
        }
        case 2:
        case 3: {
            Bitmap picture = getFillPicture(fill);
            if (picture == null) {
                paint.setColor(fore);
                break;
            }
            if (type == 2) {
                // REPEAT tiles the picture at its own pixel size, starting at the box's top-left
                // corner, since the canvas origin is there.
                paint.setShader(new BitmapShader(picture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                // CLAMP with a scale matrix stretches one copy over the box: a 50 by 20 picture in
                // a 200 by 100 shape is scaled 4 across and 5 down.
                BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix m = new Matrix();
                m.setScale(width / picture.getWidth(), height / picture.getHeight());
                shader.setLocalMatrix(m);
                paint.setShader(shader);
            }
            break;
        }
        case 4:
        case 5:
        case 6:
        case 7:
        case 10:
            // When createFillPaint returns null, the fill falls back to the fore colour.
            if (PaintFactory.createFillPaint(canvas, shape, fill, width, height, null, paint, null, path) == null) {
                paint.setColor(fore);
            }
            break;
        default:
            paint.setColor(fore);
            break;
        }
        canvas.drawPath(path, paint);
        // The shader is dropped after drawing so the shared paint does not hold on to the bitmap
        // or gradient after this call.
        paint.setShader(null);
    }

    private Bitmap getPattern(FillFormat fill, int fore, int back) {
        int pattern = fill.getIntProperty(FillFormat.FILL_PATTERN);
        // A non-negative FILL_PATTERN value picks a pattern that DrawingImageManager builds in the
        // fore and back colours. Otherwise the additional property under the same key is loaded as
        // a bitmap and recoloured with the same two colours. The result is null when neither gives
        // a bitmap.
        if (pattern >= 0) {
            return DrawingImageManager.getPatternBitmap(pattern, shape, fore, back, null);
        }
        Bitmap picture = DrawingImageManager.getBitmap(fill.getAdditionalProperty(FillFormat.FILL_PATTERN), null, null);
        return picture == null ? null
            : DrawingImageManager.createColorPatternBitmap(picture, fore, back, DrawingImageManager.isPatternScale(), null);
    }

    private Bitmap getFillPicture(FillFormat fill) {
        // A picture stored on the format itself is used before the blip looked up by FILL_BLIP_ID,
        // and the fill's crop is passed either way.
        Object picture = fill.getAdditionalProperty(FillFormat.FILL_PATTERN);
        if (picture == null) {
            picture = PictureUtils.getPicture(shape, fill.getIntProperty(FillFormat.FILL_BLIP_ID));
        }
        return DrawingImageManager.getBitmap(picture, fill.getCrop(), null);
    }

    /* ---------------------------------------------------------------- picture */

    /**
     * Draws the shape's picture (BlipFormat), cropped, stretched over the rectangle and clipped to
     * the outline.
     */
    protected void drawPicture(Canvas canvas, GeneralPath outline, float width, float height) {
        BlipFormat blip = shape.getBlipFormat();
        // Only a shape whose blip format defines BLIP_ID has a picture here, and nothing is drawn
        // when its bitmap cannot be loaded.
        if (blip == null || !blip.isDefined(BlipFormat.BLIP_ID)) {
            return;
        }
        Object picture = PictureUtils.getPicture(shape, blip.getIntProperty(BlipFormat.BLIP_ID));
        Bitmap bitmap = DrawingImageManager.getBitmap(picture, PictureUtils.getPictureOptions(shape), null);
        if (bitmap == null) {
            return;
        }
        int save = canvas.save();
        // The clip to the outline is skipped for shape types 75 and 1 and when there is no
        // outline, so in those cases the picture covers the whole box.
        if (outline != null && shape.getShapeType() != 75 && shape.getShapeType() != 1) {
            canvas.clipPath(PathConverter.toAndroidPath(outline));
        }
        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null source rectangle takes the whole bitmap, which is stretched over the box whatever
        // its aspect ratio.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), fillPaint);
        canvas.restoreToCount(save);
    }

    /* ---------------------------------------------------------------- group */

    /**
     * Draws the children of a group, mapping their bounds from the group's coordinate space onto
     * the group's rectangle.
     */
    protected void drawChildren(Canvas canvas, GroupShape group, float width, float height, float zoom) {
        // When the group has a coordinate space, it maps child coordinates onto 0 to width and 0
        // to height. Without one, the group's own bounds give a linear scale.
        com.tf.drawing.CoordinateSpace space = group.getCoordinateSpace();
        Rectangle groupRect = new Rectangle(0, 0, Math.round(width), Math.round(height));
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            IShape child = group.getChildAt(i);
            // A child without bounds has no place in the group and is skipped.
            if (child.getBounds() == null) {
                continue;
            }
            Rectangle r = child.getBounds().getRect(child);
            RectF childRect;
            if (space != null) {
                childRect = new RectF((float) space.transformX(r.x, 0, width), (float) space.transformY(r.y, 0, height),
                    (float) space.transformX(r.x + r.width, 0, width), (float) space.transformY(r.y + r.height, 0, height));
            } else {
                // Example: group bounds at x 1000 and width 2000, drawn 200 wide, give sx 0.1, so
                // a child at x 1500 with width 500 lands from 50 to 100. A group extent of zero
                // scales by 1.
                Rectangle gb = group.getBounds() == null ? groupRect : group.getBounds().getRect(group);
                float sx = gb.width == 0 ? 1 : width / gb.width;
                float sy = gb.height == 0 ? 1 : height / gb.height;
                childRect = new RectF((r.x - gb.x) * sx, (r.y - gb.y) * sy, (r.x + r.width - gb.x) * sx,
                    (r.y + r.height - gb.y) * sy);
            }
            // Each child goes through the full draw path, so its own visibility, turn and flip
            // apply about its own box inside the group's frame.
            createChildView(child).draw(canvas, new Rect(groupRect.x, groupRect.y, groupRect.width, groupRect.height),
                childRect, zoom);
        }
    }

    /**
     * @return the view that draws a child of a group
     */
    protected DrawingViewHost createChildView(IShape child) {
        // Subclasses override this to draw children with their own host type; the base class gives
        // a plain host.
        return new DrawingViewHost(child);
    }

    /* ---------------------------------------------------------------- line */

    protected void drawLine(Canvas canvas, GeneralPath outline, float zoom) {
        LineFormat line = shape.getLineFormat();
        // A missing or unstroked line format draws neither the line nor its arrow heads.
        if (line == null || !line.isStroked()) {
            return;
        }
        Paint paint = linePaint;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // This width is also the unit for dash lengths and the base for arrow head size.
        float width = StrokeUtil.toStrokeWidth(line.getDoubleProperty(LineFormat.WIDTH), zoom);
        paint.setStrokeWidth(width);
        int color = PaintFactory.withOpacity(resolve(line.getColor()), line.getDoubleProperty(LineFormat.OPACITY));
        paint.setColor(color);
        // Join codes: 0 is bevel, 1 is miter, anything else is round. Cap codes: 0 is round, 1 is
        // square, anything else is butt.
        switch (line.getIntProperty(LineFormat.JOIN_STYLE)) {
        case 0: paint.setStrokeJoin(Paint.Join.BEVEL); break;
        case 1: paint.setStrokeJoin(Paint.Join.MITER); break;
        default: paint.setStrokeJoin(Paint.Join.ROUND); break;
        }
        switch (line.getIntProperty(LineFormat.CAP_STYLE)) {
        case 0: paint.setStrokeCap(Paint.Cap.ROUND); break;
        case 1: paint.setStrokeCap(Paint.Cap.SQUARE); break;
        default: paint.setStrokeCap(Paint.Cap.BUTT); break;
        }
        // Android uses the miter limit only when the join is miter.
        paint.setStrokeMiter((float) line.getDoubleProperty(LineFormat.MITER_LIMIT));
        float[] dashes = getDashIntervals(line.getIntProperty(LineFormat.DASH_STYLE), width);
        if (dashes != null) {
            paint.setPathEffect(new DashPathEffect(dashes, 0));
        }
        canvas.drawPath(PathConverter.toAndroidPath(outline), paint);
        // The dash effect is cleared before the arrow heads are drawn, so the heads come out
        // solid.
        paint.setPathEffect(null);

        int startArrow = line.getIntProperty(LineFormat.START_ARROW_TYPE);
        int endArrow = line.getIntProperty(LineFormat.END_ARROW_TYPE);
        // getEnds walks the AWT outline a second time; when the outline has no drawn segment it
        // returns null and no head is drawn.
        if (startArrow != 0 || endArrow != 0) {
            float[] ends = getEnds(outline);
            if (ends != null) {
                paint.setStyle(Paint.Style.FILL);
                if (startArrow != 0) {
                    // The start head tips at the path's first point and points away from the first
                    // point after it. The end head tips at the last point and points away from the
                    // point before it.
                    drawArrow(canvas, paint, startArrow, line.getIntProperty(LineFormat.START_ARROW_WIDTH),
                        line.getIntProperty(LineFormat.START_ARROW_LENGTH), ends[0], ends[1], ends[2], ends[3], width);
                }
                if (endArrow != 0) {
                    drawArrow(canvas, paint, endArrow, line.getIntProperty(LineFormat.END_ARROW_WIDTH),
                        line.getIntProperty(LineFormat.END_ARROW_LENGTH), ends[4], ends[5], ends[6], ends[7], width);
                }
            }
        }
    }

    /**
     * @return the on/off lengths of a dash style (see {@link LineFormat}) for the line width, or
     *         null for a solid line
     */
    static float[] getDashIntervals(int dashStyle, float width) {
        // Each pattern is in units of line width and built fresh on every call, so scaling it in
        // place changes no shared array: style 3 at width 2 gives 6, 2, 2, 2. Any other style, 0
        // included, is a solid line.
        float[] unit;
        switch (dashStyle) {
        case 1: unit = new float[] { 3, 1 }; break;
        case 2: unit = new float[] { 1, 1 }; break;
        case 3: unit = new float[] { 3, 1, 1, 1 }; break;
        case 4: unit = new float[] { 3, 1, 1, 1, 1, 1 }; break;
        case 5: unit = new float[] { 1, 3 }; break;
        case 6: unit = new float[] { 4, 3 }; break;
        case 7: unit = new float[] { 8, 3 }; break;
        case 8: unit = new float[] { 4, 3, 1, 3 }; break;
        case 9: unit = new float[] { 8, 3, 1, 3 }; break;
        case 10: unit = new float[] { 8, 3, 1, 3, 1, 3 }; break;
        default: return null;
        }
        for (int i = 0; i < unit.length; i++) {
            unit[i] *= width;
        }
        return unit;
    }

    /**
     * @return {start x, start y, x and y of a point the line leaves the start towards, end x, end
     *         y, x and y of a point the line comes to the end from}, or null for an empty outline
     */
    static float[] getEnds(GeneralPath outline) {
        // Walks the path once. It keeps the first move point, the first point any drawn segment
        // reaches for, and, for the last segment, its end and the point just before that end.
        PathIterator it = outline.getPathIterator(null);
        float[] c = new float[6];
        float sx = 0, sy = 0, snx = 0, sny = 0;
        float px = 0, py = 0, ex = 0, ey = 0;
        boolean started = false, haveNext = false;
        while (!it.isDone()) {
            int seg = it.currentSegment(c);
            if (seg == PathIterator.SEG_MOVETO) {
                if (!started) {
                    sx = c[0];
                    sy = c[1];
                    started = true;
                }
                // A later move also sets the running end, so the end head belongs to the last
                // subpath.
                ex = c[0];
                ey = c[1];
            } else if (seg != PathIterator.SEG_CLOSE) {
                // n is the index of the segment's end point in c: 0 for a line, 2 for a quad, 4
                // for a cubic.
                int n = seg == PathIterator.SEG_LINETO ? 0 : seg == PathIterator.SEG_QUADTO ? 2 : 4;
                if (!haveNext && started) {
                    // For a curve this is its first control point, so the start head follows the
                    // curve's tangent rather than the chord.
                    snx = c[0];
                    sny = c[1];
                    haveNext = true;
                }
                // For a line, the point before the end is the previous end; for a curve it is the
                // last control point, so the end head follows the curve's tangent there.
                px = n == 0 ? ex : c[n - 2];
                py = n == 0 ? ey : c[n - 1];
                ex = c[n];
                ey = c[n + 1];
            }
            it.next();
        }
        // Example: a line from (0, 0) to (10, 0) returns 0, 0, 10, 0, 10, 0, 0, 0. A path made
        // only of moves returns null. Close segments were skipped above, so a closed outline ends
        // at its last drawn point, not back at its start.
        if (!started || !haveNext) {
            return null;
        }
        return new float[] { sx, sy, snx, sny, ex, ey, px, py };
    }

    /**
     * Draws an arrow head with its tip at (tipX, tipY), pointing away from (fromX, fromY).
     *
     * @param type 1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open
     * @param widthCode 0 narrow, 1 medium, 2 wide
     * @param lengthCode 0 short, 1 medium, 2 long
     */
    static void drawArrow(Canvas canvas, Paint paint, int type, int widthCode, int lengthCode, float tipX, float tipY,
                          float fromX, float fromY, float lineWidth) {
        // When the tip and the from point are the same there is no direction, so nothing is drawn.
        float dx = tipX - fromX, dy = tipY - fromY;
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) {
            return;
        }
        float ux = dx / len, uy = dy / len;     // along the line, towards the tip
        float vx = -uy, vy = ux;                // across
        // Head size follows the line width but is never based on less than 1.5 px, so hairlines
        // still get visible heads.
        float base = Math.max(lineWidth, 1.5f);
        // w is the half-width and l the length. A code of 0 or below gives 2, 1 gives 3 and higher
        // codes give 5 times base, with w then halved: a 2 px line with medium width and length
        // gives w 3 and l 6.
        float w = base * (widthCode <= 0 ? 2 : widthCode == 1 ? 3 : 5) / 2;
        float l = base * (lengthCode <= 0 ? 2 : lengthCode == 1 ? 3 : 5);
        Path head = new Path();
        switch (type) {
        case 3: // diamond, centred on the tip
            head.moveTo(tipX + ux * l / 2, tipY + uy * l / 2);
            head.lineTo(tipX + vx * w, tipY + vy * w);
            head.lineTo(tipX - ux * l / 2, tipY - uy * l / 2);
            head.lineTo(tipX - vx * w, tipY - vy * w);
            head.close();
            break;
        case 4: // oval, centred on the tip
            // The oval's box is l wide and 2w tall, centred on the tip and set along the canvas
            // axes.
            canvas.drawOval(new RectF(tipX - l / 2, tipY - w, tipX + l / 2, tipY + w), paint);
            return;
        case 5: { // open: two strokes
            // Open heads are stroked, so the caller's fill style is saved here and put back
            // afterwards.
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            head.moveTo(tipX - ux * l + vx * w, tipY - uy * l + vy * w);
            head.lineTo(tipX, tipY);
            head.lineTo(tipX - ux * l - vx * w, tipY - uy * l - vy * w);
            canvas.drawPath(head, paint);
            paint.setStyle(style);
            return;
        }
        case 2: // stealth: a notched triangle
            head.moveTo(tipX, tipY);
            head.lineTo(tipX - ux * l + vx * w, tipY - uy * l + vy * w);
            // The notch point sits 0.6 of the length back along the axis, between the tip and the
            // base corners.
            head.lineTo(tipX - ux * l * 0.6f, tipY - uy * l * 0.6f);
            head.lineTo(tipX - ux * l - vx * w, tipY - uy * l - vy * w);
            head.close();
            break;
        default: // triangle
            head.moveTo(tipX, tipY);
            head.lineTo(tipX - ux * l + vx * w, tipY - uy * l + vy * w);
            head.lineTo(tipX - ux * l - vx * w, tipY - uy * l - vy * w);
            head.close();
            break;
        }
        canvas.drawPath(head, paint);
    }

    /* ---------------------------------------------------------------- text */

    /**
     * @return where the text goes: the shape's text box rectangle (or the whole shape) less the
     *         text insets
     */
    protected RectF getTextBounds(float width, float height, float zoom) {
        // The bounds start as the whole box, and the text box rectangle replaces them only when it
        // evaluates to a positive width and height.
        RectF r = new RectF(0, 0, width, height);
        TextBoxRect tbr = shape.getTextboxRect();
        // Only the first text box entry is used, and only for an AutoShape flagged
        // USE_SHAPE_TYPE_TEXT_BOUNDS.
        if (tbr != null && tbr.textBoxBounds != null && tbr.textBoxBounds.length > 0 && shape instanceof AutoShape
            && shape.getBooleanProperty(IShape.USE_SHAPE_TYPE_TEXT_BOUNDS)) {
            TextBoxRect.TextBoxBounds b = tbr.textBoxBounds[0];
            Rectangle hint = new Rectangle(0, 0, Math.round(width), Math.round(height));
            com.tf.drawing.CoordinateSpace space = shape.getCoordinateSpace();
            try {
                float l = (float) space.transformX(b.left.getValue(shape, true, hint), 0, width);
                float t = (float) space.transformY(b.top.getValue(shape, false, hint), 0, height);
                float rr = (float) space.transformX(b.right.getValue(shape, true, hint), 0, width);
                float bb = (float) space.transformY(b.bottom.getValue(shape, false, hint), 0, height);
                if (rr > l && bb > t) {
                    r.set(l, t, rr, bb);
                }
            } catch (RuntimeException e) {
                // a text rectangle that does not evaluate leaves the whole shape
            }
        }
        TextFormat text = shape.getTextFormat();
        if (text != null) {
            // the insets are in twips, 1440 an inch, under the keys as TextFormat's defaults and
            // the VML reader set them: the left under RIGHT_INSET, the top under LEFT_INSET, the
            // right under BOTTOM_INSET, the bottom under TOP_INSET
            float k = 96f / 1440f * zoom;
            // At zoom 1, an inset of 144 twips takes 9.6 px off its side.
            r.left += text.getIntProperty(TextFormat.RIGHT_INSET) * k;
            r.top += text.getIntProperty(TextFormat.LEFT_INSET) * k;
            r.right -= text.getIntProperty(TextFormat.BOTTOM_INSET) * k;
            r.bottom -= text.getIntProperty(TextFormat.TOP_INSET) * k;
        }
        return r;
    }

    /**
     * @return the plain text of the shape; null when it has none. Hosts whose shapes carry text
     *         return it here.
     */
    protected CharSequence getText() {
        // The base host has no text, so drawText returns at once unless a subclass overrides this.
        return null;
    }

    /**
     * @return the size of the text, in points
     */
    protected float getTextSize() {
        // 11 points is the size used when a subclass does not give one.
        return 11f;
    }

    /**
     * Draws {@link #getText()} in the text bounds, wrapped, aligned as the text format says
     * (vertical align 0 top, 1 middle, 2 bottom).
     */
    protected void drawText(Canvas canvas, RectF r, float zoom) {
        CharSequence text = getText();
        // Nothing is drawn for empty text, or for a box with no width, which would leave
        // StaticLayout no room to wrap.
        if (text == null || text.length() == 0 || r.width() <= 0) {
            return;
        }
        // Text is always black here; the format's colour is not read.
        textPaint.setColor(0xFF000000);
        // Points become pixels at 96 per inch, so 11 pt at zoom 1 is about 14.7 px.
        textPaint.setTextSize(getTextSize() * 96f / 72f * zoom);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) Math.ceil(r.width()))
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        float top = r.top;
        TextFormat format = shape.getTextFormat();
        int valign = format == null ? 0 : format.getIntProperty(TextFormat.VERTICAL_ALIGN);
        // extra is negative when the text is taller than the box. Middle alignment then moves the
        // text up by half the overflow, and the clip below cuts both ends; bottom alignment keeps
        // the last lines and cuts the first.
        float extra = r.height() - layout.getHeight();
        if (valign == 1) {
            top += extra / 2;
        } else if (valign == 2) {
            top += extra;
        }
        int save = canvas.save();
        // The clip keeps wrapped lines inside the text box; lines that fall outside it are cut
        // off, not moved.
        canvas.clipRect(r);
        canvas.translate(r.left, top);
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    /* ---------------------------------------------------------------- colours */

    protected int resolve(MSOColor color) {
        // A missing colour becomes opaque black; any other colour is resolved against this shape.
        return color == null ? 0xFF000000 : color.resolve(shape);
    }

    /**
     * @return the document the shape is in, or null
     */
    protected ShapeContainer getContainer() {
        return shape.getContainer();
    }
}
