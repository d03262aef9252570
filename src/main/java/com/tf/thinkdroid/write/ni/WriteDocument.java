/*
 * Pairs state the engine sets on a document (id, load state, page count, layout flag, position)
 * with getters. It also declares callbacks for the stages of reading, layout, moving, find and
 * replace, chart and shape edits, undo and paste.
 */
package com.tf.thinkdroid.write.ni;

import com.tf.ni.NativeDocument;
import com.tf.ni.Position;

/**
 * A word-processing document as the engine sees it: its id and state, and the callbacks through
 * which the engine reports loading, layout, moves, find and edits (engine threads may call them).
 */
public interface WriteDocument extends NativeDocument {
    void setDocId(int docId);

    void onDocumentCreated(int docId);

    int getLoadState();

    void setLoadState(int state);

    int getTotalPageCount();

    void setTotalPageCount(int totalPageCount);

    boolean isLayouting();

    void setLayouting(boolean layouting);

    Position getPosition();

    void setPosition(Position pos);

    /**
     * onFilterStarted and onFilterEnded carry a docId, while onFiltering carries the current page
     * in its place.
     */
    void onFilterStarted(int event, int percentage, int docId, int code);

    void onFiltering(int event, int percentage, int currentPage, int code);

    void onFilterEnded(int event, int result, int docId, int code);

    void onLayoutStarted(int percentage);

    void onLayouting(int percentage, boolean isUnknown);

    void onLayoutEnded(int layoutResult, int percentage);

    void onPageChanged(int currentPage);

    /**
     * onMovedBy carries the move as dx and dy; onMoved carries no amount.
     */
    void onMovedBy(float dx, float dy);

    void onMoved();

    void onZoomChanged();

    void onPositionSelected();

    void onDrawingCached();

    void onRendered();

    void onDocumentModified();

    /**
     * initialOffset gives the place the search starts from, and the find and replace finished
     * callbacks report a match's order among total.
     */
    void onFindStarted(int initialOffset);

    void onFindFinished(int order, int total);

    void onReplaceStarted();

    void onReplaceFinished(int order, int total);

    void onTextSearchFailed();

    void onTextSearchSucessed();

    void onPreviousTextSearchItem(boolean select);

    void onNextTextSearchItem(boolean select);

    void onChartLoading();

    void onChartLoaded();

    /**
     * Chart and shape callbacks name their object by a serial number and a drawing number
     * together.
     */
    void onChartInserted(int serialNumber, int drawingNumber);

    void onChartCloned(int serialNumber, int drawingNumber);

    void onShapeInserted(int serialNumber, int drawingNumber);

    void onShapeChanged(int serialNumber, int drawingNumber);

    void onShapeGrouped(int serialNumber, int drawingNumber);

    void onShapeUngrouped(int serialNumber, int drawingNumber);

    void onShapeSelected(int serialNumber, int drawingNumber);

    /**
     * undo tells an undo from a redo, for the document of docId.
     */
    void onUndoRedo(boolean undo, int docId);

    void onPasted();

    void onHyperlinkRemoved();

    void onReadyInternalClip(int actionMode, int position);

    void onActionErrorHappened(int action, int errorCode);

    void hanldeSoftKeyboard(boolean hasFocus);
}
