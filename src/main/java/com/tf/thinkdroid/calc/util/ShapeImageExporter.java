/*
 * Renders the first shape of the viewer's shape selection into a bitmap and saves it as a PNG in
 * the app cache's "image" folder, returning the file or null. The pixel size comes from the
 * shape's cell anchor mapped through the sheet layout. Charts are drawn by ChartRenderer; other
 * shapes go through a ShapeView with room added for glow, reflection and rotation. The bitmap is
 * recycled before returning, whether or not the save worked. setAllShapesSelected switches
 * selection for every shape in a drawing, and getRotatedBounds gives the box that exportShapeImage
 * sizes rotated shapes with.
 */
package com.tf.thinkdroid.calc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.HostObject;
import com.tf.cvcalc.doc.UnrenderedHostObject;
import com.tf.cvchart.doc.ChartContext;
import com.tf.drawing.GlowFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.ReflectionFormat;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.util.DrawingUnits;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.ShapeViewFactory;
import com.tf.thinkdroid.calc.view.SheetLayout;
import com.tf.thinkdroid.calcchart.view.chart.ChartRenderer;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.drawing.view.DrawingViewHost;
import com.tf.thinkdroid.drawing.view.RotatableShapeView;
import com.tf.thinkdroid.drawing.view.ShapeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Export shape image
 */
public final class ShapeImageExporter {
    /**
     * Select or unselect all shapes
     * @param select select or unselect
     */
    static public void setAllShapesSelected(DrawingObject drawing, boolean select) {
        // A null drawing is ignored. Shapes already in the wanted state are not touched again.
        if (drawing == null) {
            return;
        }
        final int LEN = drawing.getShapeCount();

        if (select) {
            for (int i = 0; i < LEN; i++) {
                IShape shape = drawing.getShape(i);
                if (!shape.isSelected()) {
                    shape.setSelected(true);
                }
            }
        } else {
            // deselection iterates over a copy of the shape list
            ArrayList<IShape> container = new ArrayList<IShape>(drawing.getShapeCount());
            for (int i = 0; i < LEN; i++) {
                container.add(drawing.getShape(i));
            }

            for (IShape shape : container) {
                if (shape.isSelected()) {
                    shape.setSelected(false);
                }
            }
        }
    }

