/*
 * Draws the selection frame for the shape tracked on a slide and handles the slide's touch
 * gestures. Taps and long presses select shapes and may start a text selection inside a shape, a
 * group child or a table cell. Flings, scale gestures and double taps go to the viewer activity's
 * draw controller. Most state lives in the inherited MultiTracker fields (trackedObject,
 * trackBounds, rotation, mode) and in the activity's ShowViewState, which this class reads and
 * updates. Every selection passes through selectShape, which drops the request until the document
 * accessor reports the current slide ready.
 */
package com.tf.thinkdroid.show.tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.util.ConnectorRules;
import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;
import com.tf.show.doc.table.CellInfo;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.util.PlaceholderUtil;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.SelectionHighlight;
import com.tf.thinkdroid.common.widget.track.MultiTracker;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShapeBoundsHelper;
import com.tf.thinkdroid.show.ShowActionModeCallback;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.ShowViewState;
import com.tf.thinkdroid.show.ShowViewerActivity;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.graphics.TableHitTester;
import com.tf.thinkdroid.show.widget.MultiTrackerView;
import com.tf.thinkdroid.show.widget.ShowScrollView;
import com.tf.thinkdroid.show.widget.SlideView;
import com.tf.thinkdroid.show.widget.adapter.SlideTrackAdapter;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.Point2D;
import java.util.HashMap;

/**
 * The object which displays the selected shape.
 */
public final class SlideTracker extends MultiTracker implements MultiTrackerView.TouchFilter {

    // the activity which track the shape.
    protected Context context;
    // the slide view whose shapes are tracked.
    protected SlideView slideView;
    /**
     * Created on first use by getActionModeCallback and then reused for every action mode this
     * tracker starts.
     */
    protected ActionMode.Callback actionModeCallback = null;

    /**
     * The constructor.
     * 
     * @param context the viewer activity
     * @param adapter the adapter which supplies the tracked shapes
     */
    public SlideTracker(Context context, SlideTrackAdapter adapter, int trackingMode, SlideView slideView) {
        // The context must be a ShowViewerActivity, because the selection, drawing and gesture
        // methods below cast it without a check.
        super(context, adapter, trackingMode);
        this.context = context;
        this.slideView = slideView;
    }

    /**
     * Selects the given shape.
     */
    @Override
    public final void select(Object obj) {
        // Goes through selectShape, so the request is dropped while the current slide is not
        // ready; a null argument is cast and passed on unchanged.
        selectShape((IShape) obj);
    }

    /**
     * refresh. if object is null, invalidates the whole tracker.
     * 
     * @param object the shape whose rectangle region will be refreshed.
     */
    @Override
    public final void refresh(Object object) {
        IShape shape = (IShape) object;
        if (shape != null) {
            super.refresh(shape);
        } else {
            invalidateSelf();
        }
    }

    /**
     * Draw a rectangle.
     */
    @Override
    public final void draw(Canvas c) {
        IShape trackedObj = (IShape) this.trackedObject;
        if (trackedObj != null) {
            float sr = this.selectionRadius;
            RectF r = this.trackBounds;
            float left = r.left;
            float top = r.top;
            float right = r.right;
            float bottom = r.bottom;

            // Expand the rectangle to the minimum size if it is too small.
            float tmpX = (right - left) - 2 * sr;
            // When the width is less than twice the selection radius, tmpX is negative and half of
            // it is pushed out on each side, so the frame becomes exactly 2*sr wide around the
            // same center; for example, width 4 with sr 6 gives tmpX -8, left moves 4 to the left
            // and right moves 4 to the right, for a width of 12.
            if (tmpX < 0) {
                float halfX = 0.5f * tmpX;
                left += halfX;
                right -= halfX;
            }
            // Same widening for the height, keeping the vertical center in place.
            float tmpY = (bottom - top) - 2 * sr;
            if (tmpY < 0) {
                float halfY = 0.5f * tmpY;
                top += halfY;
                bottom -= halfY;
            }

            float width = right - left;
            float height = bottom - top;
            float centerX = left + 0.5f * width;
            float centerY = top + 0.5f * height;

            // Rotates about the center of the widened frame so the frame follows the shape's
            // angle; the restore below undoes this, so later drawing on the same canvas is not
            // rotated.
            c.save();
            c.rotate(this.rotation, centerX, centerY);

            ShowViewState shs = ((ShowViewerActivity) this.context).getShowState();

            // The text-selection style is used while text is selected or being edited; otherwise
            // the object-selection frame is drawn.
            if (shs.hasTextSelection() || shs.textEditing) {
                SelectionHighlight.drawTextSelection(c, (int) left, (int) top, (int) right, (int) bottom);
            } else {
                SelectionHighlight.drawObjectSelection(c, (int) left, (int) top, (int) right, (int) bottom);
            }

            c.restore();
        }
    }

