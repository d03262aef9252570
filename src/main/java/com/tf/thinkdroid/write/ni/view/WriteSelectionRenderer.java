/*
 * Paints selection highlights, IME composing underlines and math-object outlines over a document,
 * querying all geometry from the WriteInterface for one document on every call. draw picks what to
 * paint from the numeric selection type. It returns true when it treated the selection as painted,
 * and false when a caret is present or the type is not handled. Fills use a translucent paint,
 * while outlines and composing lines use a 2px stroke in the write_caret color.
 */
package com.tf.thinkdroid.write.ni.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tf.common.util.UnitConverter;
import com.tf.ni.Bounds;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;

import java.util.ArrayList;

public class WriteSelectionRenderer {
    private Paint selectionPaint;
    private Paint caretP;
    private WriteDocument document;
    private WriteInterface writeInterface;
    private Bounds mathBounds;
    private RectF mathRect;
    private WriteView view;

    /**
     * view must not be null, because its context supplies the caret color.
     */
    public WriteSelectionRenderer(WriteDocument document, WriteInterface ni, WriteView view) {
        this.document = document;
        this.writeInterface = ni;
        this.selectionPaint = new Paint();
        this.selectionPaint.setColor(0x5C0E77D9);
        this.selectionPaint.setStyle(Paint.Style.FILL);
        this.caretP = new Paint();
        this.caretP.setStyle(Paint.Style.STROKE);
        this.caretP.setAntiAlias(false);
        this.caretP.setStrokeWidth(2);
        this.caretP.setColor(view.getContext().getResources().getColor(R.color.write_caret));
        this.mathBounds = new Bounds();
        this.mathRect = new RectF();
        this.view = view;
    }

    /**
     * Types 1, 2, 3 and 5 return true even when view mode is off and nothing is drawn for shapes.
     * For type 6, the math outline is drawn before the caret check, so it shows even when the
     * method returns false. Any other type returns false.
     */
    public boolean draw(Canvas canvas) {
        int selType = writeInterface.getSelectionType(document.getDocId());
        boolean result = false;
        switch (selType) {
            case 1:
                if(view != null && view instanceof WriteView && view.isViewMode()){
                    drawShapeSelection(canvas);
                }
                result = true;
                break;
            case 2:
            case 3:
            case 5:
                drawTableSelection(canvas);
                if(view != null && view instanceof WriteView && view.isViewMode()){
                    drawShapeSelection(canvas);
                }
                result = true;
                break;
            case 6:
                if (writeInterface.isInMathContainer(document.getDocId())) {
                    drawMathBounds(canvas);
                }
                if (writeInterface.hasCaret(document.getDocId())) {
                    result = false;
                } else {
                    if (writeInterface.isComposingText(document.getDocType(), document
                            .getDocId())) {
                        drawTextComposingLine(canvas);
                    } else {
                        drawTextSelection(canvas);
                        drawShapeSelection(canvas);
                    }
                    result = true;
                }
                break;
        }
        return result;
    }

    private void drawMathBounds(Canvas canvas) {
        if (writeInterface.getMathBounds(document.getDocId(), mathBounds)) {
            // The corner radius is 60 units passed through UnitConverter.toPixel and multiplied by
            // the zoom, so at zoom 2 the corners are twice as round as at zoom 1.
            float rad = UnitConverter.toPixel(60.0f) * writeInterface.getZoom(document);
            mathRect.set(mathBounds.left, mathBounds.top, mathBounds.right, mathBounds.bottom);
            canvas.drawRoundRect(mathRect, rad, rad, caretP);
        }
    }

    private void drawTextComposingLine(Canvas canvas) {
        int docId = document.getDocId();
        ArrayList<Bounds> boundsList = writeInterface.getVisibleTextComposingLine(docId);
        if (boundsList == null) {
            return;
        }

        int seltype = writeInterface.getSelectionType(docId);
        ShapeInfo shapeInfo = writeInterface.getActiveShapeInfo(docId);
        // Inside a text box, lines are drawn in order until the first one that starts left of the
        // box, ends past its right edge, or starts below its bottom. For example, with a box at x
        // = 100 and w = 200, a line starting at 90 stops the loop, and every later line is skipped
        // too.
        if (shapeInfo != null && shapeInfo.mHasTextbox && seltype == 6) {
            // composition area in shape
            for (int i = 0; i < boundsList.size(); i++) {
                Bounds bounds = boundsList.get(i);
                if (shapeInfo.mX > bounds.left || shapeInfo.mX + shapeInfo.mW < bounds.right || shapeInfo.mY + shapeInfo.mH < bounds.top) {
                    // out of range
                    break;
                }
                canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, caretP);
            }
            return;
        }

        for (int i = 0; i < boundsList.size(); i++) {
            Bounds b = boundsList.get(i);
            canvas.drawLine(b.left, b.top, b.right, b.bottom, caretP);
        }
    }

    private void drawTextSelection(Canvas canvas) {
        ArrayList<Bounds> boundsList = writeInterface.getVisibleTextSelectionAreas(document.getDocId());
        if (boundsList == null) {
            return;
        }

        for (int i = 0; i < boundsList.size(); i++) {
            Bounds b = boundsList.get(i);
            canvas.drawRect(b.left, b.top, b.right, b.bottom, selectionPaint);
        }
    }

    /**
     * In view mode, only the active shape's own rectangle is filled, or nothing if there is no
     * active shape. Otherwise every visible selection area the interface reports is filled.
     */
    private void drawShapeSelection(Canvas canvas) {
        if(view.isViewMode()){
            ShapeInfo shapeInfo = writeInterface.getActiveShapeInfo(document.getDocId());
            if(shapeInfo != null){
                canvas.drawRect(shapeInfo.mX, shapeInfo.mY, shapeInfo.mX + shapeInfo.mW, shapeInfo.mY + shapeInfo.mH, selectionPaint);
            }
            return;
        }
        ArrayList<Bounds> boundsList = writeInterface.getVisibleShapeSelectionAreas(document.getDocId());
        if (boundsList == null) {
            return;
        }

        for (int i = 0; i < boundsList.size(); i++) {
            Bounds b = boundsList.get(i);
            canvas.drawRect(b.left, b.top, b.right, b.bottom, selectionPaint);
        }
    }

    /**
     * A null list means there is nothing to draw; each visible cell area is filled separately.
     */
    private void drawTableSelection(Canvas canvas) {
        ArrayList<Bounds> boundsList = writeInterface.getVisibleTableSelectionAreas(document.getDocId());
        if (boundsList == null) {
            return;
        }

        for (int i = 0; i < boundsList.size(); i++) {
            Bounds b = boundsList.get(i);
            canvas.drawRect(b.left, b.top, b.right, b.bottom, selectionPaint);
        }
    }
}
