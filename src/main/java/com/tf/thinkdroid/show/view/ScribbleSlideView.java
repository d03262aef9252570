/*
 * Overlays a slide with a scribble pad whose strokes become document shapes. A RecognizeView above
 * the slide captures strokes and reports them to onShapeRecognized, which shifts them by the
 * scroll offset and passes them to the inherited add methods. onShapeAdded then files each
 * scribble in the ShapeStore by slide id and builds a matching drawing shape through createShape
 * inside one undo edit group. Pen settings are copied onto the RecognizeView, and posted layout
 * tasks keep that view sized to the scroller's content. Stored scribble paths are rescaled
 * whenever the pad's size changes, starting from the previous size kept in oldWidth and oldHeight.
 */
package com.tf.thinkdroid.show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tf.drawing.AutoShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapePath;
import com.tf.drawing.util.ConnectorRules;
import com.tf.show.doc.ShowDoc;
import com.tf.show.util.ShowUtils2;
import com.tf.thinkdroid.common.view.GestureHandler;
import com.tf.thinkdroid.recognize.Constants;
import com.tf.thinkdroid.recognize.RecognizeView;
import com.tf.thinkdroid.scribblepad.AttachableScribblePad;
import com.tf.thinkdroid.scribblepad.ScribbleShape;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowPreferences;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.undo.ShowUndoSupport;
import com.tf.thinkdroid.show.widget.ShowScrollView;
import com.tf.thinkdroid.show.widget.SlideView;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ScribbleSlideView extends AttachableScribblePad implements RecognizeView.OnShapeRecognizedListener,
        com.tf.thinkdroid.recognize.TouchInterceptor {

    /** 인식 모드시 필요한 윈도우 */
    protected RecognizeView recognizeView;
    /**
     * interceptTouch compares touch points against this layout's bounds. It stays null until
     * setButtonsLinearLayout is called, and while it is null every drawing-mode touch returns
     * false.
     */
    protected LinearLayout buttonsLayout;

    /**
     * The initializer casts the context, so the view must be created with a ShowActivity context.
     * Field initializers run after the super constructor, so getContext already returns it here.
     */
    private ShowActivity activity = (ShowActivity) getContext();

    /** Touches that reach the pad past the recognize view page and zoom the slides, as on the screen. */
    private GestureHandler touchHandler = new GestureHandler(getContext(), activity.getDrawController().getInputHandler());

    /**
     * Supplied by setScribbleDoc. onShapeAdded and onSizeChanged both read it, so it must be set
     * before the first stroke is added or a rescaling size change happens.
     */
    private ShapeStore scribbleDoc;

    /** oldwidth는 인식 입력영역의 이전 너비 */
    private int oldWidth = 0;

    /** oldheight는 인식 입력영역의 이전 높이 */
    private int oldHeight = 0;

    /**
     * Holds each scribble in three ways: shapes keeps insertion order across all slides,
     * shapesBySlide groups scribbles by slide id, and shapeViews maps a scribble to the drawing
     * shape built from it. onShapeAdded fills all three, while onSizeChanged rescales through
     * shapes alone.
     */
    public final class ShapeStore {
        ArrayList<ScribbleShape> shapes = new ArrayList<ScribbleShape>();
        HashMap<ScribbleShape, IShape> shapeViews = new HashMap<ScribbleShape, IShape>();
        private HashMap<Integer, ArrayList<ScribbleShape>> shapesBySlide = new HashMap<Integer, ArrayList<ScribbleShape>>();

        /**
         * Get the list of shapes for a given slide, creating an empty list if there is none yet.
         * @param slideId The id of the slide
         * @return The list of shapes of this slide
         */
        public final ArrayList<ScribbleShape> getShapesForSlide(final int slideId) {
            // Lists are created on first request and then kept. The returned list is therefore the
            // live entry: adding to it changes the store, and repeated calls for one id return the
            // same list.
            ArrayList<ScribbleShape> shapes = shapesBySlide.get(slideId);
            if (shapes == null) {
                shapes = new ArrayList<ScribbleShape>();
                shapesBySlide.put(slideId, shapes);
            }
            return shapes;
        }
    }

    /**
     * Whether the scribble pad is in scribbling mode.
     */
    private boolean scribbling = false;

    private ScribbleShape currentShape = null;

    public ScribbleSlideView(Context context) {
        super(context);
    }

    public ScribbleSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScribbleSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // animation이 수행되고 있을때는 그리기 안함
        SlideView slideView = activity.getCurrentSlideView();
        // With no current slide view, nothing is drawn either.
        if( slideView != null ) {
            Animation slideAni = slideView.getAnimation();
            if (slideAni == null) {
                super.onDraw(canvas);
            }
        }
    }

    @Override
    public void setLineColor(int color) {
        // The pen color and its alpha channel are copied to the RecognizeView, and its paint is
        // refreshed so the live stroke matches. The line width and cap setters below follow the
        // same steps, and all of them need recognizeView to be non-null.
        super.setLineColor(color);
        recognizeView.lineColor = color;
        recognizeView.lineAlpha = Color.alpha(color);
        recognizeView.refreshPaint();
    }

    @Override
    public void setLineWidth(float width) {
        super.setLineWidth(width);
        recognizeView.lineWidth = width;
        recognizeView.refreshPaint();
    }

    @Override
    public void setLineCap(Paint.Cap cap) {
        super.setLineCap(cap);
        recognizeView.lineCap = cap;
        recognizeView.refreshPaint();
    }

    /**
     * Converts a scribble into a drawing shape inside shapeHolder. It writes a text description
     * (view size on the first line, the stroke bounds in document units on the second, then the
     * scribble's own data) and lets ConnectorRules.parseShape build the shape, dividing the stroke
     * width by zoom. All changes run inside one undo edit group. On an IOException the group is
     * neither ended nor committed, and whatever shape was assigned, possibly null, is returned.
     */
    private IShape createShape(ShapeContainer shapeHolder, ScribbleShape boundedShape, float zoom) {
        int shapeType;
        IShape shape = null;
        try {
            ShowUndoSupport undoSupport = ShowActivity.getUndoSupport();
            undoSupport.editGroup.begin();

            shapeType = boundedShape.shapeType;
            StringBuilder shapeInfo = new StringBuilder(1024);
            // Every coordinate written below is multiplied by this factor, taken from the current
            // zoom.
            Float txbxTextFactor = ShowUtils.toDocUnits(1f / zoom);

            // Add the client's scribble view size.
            int currentWidth = this.getWidth();
            int currentHeight = this.getHeight();
            String oldWidthStr = String.valueOf(currentWidth);
            String oldHeightStr = String.valueOf(currentHeight);
            shapeInfo.append(oldWidthStr).append(",").append(oldHeightStr);

            float shapeLeft, shapeRight, shapeTop, shapeBottom;
            final RectF shapeBounds = new RectF();

            final RectF rect = new RectF();
            // rect starts empty, so the first branch takes the path's exact bounds. The other
            // branch forms the union with an existing rectangle and reorders any swapped edges.
            boundedShape.path.computeBounds(shapeBounds, true);
            if (rect.left == 0 && rect.top == 0 && rect.right == 0 && rect.bottom == 0) {
                rect.set(shapeBounds);
            } else {
                shapeLeft = Math.min(rect.left, shapeBounds.left);
                shapeTop = Math.min(rect.top, shapeBounds.top);
                shapeRight = Math.max(rect.right, shapeBounds.right);
                shapeBottom = Math.max(rect.bottom, shapeBounds.bottom);
                if (shapeRight < shapeLeft) {
                    float swap = shapeLeft;
                    shapeLeft = shapeRight;
                    shapeRight = swap;
                }
                if (shapeBottom < shapeTop) {
                    float swap = shapeTop;
                    shapeTop = shapeBottom;
                    shapeBottom = swap;
                }
                rect.set(shapeLeft, shapeTop, shapeRight, shapeBottom);
            }

            // A null or zero factor leaves the rectangle in screen pixels.
            if (txbxTextFactor != null && txbxTextFactor != 0) {
                rect.left *= txbxTextFactor;
                rect.top *= txbxTextFactor;
                rect.right *= txbxTextFactor;
                rect.bottom *= txbxTextFactor;
            }

            String shapeLeftStr = String.valueOf(Math.round(rect.left));
            String shapeTopStr = String.valueOf(Math.round(rect.top));
            String shapeWidthStr = String.valueOf(Math.round(rect.width()));
            String shapeHeightStr = String.valueOf(Math.round(rect.height()));

            shapeInfo.append("\n").append(shapeLeftStr).append(",").append(shapeTopStr).append(",")
                    .append(shapeWidthStr).append(",").append(shapeHeightStr);
            shapeInfo.append("\n");

            boundedShape.writeTo(shapeInfo);

            /* Line format */
            // Whether to create a physical arrow.
            boolean addArrow = boundedShape.hasArrow;

            int lineCap;
            // Maps the pad's cap style to the numeric code that LineFormat takes: ROUND becomes 0,
            // SQUARE becomes 1, and any other cap becomes 2.
            if (lineCapStyle == Paint.Cap.ROUND) {
                lineCap = 0;
            } else if (lineCapStyle == Paint.Cap.SQUARE) {
                lineCap = 1;
            } else {
                lineCap = 2;
            }

            LineFormat lf = new LineFormat();
            lf.setCapStyle(lineCap);

            // Type 20 strokes and any stroke with an arrow are both parsed as type 20. A flipped
            // stroke also gets a horizontal flip, a -180 rotation and a reversed path. An arrow on
            // a type 5 scribble goes on the start of the line, and on any other type it goes on
            // the end.
            if (shapeType == 20 || addArrow) {
                shape = ConnectorRules.parseShape(shapeHolder, shapeInfo.toString(), null, strokeWidth / zoom,
                        20);
                if (boundedShape.flipped) {
                    shape.setFlipH(true);
                    shape.setRotation(-180);
                    ShapePath newPath = ShapePath.REVERSED;
                    ((AutoShape) shape).setPath(newPath);
                }
                if (addArrow) {
                    if (shapeType == 5) {
                        lf.setStartArrowType(1);
                    } else {
                        lf.setEndArrowType(1);
                    }
                }
                shape.remove(IShape.DEFAULT_PROPERTY);
            } else if (shapeType == 3) {
                // onShapeRecognized passes type 3 for both ellipses and circles. Its arc bounds,
                // if present, are scaled to document units and truncated to int, the path is
                // closed, and the scribble's rotation is applied.
                RectF arcRect = boundedShape.arcBounds;
                RectangularBounds arcBounds = null;
                if (arcRect != null) {
                    Rectangle awtRect = new Rectangle();
                    awtRect.x = (int) (arcRect.left * txbxTextFactor);
                    awtRect.y = (int) (arcRect.top * txbxTextFactor);
                    awtRect.width = (int) (arcRect.width() * txbxTextFactor);
                    awtRect.height = (int) (arcRect.height() * txbxTextFactor);
                    arcBounds = new RectangularBounds(awtRect);
                }
                shape = ConnectorRules.parseShape(shapeHolder, shapeInfo.toString(), arcBounds, strokeWidth / zoom, shapeType);
                ((AutoShape) shape).setPath(ShapePath.CLOSED);
                shape.setRotation(boundedShape.rotation);
            } else {
                // Every other type is parsed as it is and then attached to shapeHolder explicitly.
                shape = ConnectorRules.parseShape(shapeHolder, shapeInfo.toString(), null, strokeWidth / zoom, shapeType);
                shape.setContainer(shapeHolder);
            }

            // The cap style and any arrow ends take effect only here, when the format built above
            // is set on the shape.
            shape.setLineFormat(lf);

            undoSupport.editGroup.end();
            undoSupport.editGroup.commit();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return shape;
    }

    @Override
    public final void onShapesChanged() {
        activity.getCurrentSlide();
        // onShapeRecognized calls this after each recognized stroke that leaves at least one drawn
        // shape.
        ShowActivity.notifyEditChanged();
    }

    @Override
    public final void onShapeAdded(ScribbleShape scribbleShape) {
        // The store is keyed by slide id, not by index; the index is looked up from the id below.
        final int slideNum = activity.getDocumentState().getSelectedSlide().slideId;

        IShape shape;
        // The scribble keeps the pen width that was current when it was added.
        scribbleShape.lineWidth = lineWidth;

        // Set the selected slide number.
        ShowDocContext docContext = activity.getDocumentState();
        int slideIndex = ShowUtils2.getSlideIndex(docContext.getEditor().model.showDoc, slideNum);
        // Points the document context at the stroke's slide, changing it only when the index
        // differs.
        if (docContext.currentIndex != slideIndex) {
            docContext.setCurrentIndex(slideIndex);
        }
        // Add this scribble shape to the shape store.
        scribbleDoc.getShapesForSlide(slideNum).add(scribbleShape);
        scribbleDoc.shapes.add(scribbleShape);
        // The pad is redrawn with that slide's full scribble list, which now includes the new
        // stroke.
        if (activity.getDocumentState().getSelectedSlide().slideId == slideNum) {
            setShapes(scribbleDoc.getShapesForSlide(slideNum));
        }
        ShowActivity.notifyEditChanged();

        // Create Show shape via the drawing model
        docContext = activity.getDocumentState();
        ShowDoc showDoc = docContext.getEditor().model.showDoc;
        // The drawing shape is built on the slide found by id in the editor model, using the
        // current page zoom.
        float zoom = activity.getPageManager().getZoom();
        ShapeContainer shapeHolder = showDoc.getSlide(docContext.getEditor().model.indexOfSlide(slideNum));
        shape = createShape(shapeHolder, scribbleShape, zoom);

        // If createShape returns null, the scribble stays in the store but gets no shapeViews
        // entry.
        if (shape != null) {
            // A scribble has no shadow, so remove any shadow from the created shape.
            shape.setOuterShadowFormat(null);
            scribbleDoc.shapeViews.put(scribbleShape, shape);
            activity.getDocumentState().getEditor().fireShapeChanged(shape, 4);
        }
    }

    /** recognize view를 위한 layout */
    private Runnable scrollerLayoutTask = new Runnable() {
        @Override
        public final void run() {
            if (recognizeView != null) {
                ShowScrollView scrollerView = (ShowScrollView) activity
                        .findViewById(R.id.show_ui_screen_scroller);
                FrameLayout targetView = (FrameLayout) scrollerView.getChildAt(0);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recognizeView
                        .getLayoutParams();

                params.width = targetView.getWidth();
                params.height = targetView.getHeight();
                params.leftMargin = targetView.getLeft();
                params.rightMargin = targetView.getRight();
                params.bottomMargin = targetView.getBottom();
                params.topMargin = targetView.getTop();

                recognizeView.layout(targetView.getLeft(), targetView.getTop(),
                        targetView.getRight(), targetView.getBottom());
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posting delays the resize until the current layout pass has finished, when the scroller
        // content has its final bounds.
        getHandler().post(scrollerLayoutTask);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        int oldViewWidth = this.oldWidth;
        int oldViewHeight = this.oldHeight;

        // A width or height of exactly 1 skips rescaling. That size is still recorded below, so
        // the next change scales from it.
        if (width != 1 && height != 1) {
            // Scale the stored shapes from the previous view size to the new view width/height.
            ShapeStore shapeStore = this.scribbleDoc;
            final float newWidth = width;
            final float newHeight = height;
            int idx;
            RectF oldRect = new RectF(0, 0, oldViewWidth, oldViewHeight);
            RectF newRect = new RectF(0, 0, newWidth, newHeight);
            float newLeft = newRect.left - oldRect.left;
            float newTop = newRect.top - oldRect.top;
            // Example: growing from 400x300 to 800x600 gives factors of 2 and 2. Both rectangles
            // start at 0,0, so the translations cancel, and every path point and pen radius is
            // doubled.
            float scaleFactorWidth = newRect.width() / oldRect.width();
            float scaleFactorHeight = newRect.height() / oldRect.height();
            Matrix m = new Matrix();
            m.postTranslate(-oldRect.left, -oldRect.top);
            m.postScale(scaleFactorWidth, scaleFactorHeight);
            m.postTranslate(oldRect.left + newLeft, oldRect.top + newTop);
            // Every stored scribble on every slide is rescaled, not only those on the current
            // slide.
            for (idx = 0; idx < shapeStore.shapes.size(); ++idx) {
                ScribbleShape shape = shapeStore.shapes.get(idx);
                shape.path.transform(m);
                shape.penRadius = m.mapRadius(shape.penRadius);
            }
        }
        // The size is recorded after scaling, so the next size change measures from it.
        this.oldWidth = width;
        this.oldHeight = height;

        // 인식 뷰의 라인에 두께 적용
        if (recognizeView != null) {
            recognizeView.lineWidth = lineWidth;
            recognizeView.refreshPaint();
        }
    }

    /**
     * Sets the previous size of the scribble view.
     * @param width The scribble view's width
     * @param height The scribble view's height
     */
    public void setOldScribbleViewSize(int width, int height) {
        // Replaces the size that the next onSizeChanged call scales stored scribbles from.
        this.oldWidth = width;
        this.oldHeight = height;
    }

    /**
     * Callback method for the recognize view
     * 
     * @param type Recognized Type
     * @param coreRect Recognized Rectangle
     * @param rotation Recognized Rotation
     * @param shapePath Recognized Path
     * @param shapePoint list of line's vertical points
     */
    @Override
    public final void onShapeRecognized(Constants._ShapeType type, RectF coreRect, float rotation, Path shapePath,
            ArrayList<PointF> shapePoint) {
        int i, size;

        // Current scroll position
        ShowScrollView scrollView = (ShowScrollView) activity
                .findViewById(R.id.show_ui_screen_scroller);
        // Recognized input is in the RecognizeView's on-screen coordinates. Adding the scroller's
        // scroll offset places it in the scrolled content; with no scroller, the offset stays 0.
        float dx = 0, dy = 0;
        if (scrollView != null) {
            dx = scrollView.getScrollX();
            dy = scrollView.getScrollY();
        }

        Path scribbleViewPath = recognizeView.path;
        // An unrecognized stroke keeps the raw RecognizeView path, shifted in place, and becomes a
        // freehand shape drawn with the view's stroke paint.
        if (type == Constants._ShapeType.S_UNKNOWN) {
            // Free pen
            Matrix matrix = new Matrix();
            matrix.postTranslate(dx, dy);
            scribbleViewPath.transform(matrix);
            addFreehandShape(scribbleViewPath, recognizeView.strokePaint);
        } else if (type == Constants._ShapeType.S_ELLIPSE) {
            // If ellipse, rotation value must be passed
            Matrix matrix = new Matrix();
            matrix.postTranslate(dx, dy);
            shapePath.transform(matrix);
            // The rectangle is copied before shifting, so the caller's rectangle is left
            // unchanged.
            RectF coreRectCopy = new RectF(coreRect);
            coreRectCopy.left += dx;
            coreRectCopy.right += dx;
            coreRectCopy.top += dy;
            coreRectCopy.bottom += dy;
            addRotatedShape(shapePath, recognizeView.strokePaint, 3, rotation, coreRectCopy);
        } else {
            // Scrolled location
            ArrayList<PointF> arrayList = new ArrayList<PointF>();
            // Other types are rebuilt from shifted copies of the recognized points. Arrows and
            // lines become lines, with or without an arrow end; circles and rectangles become
            // bounded shapes of types 3 and 1; triangles become a closed polygon; anything else
            // becomes a polyline.
            for (i = 0; i < shapePoint.size(); i++) {
                PointF pt = shapePoint.get(i);
                arrayList.add(new PointF(pt.x + dx, pt.y + dy));
            }
            if (type == Constants._ShapeType.S_ARROW) {
                addLine(arrayList, true);
            } else if (type == Constants._ShapeType.S_LINE) {
                addLine(arrayList, false);
            } else if (type == Constants._ShapeType.S_CIRCLE) {
                addBoundedShape(arrayList, 3);
            } else if (type == Constants._ShapeType.S_RECTANGLE) {
                addBoundedShape(arrayList, 1);
            } else if (type == Constants._ShapeType.S_TRIANGLE) {
                addPolygon(arrayList, true);
            } else {
                addPolyline(arrayList);
            }
        }
        size = drawnShapes.size();
        // Edits are reported and the pad redrawn only when the pad holds at least one drawn shape.
        if (size > 0) {
            drawnShapes.get(size - 1);
            onShapesChanged();
            invalidate();
        }

        // Clear the recognized path
        scribbleViewPath.reset();
        recognizeView.invalidate();
    }

    @Override
    public final boolean interceptTouch(MotionEvent event) {
        // In drawing mode, the RecognizeView paint is refreshed and the result is true only for
        // touches inside buttonsLayout's bounds, edges included. Example: with the layout spanning
        // 0..200 by 0..80, a touch at (100,40) gives true and one at (100,90) gives false. Outside
        // drawing mode, every touch gives true.
        if (drawingMode == true) {
            recognizeView.refreshPaint();

            return buttonsLayout != null &&
                   buttonsLayout.getLeft() <= event.getX()
                       && event.getX() <= buttonsLayout.getRight()
                       && buttonsLayout.getTop() <= event.getY()
                       && event.getY() <= buttonsLayout.getBottom();
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouchEvent(event);
    }

    /**
     * 자동 인식 유무 설정
     * 
     * @param detect 자동 인식 유무
     */
    public void setToggleDetectMode(boolean detect) {
        // The preference is written and then read back. recognizeEnabled and the RecognizeView
        // change only when the stored value differs from the current flag.
        ShowPreferences.setAutoDetect(getContext(), detect);
        boolean isChecked = ShowPreferences.isAutoDetect(getContext());

        if (isChecked != recognizeEnabled) {
            recognizeEnabled = isChecked;
            recognizeView.setDisableRecognize(!isChecked);
        }
    }

    @Override
    public void setDrawingMode(boolean drawingMode) {
        super.setDrawingMode(drawingMode);
        if (recognizeView != null) {
            // Entering drawing mode shows the RecognizeView, and leaving it hides the view with
            // GONE. On entering, the same sizing steps as scrollerLayoutTask are posted to the
            // activity's handler, so they run after pending work.
            recognizeView.setVisibility((drawingMode) ? View.VISIBLE : View.GONE);

            if (drawingMode) {
                activity.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        if (recognizeView != null) {
                            ShowScrollView showScrollView = (ShowScrollView) activity.
                                    findViewById(R.id.show_ui_screen_scroller);
                            FrameLayout targetView = (FrameLayout) showScrollView.getChildAt(0);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recognizeView
                                    .getLayoutParams();

                            params.width = targetView.getWidth();
                            params.height = targetView.getHeight();
                            params.leftMargin = targetView.getLeft();
                            params.rightMargin = targetView.getRight();
                            params.bottomMargin = targetView.getBottom();
                            params.topMargin = targetView.getTop();

                            recognizeView.layout(targetView.getLeft(), targetView.getTop(),
                                    targetView.getRight(), targetView.getBottom());
                        }
                    }
                });
            }
        }
    }

    public void setScribbleDoc(ShapeStore scribbleDoc) {
        this.scribbleDoc = scribbleDoc;
    }

    public void setButtonsLinearLayout(LinearLayout buttonsLayout) {
        this.buttonsLayout = buttonsLayout;
    }
}
