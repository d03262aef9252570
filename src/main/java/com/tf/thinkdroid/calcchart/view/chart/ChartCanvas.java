/*
 * Android Canvas back end for the chart renderer: it draws paths, fills, gradients and text that
 * the shared renderer logic describes with java.awt shapes. Every shape is converted by toPath
 * into one static Path, so each drawing call uses the path before the next conversion. beginDraw
 * and endDraw pair canvas saves through an int stack. Pattern and gradient fills are drawn into a
 * reduced bitmap and scaled up, except while printing, when they are drawn at full size and their
 * tile shaders are kept in shaderPool until clearShaderPool. Measuring methods set a font on
 * measurePaint and then reset it from basePaint.
 */
package com.tf.thinkdroid.calcchart.view.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.tf.common.imageutil.TFPicture;
import com.tf.common.util.PathUtils;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.LineStyleRenderer;
import com.tf.cvchart.view.abs.TextMeasurer;
import com.tf.cvchart.view.ctrl.text.TextLayoutData;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.util.PictureUtils;
import com.tf.drawing.util.ShapeTransforms;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.spreadsheet.doc.text.FontRun;
import com.tf.thinkdroid.calcchart.util.CellText;
import com.tf.thinkdroid.calcchart.util.IntStack;
import com.tf.thinkdroid.calcchart.view.util.FontText;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;
import com.tf.thinkdroid.calcchart.view.util.TextLayoutBuilder;
import com.tf.thinkdroid.drawing.image.DrawingImageManager;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** This class provides methods that draw charts */
public final class ChartCanvas
    extends AbstractRenderer<Canvas> {

    /** Shaders kept while drawing for print. */
    private static List<Shader> shaderPool;

    /**
     * Six floats hold the largest segment PathIterator returns, a cubic with three points.
     */
    private static float[] matrixBuffer;
    /**
     * Reused by every toPath call, so a returned Path is overwritten by the next conversion, on
     * any instance.
     */
    private static Path pathBuffer;

    /**
     * Canvas save counts pushed by beginDraw and popped by endDraw; capacity starts at 4 and
     * doubles when full.
     */
    private IntStack saveStack = new IntStack(4);
    /**
     * Reused by drawText to remove escape sequences from formula text.
     */
    private CellText cellText = new CellText();
    /** Text size measuring font. */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Rect bounds = new Rect();

    /**
     * A scale ratio for small shader. The width and height of small shader is computed by its width and height and this ratio.
     */
    protected final float smallScale;

    /**
     * A scale ratio for large shader. The width and height of large shader is computed by its width and height and this ratio.
     */
    protected final float largeScale;

    /** Basic paints. */
    Paint fillPaint, measurePaint, basePaint;

    static{
        shaderPool = new LinkedList<Shader>();
        matrixBuffer = new float[6];
        pathBuffer = new Path();
    }

    /**
     * With the ratios 0.1 and 0.15, a 300 by 200 fill is buffered at 30 by 20 or 45 by 30 before
     * it is scaled back up.
     */
    public ChartCanvas(Workbook book, ShapeContainer parent) {
        super(book, parent);
        smallScale = 0.1f;
        largeScale = 0.15f;

        fillPaint = PaintFactory.createPaint();
        measurePaint = PaintFactory.createPaint();
        basePaint = PaintFactory.createPaint();
    }

    /**
     * Drops the shaders that print-time pattern fills added, so they can be released.
     */
    public static void clearShaderPool(){
        shaderPool.clear();
    }

    /** Changes the zoom rate. */
    @Override
    public void setZoom(float zoom) {
        // basePaint is the reference that measurePaint is reset to after each measurement, so its
        // text size follows the zoom.
        super.setZoom(zoom);

        // Reconstruct the font.
        float fontSize = ColumnFormat.toTextSize(FormatTable.DEFAULT_FONT_SIZE, this.zoom);
        basePaint.setTextSize(fontSize);
    }

    /**
     * Each call must be matched by endDraw, which restores the canvas to the count saved here.
     */
    @Override
    public void beginDraw() {
        // Get current save count
        int saveCount = target.save();

        // Push a save count to stack
        IntStack saveStack = this.saveStack;
        // Full stack: size 4 with capacity 4 copies the values into an array of 8 before the push.
        if(saveStack.size >= saveStack.values.length){
            int[] arrays = new int[saveStack.values.length << 1];
            System.arraycopy(saveStack.values, 0, arrays, 0, saveStack.size);
            saveStack.values = arrays;
        }
        saveStack.values[saveStack.size++] = saveCount;
    }

    /**
     * Restores the clip and transform set since the matching beginDraw; does nothing when no save
     * is on the stack.
     */
    @Override
    public void endDraw() {
        // Check empty.
        boolean empty = saveStack.size <= 0;
        if(!empty){
            // Pop a save count
            IntStack saveStack = this.saveStack;
            if(saveStack.size <= 0){
                throw new IllegalStateException("The stack is empty");
            }
            // Restore to the save count
            target.restoreToCount(saveStack.values[--saveStack.size]);
        }
    }

    /**
     * Converts width and height into the right and bottom edges that Canvas.clipRect expects.
     */
    @Override
    public void clipRect(int x, int y, int width, int height) {
        // The clip lasts until endDraw restores the canvas.
        target.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void translate(int x, int y) {
        target.translate(x, y);
    }

    @Override
    public LineStyleRenderer<Canvas, Bitmap> createLineRenderer() {
        return new AndroidLineStyleRenderer(fillContext);
    }

    /**
     * Leaves fillPaint in STROKE style; each fill method here sets FILL again before it draws.
     */
    @Override
    public void strokePath(Shape shape, int lineColor) {
        // Creates a path.
        Path path = toPath(shape);

        // Draw a path.
        fillPaint.setColor(lineColor);
        fillPaint.setStyle(Paint.Style.STROKE);
        target.drawPath(path, fillPaint);
    }

    /**
     * Fills the outline with the fill format of the shape.
     * @param outline
     * @param errorRecord
     */
    @Override
    protected void drawFormatted(Shape outline, ErrorBarRecord errorRecord){
        // Chooses the fill from the shape's fill type: a paint built by PaintFactory, a solid
        // colour, a tiled pattern or picture, or a stretched picture. A shape without a fill
        // format draws nothing.
        IShape shape = errorRecord.shape;

        FillFormat fillFormat = shape.getFillFormat();
        if(fillFormat == null){
            return;
        }

        // Get foreground color
        int fgColor = fillFormat.getForeColor().toColor(shape, (int)(fillFormat.getDoubleProperty(FillFormat.FORE_OPACITY) * 255)).getRGB();
        // Get background color
        int bgColor = fillFormat.getBackColor().toColor(shape, (int)(fillFormat.getDoubleProperty(FillFormat.BACK_OPACITY) * 255)).getRGB();

        Rectangle bounds = outline.getBounds();
        double width = bounds.width, height = bounds.height;
        // Rotation and flip of the shape are taken around the centre of the outline's bounds.
        AffineTransform transform = ShapeTransforms.getTransform(shape, (float)(bounds.x + width / 2.0), (float)(bounds.y + height / 2.0));

        // Whether render prepared image or not.
        boolean renderPreparedImage = com.tf.thinkdroid.print.PrintUtil.isPrinting(target);

        /* Fills the shape path */
        // Gets the fill type
        int fillType = fillFormat.getIntProperty(FillFormat.FILL_TYPE);

        Bitmap bitmap = null;

        // PaintFactory builds the whole fill paint for this type from the shape's bounds. A null
        // result leaves the shape unfilled and gets a fresh fillPaint, because the field was just
        // overwritten by null.
        if(fillType == 10) {
            Path path = toPath(outline);
            GeneralPath gp = PathUtils.createPath(outline);
            Canvas canvas = target;
            fillPaint = PaintFactory.createFillPaint(canvas,
                shape,
                fillFormat,
                (int)((double)bounds.x + bounds.width),
                (int)((double)bounds.y + bounds.height),
                null,
                fillPaint,
                gp,
                path);
            PathUtils.recycle(gp);

            if(fillPaint == null){
                // Recreate fill paint.
                fillPaint = PaintFactory.createPaint();
                return;
            }

            // While printing, the paint is used at full resolution and no reduced buffer is made.
            if(renderPreparedImage){
                canvas.drawPath(path, fillPaint);
                fillPaint.setShader(null);
                return;
            }
            fillPaint.setShader(null);

            // Draw on a smaller buffer and scale it to the real size.
            float w = (float)bounds.width;
            float h = (float)bounds.height;
            Paint paint = fillPaint;
            // For rectangles the fill paint is built at the reduced size; other shapes get it at
            // full size and the buffer canvas is scaled instead. A 300 by 200 shape uses a 30 by
            // 20 buffer.
            boolean isRect = path.isRect(new RectF());
            float smallWidth = w * smallScale;
            float smallHeight = h * smallScale;
            // Math.max keeps each side at least one pixel, because Bitmap.createBitmap rejects
            // zero sizes.
            Bitmap buffer = Bitmap.createBitmap(Math.max(1, (int)smallWidth), Math.max(1, (int)smallHeight), Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(buffer);
            // Moves the path to the buffer's origin; the matrix below moves the result back to
            // bounds.x and bounds.y.
            path.offset(-bounds.x, -bounds.y);
            Paint bufferPaint = new Paint(paint);
            Paint shapePaint;
            if(isRect){
                shapePaint = PaintFactory.createFillPaint(bufferCanvas, shape, fillFormat, smallWidth, smallHeight, null, bufferPaint, gp, path);
            }
            else{
                shapePaint = PaintFactory.createFillPaint(bufferCanvas, shape, fillFormat, w, h, null, bufferPaint, gp, path);
            }
            if(shapePaint != null){
                if(!isRect){
                    bufferCanvas.scale(smallScale, smallScale);
                }
                bufferCanvas.drawPath(path, shapePaint);
                Matrix matrix = new Matrix();
                // The inverse of smallScale, 10, enlarges the buffer back to the shape's size.
                matrix.setScale((1 / smallScale), (1 / smallScale));
                matrix.postTranslate(bounds.x, bounds.y);
                target.drawBitmap(buffer, matrix, paint);
                buffer.recycle();
            }
            return;
        }

        // The shape's rotation and flip are applied to the outline before filling; unlisted types
        // fall back to a solid fill in the foreground colour.
        switch(fillType) {
        case 0:
            fillPath(transform.createTransformedShape(outline), fgColor);
            return;
        case 1: {
            Shape transformed = transform.createTransformedShape(outline);
            // A non-negative pattern index selects a built-in pattern bitmap drawn in the resolved
            // colours. Otherwise the picture stored under the same property is recoloured with the
            // foreground and background colours.
            if(fillFormat.getIntProperty(FillFormat.FILL_PATTERN) >= 0){
                bitmap = DrawingImageManager.getPatternBitmap(fillFormat.getIntProperty(FillFormat.FILL_PATTERN), shape,
                    fillFormat.getForeColor().resolve(shape), fillFormat.getBackColor().resolve(shape), null);
            }
            else{
                Bitmap picture = DrawingImageManager.getBitmap((TFPicture)fillFormat.getAdditionalProperty(FillFormat.FILL_PATTERN),
                    PictureUtils.getPictureOptions(shape), null);
                if(picture != null){
                    bitmap = DrawingImageManager.createColorPatternBitmap(picture, fgColor, bgColor,
                        DrawingImageManager.isPatternScale(), null);
                }
            }
            if(bitmap != null){
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                if(renderPreparedImage){
                    fillWithShader(transformed, shader);
                    // Kept in the pool until clearShaderPool; break leaves the switch, and nothing
                    // follows it.
                    shaderPool.add(shader);
                    break;
                }
                fillShaderSmall(transformed, shader);
                return;
            }
            // No bitmap could be made, so a solid foreground fill is used instead.
            fillPath(transformed, fgColor);
            return;
        }
        case 2: {
            Shape transformed = transform.createTransformedShape(outline);
            Bitmap patternBitmap;
            // Same bitmap source as the case above, but a picture is tiled as it is, without
            // recolouring.
            if(fillFormat.getIntProperty(FillFormat.FILL_PATTERN) >= 0){
                patternBitmap = DrawingImageManager.getPatternBitmap(fillFormat.getIntProperty(FillFormat.FILL_PATTERN), shape,
                    fillFormat.getForeColor().resolve(shape), fillFormat.getBackColor().resolve(shape), null);
            }
            else{
                patternBitmap = DrawingImageManager.getBitmap((TFPicture)fillFormat.getAdditionalProperty(FillFormat.FILL_PATTERN),
                    PictureUtils.getPictureOptions(shape), null);
            }
            if(patternBitmap != null){
                BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                if(renderPreparedImage){
                    fillWithShader(transformed, shader);
                    shaderPool.add(shader);
                    break;
                }
                fillShaderSmall(transformed, shader);
                return;
            }
            fillPath(transformed, fgColor);
            return;
        }
        case 3: {
            Shape transformed = transform.createTransformedShape(outline);
            Bitmap patternBitmap;
            if(fillFormat.getIntProperty(FillFormat.FILL_PATTERN) >= 0){
                patternBitmap = DrawingImageManager.getPatternBitmap(fillFormat.getIntProperty(FillFormat.FILL_PATTERN), shape,
                    fillFormat.getForeColor().resolve(shape), fillFormat.getBackColor().resolve(shape), null);
            }
            else{
                patternBitmap = DrawingImageManager.getBitmap((TFPicture)fillFormat.getAdditionalProperty(FillFormat.FILL_PATTERN),
                    PictureUtils.getPictureOptions(shape), null);
            }
            if(patternBitmap != null){
                // Stretch the picture to the shape bounds.
                Rectangle pictureBounds = transformed.getBounds();
                Bitmap scaled = Bitmap.createScaledBitmap(patternBitmap, pictureBounds.width, pictureBounds.height, true);
                BitmapShader pictureShader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix pictureMatrix = new Matrix();
                pictureMatrix.setTranslate(pictureBounds.x, pictureBounds.y);
                pictureShader.setLocalMatrix(pictureMatrix);
                if(renderPreparedImage){
                    fillWithShader(transformed, pictureShader);
                    break;
                }
                fillShaderSmall(transformed, pictureShader);
                return;
            }
            fillPath(transformed, fgColor);
            return;
        }
        default:
            fillPath(transform.createTransformedShape(outline), fgColor);
            break;
        }
    }

    /** Fills the shape with a linear gradient */
    @Override
    protected void fillLinearGradient(Shape outline, float x0, float y0, int color0, float x1, float y1, int color1) {
        // Printing draws the gradient directly at full size.
        if(com.tf.thinkdroid.print.PrintUtil.isPrinting(target)){
            Shader gradient = new LinearGradient(x0, y0, x1, y1, color0, color1, Shader.TileMode.CLAMP);
            fillWithShader(outline, gradient);
        }else{
            // Create a path.
            Path arcF = toPath(outline);

            boolean isRect = arcF.isRect(new RectF());

            // Create a gradient.
            Shader gradient;
            // Rectangles are drawn into an unscaled buffer canvas by fillShaderLarge, so the
            // gradient points are scaled here: x1 = 400 becomes 60.
            if(isRect){
                // Update the gradient according to the scale ratio.
                gradient = new LinearGradient(x0 * largeScale, y0 * largeScale, x1 * largeScale, y1 * largeScale, color0, color1, Shader.TileMode.CLAMP);
            }
            else{
                gradient = new LinearGradient(x0, y0, x1, y1, color0, color1, Shader.TileMode.CLAMP);
            }
            fillShaderLarge(outline, gradient);
        }
    }

    /**
     * Same printing and buffering split as fillLinearGradient, with a radial gradient.
     */
    @Override
    protected void fillRadialGradient(Shape outline, final float x, final float y, final float r, int color0, int color1) {
        if(com.tf.thinkdroid.print.PrintUtil.isPrinting(target)){
            Shader gradient = new RadialGradient(x, y, r, color0, color1, Shader.TileMode.CLAMP);
            fillWithShader(outline, gradient);
        }else{
            // Create the path.
            Path circleF = toPath(outline);

            boolean isRect = circleF.isRect(new RectF());

            // Create a gradient.
            Shader gradient;
            // Same scaling rule as fillLinearGradient: for rectangles the centre and radius are multiplied by
            // largeScale.
            if(isRect){
                gradient = new RadialGradient(x * largeScale, y * largeScale, r * largeScale, color0, color1, Shader.TileMode.CLAMP);
            }
            else{
                gradient = new RadialGradient(x, y, r, color0, color1, Shader.TileMode.CLAMP);
            }

            fillShaderLarge(outline, gradient);
        }
    }

    /**
     * The shader is removed after drawing so that later solid fills with the shared fillPaint are
     * not affected.
     */
    private void fillWithShader(Shape outline, Shader shader){
        // Creates the path
        Path path = toPath(outline);

        // Fill the path with the shader.
        fillPaint.setShader(shader);
        fillPaint.setStyle(Paint.Style.FILL);
        target.drawPath(path, fillPaint);
        fillPaint.setShader(null);
    }

    /** Fills the path of the shape */
    @Override
    public void fillPath(Shape shape, int color) {
        // Leaves color on fillPaint; every caller sets its own colour first.
        Path path = toPath(shape);

        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        target.drawPath(path, fillPaint);
    }

    /** Fills a shader with smaller size. */
    private void fillShaderSmall(Shape shape, Shader gradient) {
        // Create the path and draw on the buffer canvas.
        Path path = toPath(shape);
        // The buffer is sized from the whole target canvas, not the shape: a 1000 by 800 canvas
        // gives 100 by 80. Shape coordinates are scaled by 0.1 to fit it.
        Bitmap buffer = Bitmap.createBitmap((int)(target.getWidth() * smallScale), (int)(target.getHeight() * smallScale), Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(buffer);
        Paint paint = new Paint(fillPaint);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        bufferCanvas.scale(smallScale, smallScale);
        bufferCanvas.drawPath(path, paint);

        // Scale to the real size.
        Matrix matrix = new Matrix();
        matrix.setScale((1 / smallScale), (1 / smallScale));
        // Drawing with the 1/smallScale matrix maps each buffer pixel back onto a 10 by 10 block
        // of the canvas.
        target.drawBitmap(buffer, matrix, fillPaint);

        // Recycle the buffer image.
        buffer.recycle();
    }

    /** Fills a shader with larger size. */
    private void fillShaderLarge(Shape shape, Shader gradient) {
        // Create the path and draw on the buffer canvas.
        Path path = toPath(shape);
        boolean isRect = path.isRect(new RectF());
        // Same scheme as fillShaderSmall at 0.15: a 1000-pixel-wide canvas gives a 150-pixel
        // buffer, which is enlarged by about 6.67.
        Bitmap buffer = Bitmap.createBitmap((int)(target.getWidth() * largeScale), (int)(target.getHeight() * largeScale), Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(buffer);
        Paint paint = new Paint(fillPaint);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        // Must use the same rectangle test as fillLinearGradient and fillRadialGradient, which pre-scale their
        // gradients only for rectangles.
        if(!isRect){
            bufferCanvas.scale(largeScale, largeScale);
        }
        bufferCanvas.drawPath(path, paint);

        // Scale to the real size.
        Matrix matrix = new Matrix();
        matrix.setScale((1 / largeScale), (1 / largeScale));
        target.drawBitmap(buffer, matrix, fillPaint);

        // Recycle the buffer image.
        buffer.recycle();
    }

    @Override
    public void drawText(TextMeasurer measurer, Rectangle bounds) {
        // Formula text first has its escape sequences removed. Text with font runs is laid out as
        // rich text. Any other text is optionally wrapped by width and then drawn one line at a
        // time.
        TextLayoutData text = measurer.text;
        FontRun[] runs = text.fontRuns;
        String str = text.value;
        ColumnFormat format = measurer.format;
        ColorTable colorTable = measurer.colorTable;
        float zoom = measurer.scale;
        // The colour values come from color and shadowColor as they stand in the measurer.
        int color = measurer.color;
        int shadowColor = measurer.shadowColor;
        short align = measurer.alignment;

        // Gets the bounds
        int x = bounds.x, y = bounds.y;
        int width = bounds.width, height = bounds.height;

        // Formula
        if(text.formulaFlag != 0){
            // setRawChars detaches CellText from any cell, so getText parses only these chars.
            cellText.setRawChars(str.toCharArray());
            str = cellText.getText();
        }

        Canvas g = target;

        // Normal RichText
        ArrayList<TextLayoutBuilder> textLayouts = null;
        if(runs != null){
            // Creates a TextLayoutBuilder for normal rich text.
            TextLayoutBuilder textLayout = new TextLayoutBuilder(basePaint, zoom);

            textLayouts = PaintUtils.buildLayouts(textLayout, measurer.formatTable, format, str, runs, zoom);

            // base format's font and sub font for drawing.
            FontText ft = textLayout.getFontText(0);
            Paint mainFont = ft.paint;
            ColumnFormat fontFormat = ft.cellFont;

            // When buildLayouts returns null, the single builder is drawn as one rich text block.
            if(textLayouts != null){
                // Draws the normal rich text
                mainFont.setColor(color);
                PaintUtils.drawRichTextLines(g, mainFont, textLayouts, fontFormat, colorTable, zoom, 0, 0.0F, align, 1, x, y, width, height, false, false);
            }else{
                mainFont.setColor(color);
                PaintUtils.drawRichText(g, mainFont, textLayout, fontFormat, colorTable, zoom, 0, 0.0F, align, 1, x, y, width, height, false, false, false);
            }
        }
        else { // Plain text or Flowed text
            // Is it a flowed text 자동 줄 바꿈
            if (text.wrapText) {
                char[] cs = str.toCharArray();
                float preWidth = 0;
                // Reallocate the chars.
                if (getStringWidth(indexOfFormat(format), str) > width) {
                    StringBuilder tmp = new StringBuilder();
                    float charWidth;
                    for (int j = 0; j < cs.length; j++) {
                        charWidth = measureChars(indexOfFormat(format), cs, j, 1);
                        // If the width is exceeded, a line break is inserted.

                        preWidth += charWidth;
                        if (width < preWidth) {
                            tmp.append('\n');

                            tmp.append(cs[j]);
                            preWidth = charWidth;
                        } else {
                            tmp.append(cs[j]);
                        }
                    }
                    str = tmp.toString();
                }
            }

            // the text's colour, else its font's
            measurePaint.setColor(color != 0 ? color : 0xFF000000 | colorTable.getColor((byte) format.color));

            // forced line break 포함
            if (str.indexOf('\n') >= 0) {
                String[] ws = str.split("\n");
                PaintUtils.drawLines(g, measurePaint, ws,
                        format, zoom, 0, 0.0F, align, 1,
                        x, y, width, height, false, false);
            } else {
                PaintUtils.drawText(g, measurePaint, str, format, zoom, 0, 0.0F, align, 1, 0,
                        x, y, width, height, false, false, false, false);
            }
            // Resets the font and colour used above to the base paint.
            measurePaint.set(basePaint);
        }
    }

    @Override
    public void strokeShape(Shape shape, int transparence) {
        // Fills the path in black rather than stroking it; transparence is the alpha from 0 to
        // 255, and full alpha is restored afterwards.
        Path path = toPath(shape);
        fillPaint.setColor(0xff000000);
        fillPaint.setAlpha(transparence);
        fillPaint.setStyle(Paint.Style.FILL);
        target.drawPath(path, fillPaint);

        // Restore the alpha value.
        fillPaint.setAlpha(0xff);
    }

    @Override
    public ScaleSource getTextMetrics(int fontIndex) {
        // getFontMetrics() allocates a new FontMetrics, so the result does not change when
        // measurePaint is reset afterwards.
        ColumnFormat format = getFormat(fontIndex);
        PaintUtils.applyFont(measurePaint, format, zoom);
        TextMetrics metrics = new TextMetrics(measurePaint.getFontMetrics());
        measurePaint.set(basePaint);
        return metrics;
    }

    @Override
    public int getStringWidth(int fontIndex, String str) {
        ColumnFormat format = getFormat(fontIndex);
        PaintUtils.applyFont(measurePaint, format, zoom);

        // Plain width, truncated to int and without the indent that measureChars and measureText
        // add.
        int width = (int)measurePaint.measureText(str);

        measurePaint.set(basePaint);
        return width;
    }

    @Override
    public int measureChars(int fontIndex, char[] chars, int start, int count) {
        // Sets a font.
        ColumnFormat format = getFormat(fontIndex);
        PaintUtils.applyFont(measurePaint, format, zoom);

        float indent = PaintUtils.getTextIndent(0, zoom);
        // Measures only the single character at start, plus the indent on both sides.
        int width = (int)(measurePaint.measureText(chars, start, 1) + indent * 2);

        measurePaint.set(basePaint);
        return width;
    }

    @Override
    public int measureText(int fontIndex, String str) {
        // Sets a font.
        ColumnFormat format = getFormat(fontIndex);
        PaintUtils.applyFont(measurePaint, format, zoom);

        // Gets the text width.
        float indent = PaintUtils.getTextIndent(0, zoom);
        // The indent is added on both sides: a 40.6-pixel string with an indent of 2 gives
        // (int)44.6 = 44.
        int width = (int)(measurePaint.measureText(str) + indent * 2);

        measurePaint.set(basePaint);
        return width;
    }

    @Override
    public int measureRoundedTextHeight(String text, int fontIndex, boolean multiRow){
        return super.measureRoundedTextHeight(text, fontIndex, multiRow);
    }

    @Override
    public double measureTextHeight(String text, int fontIndex, boolean isBold, boolean multiRow){
        return super.measureTextHeight(text, fontIndex, isBold, multiRow);
    }

    @Override
    protected float getLineHeight(ColumnFormat fontFormat) {
        // Sets a font.
        measurePaint.setTextSize(ColumnFormat.toTextSize(fontFormat.size, zoom));

        measurePaint.getFontMetrics(fontMetrics);

        // Restore the font.
        measurePaint.set(basePaint);

        // ascent is negative: ascent -10, descent 3 and leading 1 give a line height of 14.
        float height = -fontMetrics.ascent + fontMetrics.descent + fontMetrics.leading;

        return height;
    }

    /**
     * Drawing goes straight to the canvas, so there is nothing to flush.
     */
    @Override
    public void flush() {
        // No operation.
    }

    /**
     * This class wraps a FontMetrics class.<br>
     * It intends to avoid accessing the FontMetrics directly.<br>
     */
    public static final class TextMetrics
        extends ScaleSource {
        /** Text size measuring font. */
        private Paint.FontMetrics metrics;

        /**
         * Creates a <code>TextMetrics</code> from my <code>FontMetrics</code>.
         * 
         * @param metrics
         *            my <code>FontMetrics</code> instance.
         */
        TextMetrics(Paint.FontMetrics metrics) {
            this.metrics = metrics;
        }

        /** Returns the scaling factor of the line and margin length. */
        @Override
        public float getScale() {
            // Negated ascent, the positive height of the font above the baseline.
            return -metrics.ascent;
        }
    }

    /**
     * Converts the shape to Android's Path class.
     * 
     * @param shape
     *            the shape instance which saves the Java's path.
     * @return Android's Path class' instance that is created by the Java's
     *         path.
     */
    public static Path toPath(Shape shape) {
        // A null transform gives the shape's coordinates unchanged. The result is the shared
        // pathBuffer, reset first, so it is valid only until the next toPath call.
        Path path = pathBuffer;
        float[] matrix = matrixBuffer;

        path.reset();

        //Fill the path.
        PathIterator iterator = shape.getPathIterator(null);
        while (!iterator.isDone()) {

            // The codes 0 to 4 are the PathIterator segment types move, line, quad, cubic and
            // close.
            switch (iterator.currentSegment(matrix)) {
            case 0: // move to
                path.moveTo(matrix[0], matrix[1]);
                break;
            case 1: // line to
                path.lineTo(matrix[0], matrix[1]);
                break;
            case 2: // quad to
                path.quadTo(matrix[0], matrix[1], //
                        matrix[2], matrix[3]);
                break;
            case 3: // cubic to
                path.cubicTo(matrix[0], matrix[1], //
                        matrix[2], matrix[3], //
                        matrix[4], matrix[5]);
                break;
            case 4: // close
                path.close();
                break;
            default:
                break;
            }
            iterator.next();
        }

        return path;
    }
}