    /**
     * Selects a shape on SlideTracker. Does nothing when the current slide is
     * not ready.
     * 
     * @param shape the shape object
     */
    public final void selectShape(IShape shape) {
        // The accessor and the current slide index are read from the activity on every call; when
        // the accessor is null or the slide is not ready, the earlier selection is left unchanged.
        ShowViewerActivity viewerActivity = (ShowViewerActivity) this.context;
        DocumentAccessor da = viewerActivity.getDocumentState().getSession().accessor;
        int state = viewerActivity.getDocumentState().currentIndex;

        if (da != null && da.isSlideReady(state)) {
            super.select(shape);
        }
    }

    @Override
    public final boolean onSlideTouch(MotionEvent e) {
        // In mode 0, slide touches are declined by returning false; any other mode hands them to
        // MultiTracker.
        if (this.mode == 0) {
            return false;
        }
        return super.onSlideTouch(e);
    }

    @Override
    public final boolean onTouchEvent2(MotionEvent e) {
        // Reports every event as consumed without acting on it.
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Lets the enclosing scroll view intercept touches again so that a press on the slide does
        // not lock out scrolling; the view may be absent, so it is looked up and null-checked.
        ShowScrollView scroller = (ShowScrollView) ((ShowViewerActivity) this.context)
                .findViewById(R.id.show_ui_screen_scroller);
        if (scroller != null) {
            scroller.requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        ((ShowViewerActivity) this.context).fullScreener.toggle();
        // Full screen is toggled first, and the base class still receives the tap.
        return super.onSingleTapConfirmed(e);
    }

    // Delegates to the viewer's draw controller.
    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // The draw controller's result is returned as this listener's result.
        return ((ShowViewerActivity) this.context).getDrawController().onDoubleTap(e);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp
     * (android.view.MotionEvent)
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // A tap selects only when the mode is 0 and the show state is in selection mode; selectAt
        // picks the shape under the finger, and the mode is set back to 0.
        if (getMode() == 0 && ((ShowViewerActivity) context).getShowState().isSelectionMode()) {
            selectAt(e.getX(), e.getY());
            setMode(0);

            // An empty hit closes the context menu. A hit hides copy/share and drops any text
            // selection, because the tap made an object selection.
            if (this.trackedObject == null) {
                ((ShowViewerActivity) context).closeContextMenu();
            } else {
                ((ShowViewerActivity) context).setCopyShareVisible(false);
                ((ShowViewerActivity) context).getShowState().clearTextSelection();
            }
        }
        // The base class gets the tap whether or not a selection was attempted.
        return super.onSingleTapUp(e);
    }