    /**
     * Export shape image
     * @return Exported file if success, null if failed.
     */
    public static File exportShapeImage(CalcViewerActivity activity, boolean isTabletMode) {

        // The shape range must hold at least one shape; only the first one is exported.
        IShape clonedShape = activity.getShapeRange().getShape(0);
        ShapeModel model = (ShapeModel) clonedShape.getBounds();
        Sheet sheet = activity.getBook().getActiveSheet();
        Bitmap bitmap = null;

        Rect cropRect = new Rect();
        final CellAnchor area = model.anchor;

         // get top-left
        final int ROW_START = area.firstRow;
        final int COL_START = area.firstCol;
        final int ROW_END = area.lastRow;
        final int COL_END = area.lastCol;

        SheetLayout layout = activity.getSheetBookView().viewport.layout;

        // Anchor offsets are fractions of the cell: 1/1024 of the column width and 1/256 of the
        // row height. A column starting at x 200, 64 pixels wide, with offset 512 gives left = 200
        // + 32 = 232.
        int start = layout.getColumnX(0, COL_START); 
        cropRect.left = start + (layout.getColumnWidth(COL_START, false) * area.firstColOffset >> 10);
        start = layout.getRowY(0, ROW_START); 
        cropRect.top = start + (layout.getRowHeight(ROW_START, false) * area.firstRowOffset >> 8);

        // get bottom-right
        start = layout.getColumnX(0, COL_END);
        cropRect.right = start + (layout.getColumnWidth(COL_END, false) * area.lastColOffset >> 10);
        start = layout.getRowY(0, ROW_END);
        cropRect.bottom = start + (layout.getRowHeight(ROW_END, false) * area.lastRowOffset >> 8);

        // sanity check
        if (cropRect.right != cropRect.left && cropRect.bottom != cropRect.top) {
            // The rectangle becomes a size at origin 0, so right and bottom now hold the width and
            // height. A zero width or height skips drawing and the method returns null.
            cropRect.right -= cropRect.left;
            cropRect.bottom -= cropRect.top;
            cropRect.left = 0; cropRect.top = 0;

            if (clonedShape instanceof CVHostControlShape) {
                CVHostControlShape hostControl = (CVHostControlShape) clonedShape;
                HostObject chartModel = hostControl.getHostObject();

                // Host objects that are unrendered or are not charts leave the bitmap null, so
                // nothing is saved.
                if (chartModel != null && !(chartModel instanceof UnrenderedHostObject)) {
                    if (chartModel instanceof ChartContext) {
                        ChartContext chartContext = ((ChartContext)chartModel);
                        Picture image = new Picture();

                        ChartRenderer chartRenderer = new ChartRenderer(chartContext, sheet, sheet);
                        chartRenderer.prepare();

                        int width = cropRect.right - cropRect.left;
                        int height = cropRect.bottom - cropRect.top;

                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        chartRenderer.draw(image.beginRecording(width, height), 0, 0, width, height);
                        image.endRecording();

                        final Canvas canvas = new Canvas(bitmap);
                        // The chart is drawn a second time straight onto the bitmap canvas, and
                        // this bitmap is what gets written to the file.
                        chartRenderer.draw(canvas, 0, 0, width, height);
                    }
                }
            } else {
                int width = cropRect.right;
                int height = cropRect.bottom;
                float shiftx = 0, shifty = 0;

                final ReflectionFormat reflectionFormat = clonedShape.getReflectionFormat();
                final GlowFormat glowFormat = clonedShape.getGlowFormat();

                // Glow pushes the origin up and left by the radius and widens both sides by twice
                // the radius. The radius is converted from EMU to pixels.
                if (glowFormat != null && glowFormat.getBooleanProperty(GlowFormat.enabledKey)) {
                    final long radius = glowFormat.getLongProperty(GlowFormat.radiusKey);
                    final float radiusPixels = DrawingUnits.toPixels(DrawingUnits.fromEmu(radius));
                    
                    shiftx -= radiusPixels;
                    shifty -= radiusPixels;

                    width += radiusPixels * 2;
                    height += radiusPixels * 2;
                }

                if (reflectionFormat != null && reflectionFormat.getBooleanProperty(ReflectionFormat.firstBooleanKey)) {
                    final long lvalue =
                            reflectionFormat.getLongProperty(ReflectionFormat.secondLongKey);
                    final float distance = DrawingUnits.toPixels(DrawingUnits.fromEmu(lvalue));

                    // A reflection doubles the height and adds the gap between the shape and its
                    // mirror image.
                    height *= 2;
                    height += (int) distance;
                }

                final int maxSize = 720;

                // Width is capped at 720 pixels, keeping the aspect ratio, after the glow and
                // reflection growth. For example, 1440 by 300 becomes 720 by 150.
                if (width > maxSize) {
                    height = height * maxSize / width;
                    width = maxSize;
                }

                ShapeViewFactory shapeView = new ShapeViewFactory(null);
                ShapeView view = shapeView.createView(clonedShape);
                Rect innerBounds = new Rect((int) shiftx, (int) shifty, width, height);

                double rotation = clonedShape.getRotation(); 
                // A rotated shape gets a bitmap sized to its rotated bounding box, shifted so the
                // box's top-left lands at 0,0. A 100 by 50 shape turned 90 degrees about its
                // centre spans x 25 to 75 and y -25 to 75, giving shifts of -25 and 25 and a 50 by
                // 100 bitmap.
                if (rotation != 0) {
                    float[] bounds = getRotatedBounds(innerBounds, rotation);
                    shiftx = -bounds[0];
                    shifty = -bounds[1];

                    int rotatedwidth = (int) (bounds[2] + shiftx);
                    int rotatedheight = (int) (bounds[3] + shifty);

                    bitmap = Bitmap.createBitmap(rotatedwidth, rotatedheight, Bitmap.Config.ARGB_8888); 

                    Canvas canvas = new Canvas(bitmap);

                    if (view instanceof DrawingViewHost) {
                        ((DrawingViewHost) view).drawRotated(canvas, innerBounds, new RectF(innerBounds), shiftx, shifty, 1);
                    } else if (view instanceof RotatableShapeView) {
                      ((RotatableShapeView) view).drawRotated(canvas, innerBounds, new RectF(innerBounds), shiftx, shifty, 1);
                    } else {
                      // Views of other types draw nothing here, so the bitmap stays transparent
                      // and is still written.
                      TFLog.debug(TFLog.Category.SHOW, "No Supporting rendering rotated shape(chart, table)");
                    }
                } else {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
                    view.draw(new Canvas(bitmap), innerBounds);
                }
            }
        }

        if (bitmap == null) {
            return null;
        }

        File imgFile = null;

        OutputStream outputStream = null;

        try {
            // The millisecond timestamp makes a new file name on each export. The folder and file
            // are created only when the file is not there yet.
            long timeStamp = System.currentTimeMillis();
            String cached_pic_path = StoragePaths2.getCachePath(activity);
            String dirPath = "image" + File.separator;
            String fullPath = cached_pic_path + dirPath;
            String fileName = "calc_share_png_" + timeStamp + ".png"; //$NON-NLS-1$
            imgFile = new File(fullPath + fileName);
            if (!imgFile.exists()) {
                StoragePaths2.ensureDirectory(fullPath);
                imgFile.createNewFile();  //build new file.
            }

            outputStream = new FileOutputStream(imgFile);
            // For PNG the quality argument has no effect, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) { 
            return null;
        } catch (IOException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return imgFile;
    }

    /**
     * Rotates the four corners of a box of inner's width and height, placed at the origin, about
     * the box centre by angle degrees. Returns the rotated bounds as {minX, minY, maxX, maxY}.
     */
    private static float[] getRotatedBounds(Rect inner, double angle) {

        float[] verts = new float[8];
        float[] unrotated = new float[] {
                0, 0, inner.width(), 0, inner.width(), inner.height(), 0, inner.height()
        };
        

        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate((float) angle, inner.width() * .5f,
                inner.height() * .5f);
                
        rotationMatrix.mapPoints(verts, unrotated);

        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        for (int i = 0; i < verts.length; i += 2) {
            if (verts[i] < minX) {
                minX = verts[i];
            }
            if (verts[i] > maxX) {
                maxX = verts[i];
            }
            if (verts[i + 1] < minY) {
                minY = verts[i + 1];
            }
            if (verts[i + 1] > maxY) {
                maxY = verts[i + 1];
            }
        }

        return new float[] {
                minX, minY, maxX, maxY
        };
    }
}