    // Delegates to the viewer's draw controller.
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return ((ShowViewerActivity) this.context).getDrawController().onScaleBegin(scaleGestureDetector);
    }

    // Delegates to the viewer's draw controller once the span really changes.
    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Span changes of 1 pixel or less are ignored and return false. Larger changes reset the
        // mode to 0 before zooming; for example, a span of 200 to 200.8 is ignored, while 200 to
        // 203 is passed on.
        if (Math.abs(scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan()) > 1.0f) {
            setMode(0);
            return ((ShowViewerActivity) this.context).getDrawController().onScale(scaleGestureDetector);
        }
        return false;
    }

    // Delegates to the viewer's draw controller.
    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        ((ShowViewerActivity) this.context).getDrawController().onScaleEnd(scaleGestureDetector);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling reaches the draw controller only in mode 0, but it is reported as handled in
        // every mode.
        if (this.mode == 0) {
            ((ShowViewerActivity) this.context).getDrawController().onFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Like onDown, this re-enables interception by the scroll view so that a drag can still
        // scroll the slide area.
        ShowScrollView scroller = (ShowScrollView) ((ShowViewerActivity) this.context)
                .findViewById(R.id.show_ui_screen_scroller);
        if (scroller != null) {
            scroller.requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /** 
     * Returns the Show Viewer Activity.  
     * @return ShowViewerActivity instance.
     */
    protected final ShowViewerActivity getViewerActivity() {
        // Unchecked cast; it relies on the tracker being created with a ShowViewerActivity.
        return (ShowViewerActivity) context;
    }

    /**
     * Selects the shape under the finger, tries to place a text caret inside it, then opens or
     * updates the contextual action mode. Nothing happens, including the base-class call, while
     * text is being edited, while input is blocked, or on the low-end, pre-Lollipop case below.
     */
    @Override
    public final void onLongPress(MotionEvent e) {
        ShowViewState shs = ((ShowViewerActivity) context).getShowState();

        if (shs.textEditing || shs.isInputBlocked()) {
            return;
        }

        if (FileTypes.isLowEndDevice(getViewerActivity()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // In selection mode, selectAt chooses the shape. Otherwise the adapter's hit test is used,
        // and only a hit switches the state into selection mode; a miss keeps whatever was tracked
        // before.
        if (shs.isSelectionMode()) {
            selectAt(e.getX(), e.getY());
            setMode(0);
        } else {
            IShape shapeToSelect = (IShape) adapter.hitTest(e.getX(), e.getY());
            if(shapeToSelect != null) {
                shs.setSelectionMode(true);
                selectShape(shapeToSelect);    
                setMode(0);
            }
        }

        // This may still be null, or differ from the hit shape, when nothing was hit or
        // selectShape refused because the slide was not ready.
        final IShape shape = (IShape) trackedObject;

        if (shape != null) {

            // When text selection is disabled, the caret logic is skipped, but the action-mode
            // handling further down still runs.
            if (!shs.isTextSelectionDisabled()) {

                // The placeholder check is made on the outer shape, and it also blocks text
                // selection on the children of a group.
                boolean isPlaceholder = PlaceholderUtil.isPlaceholder(shape);
                final RectF shapeRect = new RectF();

                Point2D tapLocation = new Point2D.Float((int) e.getX(), (int) e.getY());
                Point2D transformedLocation = new Point2D.Float();

                // shapeRect is filled at the slide's zoom and is then reused as scratch space for
                // every child and ancestor examined below.
                ShapeBoundsHelper.fillBounds(context, shape, shapeRect, slideView.zoom, 10, 10);

                if (shape instanceof GroupShape) {
                    // The group's children are flattened into one list, and the loop walks it from
                    // the last index, so a later child wins over an earlier one at the same point.
                    DrawingObject shapes = ConnectorRules.flatten(((GroupShape) shape).getChildren(), true);

                    int shapesCount = shapes.size();

                    IShape targetShape = null;
                    if (shapesCount > 0) {
                        HashMap<Long, RectF> shapeGroupRectMap = getViewerActivity().shapeBounds;
                        // Traverse the shape from the front side.
                        for (int i = shapesCount - 1; i >= 0; i--) {
                            IShape shapeToTraverse = shapes.getShapeAt(i);
                            ShapeBoundsHelper.fillBounds(context, shapeToTraverse, shapeRect, slideView.zoom, 10,
                                    10);

                            // The child's unrotated bounds in view pixels; the tap is rotated into
                            // this frame rather than rotating the rectangle.
                            Rectangle2D bounds = new Rectangle2D.Float(shapeRect.left, 
                                shapeRect.top, shapeRect.right - shapeRect.left, shapeRect.bottom - shapeRect.top);

                            // Apply the rotation to the mouse position to hit test for the rotated shape.
                            AffineTransform rotation = AffineTransform.getRotateInstance(Math.toRadians(-shapeToTraverse
                                    .getRotation()), bounds.getCenterX(), bounds.getCenterY());

                            // Climbs every enclosing group and concatenates a reverse rotation
                            // about each ancestor's center, so the tap is mapped into the child's
                            // own unrotated frame. For example, an unrotated child in a group
                            // rotated 90 degrees has the tap turned by -90 degrees around the
                            // group's center before the bounds test.
                            IShape parentShapeToTraverse = shapeToTraverse;
                            while (parentShapeToTraverse.getContainer() instanceof GroupShape) {
                                parentShapeToTraverse = (IShape) parentShapeToTraverse.getContainer();
                                ShapeBoundsHelper.fillBounds(context, parentShapeToTraverse, shapeRect, slideView.zoom,
                                        10, 10);

                                Rectangle2D parentBounds = new Rectangle2D.Float(shapeRect.left, 
                                    shapeRect.top, shapeRect.right - shapeRect.left, shapeRect.bottom - shapeRect.top);
                                // Apply the rotation to the mouse position for every group shape of
                                // the mouse-pressed shape.
                                AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math
                                        .toRadians(-parentShapeToTraverse.getRotation()), 
                                        parentBounds.getCenterX(), parentBounds.getCenterY());
                                rotation.concatenate(rotationTransform);
                            }
                            rotation.transform(tapLocation, transformedLocation);

                            // This is the direct test against the child's own bounds.
                            if (bounds.contains(transformedLocation.getX(), transformedLocation.getY())) {
                                // If the point is on the shape, regard that the shape is located there.
                                targetShape = shapeToTraverse;
                                break;
                            }

                            // Second chance for children whose id has a rectangle recorded in the
                            // activity's shapeBounds map. The loop above left ancestor bounds in
                            // shapeRect, so the child's bounds are filled again, and the test is
                            // repeated on bounds after ShowUtils.computeVisibleRect is given the
                            // child rectangle and the recorded group rectangle.
                            if (shapeGroupRectMap.containsKey(shapeToTraverse.getShapeID())) {
                                ShapeBoundsHelper.fillBounds(context, shapeToTraverse, shapeRect, slideView.zoom, 10, 10);
                                RectF groupRect = shapeGroupRectMap.get(shapeToTraverse.getShapeID());

                                // Test the point against the rectangle recorded for the shape's group.
                                ShowUtils.computeVisibleRect(slideView, shapeRect, groupRect, bounds);

                                if (bounds.contains(transformedLocation.getX(), transformedLocation.getY())) {
                                    // If the point is on the shape, regard that the shape is located there.
                                    targetShape = shapeToTraverse;
                                    break;
                                }
                            }
                        }
                    }

                    // A caret is started only in a child that is text-editable, is neither a table
                    // nor a CV host control, and whose outer shape is not a placeholder.
                    if (targetShape != null) {
                        if (ShapeKeyUtils.isTextEditable(targetShape)) {
                            if (!(targetShape instanceof ShowTableShape)) {
                                if (!isPlaceholder) {
                                    // CV host control shapes are not edited as text here.
                                    if(!(targetShape instanceof CVHostControlShape)){
                                        DefaultStyledDocument document = DocumentUtil.getDocument(targetShape);

                                        // With selectTextOnLongPress, the caret point is the
                                        // rotated tap truncated and moved one pixel up and to the
                                        // left; for example, (120.7, 80.2) becomes (119, 79).
                                        // Otherwise the raw touch coordinates are used. Both calls
                                        // pass the group and the child.
                                        if (shs.selectTextOnLongPress) {
                                            Point dummy = new Point();
                                            dummy.x = (int) transformedLocation.getX() - 1;
                                            dummy.y = (int) transformedLocation.getY() - 1;
                                            shs.startTextSelection(document, dummy, shape, targetShape);
                                        } else {
                                            Point dummy = new Point();
                                            dummy.x = (int) e.getX();
                                            dummy.y = (int) e.getY();
                                            shs.startTextSelection(document, dummy, shape, targetShape);
                                        }
                                    }
                                    
                                }
                            }
                        }
                    }                   
                } else  {
                    // CV host control shapes are not edited as text here.
                    if(!(shape instanceof CVHostControlShape)){
                        if (ShapeKeyUtils.isTextEditable(shape) && !(shape instanceof ShowTableShape)
                                && !isPlaceholder) {
                            // A rotated shape has the tap turned back by its angle about the
                            // bounds center, and tapLocation then refers to the turned point. For
                            // example, a tap at (100, 50) on a shape rotated 90 degrees and
                            // centered at (100, 100) maps to (50, 100).
                            if (shape.getRotation() != 0.0) {
                                Rectangle2D bounds = new Rectangle2D.Float(shapeRect.left, 
                                    shapeRect.top, shapeRect.right - shapeRect.left, shapeRect.bottom - shapeRect.top);

                                AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math
                                        .toRadians(-shape.getRotation()), bounds.getCenterX(), bounds.getCenterY());
                                        rotationTransform.transform(tapLocation, transformedLocation);
                                tapLocation = transformedLocation;
                            }

                            // The unrotated tap is truncated to whole pixels before it becomes the
                            // caret point.
                            Point dummy = new Point();
                            dummy.x = (int) tapLocation.getX();
                            dummy.y = (int) tapLocation.getY();
                            shs.startTextSelection(DocumentUtil.getDocument(shape), null, dummy);
                        } else if (shape instanceof ShowTableShape) {
                            // The cell is found from the raw touch point with a TableHitTester set
                            // up for this table and given the slide's zoom.
                            ShowTableShape tableShape = (ShowTableShape) shape;

                            float eventX = e.getX();
                            float eventY = e.getY();

                            // Finds the cell under the touch point.
                            TableHitTester start = new TableHitTester();
                            start.init((ShowActivity) getViewerActivity(), tableShape);

                            CellInfo cellInfo = start.getCellInfo(tableShape, slideView.zoom, eventX, eventY);
                            if (cellInfo != null && cellInfo.selectedCell != null) {
                                DefaultStyledDocument document = cellInfo.selectedCell.getTextBody().doc;

                                // Empty cells start no text selection.
                                if (document.getLength() != 0) {

                                    // Links the cell's document to its table shape before the
                                    // selection starts.
                                    document.setShapeObject(tableShape);

                                    ShowClientTextbox clientTextBox = null;
                                    if (tableShape != null) {
                                        clientTextBox = (ShowClientTextbox) tableShape.getClientTextbox();
                                    }
                                    DefaultStyledDocument ptextDoc = null;
                                    if (clientTextBox != null) {
                                        ptextDoc = clientTextBox.textDoc;
                                    }

                                    // When the table has no client textbox, or its textbox holds
                                    // no document, a textbox wrapping the touched cell's document
                                    // is installed on the table.
                                    if (ptextDoc == null) {
                                        if (cellInfo.selectedCell != null) {
                                            DefaultStyledDocument cellDoc = cellInfo.selectedCell.getTextBody().doc;
                                            tableShape.setClientTextbox(new ShowClientTextbox(cellDoc));
                                        }
                                    }

                                    ShowViewState docState = ((ShowViewerActivity) getViewerActivity())
                                            .getShowState();
                                    // Any earlier text selection is cleared before a new one
                                    // starts in the cell.
                                    if (docState.hasTextSelection()) {
                                        docState.clearTextSelection();
                                    }

                                    Point point = new Point();
                                    point.x = (int) e.getX();
                                    point.y = (int) e.getY();
                                    docState.startTextSelection(document, null, point);
                                }
                            }
                        }
                    }

                }

            }

            // With selectTextOnLongPress, a long press that produced no text selection also gives
            // up the shape selection through select(null) and closes the context menu.
            if (!shs.hasTextSelection() && shs.selectTextOnLongPress) {
                select(null);
                getViewerActivity().closeContextMenu();
            }

            // The copy state is captured now so it can be compared with the copy item of an
            // already open action mode.
            if (this.trackedObject != null) {
                boolean copyInPlayMode = shs.hasTextSelection();
                // With no action mode open, one is started on the UI thread using the shared
                // callback. Copy/share visibility is read from the show state when the runnable
                // runs, not at this point.
                if ((((ShowViewerActivity) context).contextActionMode == null)) {
                    final ShowViewState showState = shs;
                    getViewerActivity().postToUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getViewerActivity().contextActionMode = getViewerActivity()
                                            .startActionMode(getActionModeCallback());
                            getViewerActivity().setCopyShareVisible(showState.hasTextSelection());
                            ShowViewerActivity.notifyActionModeStarted();
                        }
                    });

                } else {
                    // With an action mode already open, copy/share visibility is changed only when
                    // the copy item's current visibility differs from whether text is now
                    // selected.
                    MenuItem item =((ShowViewerActivity) context).contextActionMode.getMenu().findItem(
                                    com.tf.thinkdroid.show.common.R.id.show_action_copy);
                    boolean copyVisible = item.isVisible();
                    boolean changed = copyVisible != copyInPlayMode;
                    if (changed) {
                        ((ShowViewerActivity) context).setCopyShareVisible(copyInPlayMode);
                    }
                }
            } else {
                // Nothing ended up tracked, so selection mode is left and the context menu is
                // closed.
                shs.setSelectionMode(false);
                getViewerActivity().closeContextMenu();
            }

        } else {
            getViewerActivity().closeContextMenu();
        }
        // Reached on every path except the early returns at the top of the method.
        super.onLongPress(e);
    }

    /** 
     * Returns the ActionMode Callback Object.
     * @return ShowActionModeCallback 
     */
    protected final ActionMode.Callback getActionModeCallback() {
        // Built once from the viewer activity; later calls return the same callback.
        if (actionModeCallback == null) {
            actionModeCallback = new ShowActionModeCallback((ShowViewerActivity) context);
        }
        return actionModeCallback;
    }
}
