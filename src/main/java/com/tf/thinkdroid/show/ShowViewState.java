/*
 * Holds the screen's mode flags and its shape and text selection. The text selection lives in one
 * root view: it is created by startTextSelection and dropped by clearTextSelection, and several
 * accessors return that same view. The shape selection is stored in the document state as ids and
 * read back from the current shape range, so clearing it also resets the slide view's first
 * tracker.
 */
package com.tf.thinkdroid.show;

import android.view.View;

import com.tf.drawing.IShape;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.thinkdroid.common.widget.track.TrackItem;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.SelectableRootView;
import com.tf.thinkdroid.show.widget.SlideView;

import java.awt.Point;

/**
 * What the viewer's screen is doing: its mode (0 the slides, 3 a slide show), the laser mode of
 * a show, search, the shape selected and the text selected in a shape.
 */
public class ShowViewState {

	protected final ShowActivity activity;
	private int mode;
	private View decorView;
	private SelectableRootView rootView;
	private boolean selectionMode;

	public boolean documentLoaded;
	/** 0 off, 2 the laser toolbar is shown. */
	public int laserMode;
	public boolean searchMode;
	public boolean keepSelection;
	/** Whether the last hit test found a shape through its group's visible part. */
	public boolean groupHit;
	public boolean textEditing;
	public boolean selectTextOnLongPress = true;
	/** Whether the slide view scrolls to its centre on its next layout. */
	public boolean centerOnLayout;
	public final ZoomSettings zoomSettings = new ZoomSettings();

	/** The zoom a slide view takes before the screen has fitted one. */
	public final class ZoomSettings {
		public float getDefaultZoom() {
			SlideBitmapStorage storage = SlideBitmapStorage.getInstance();
			// Falls back to 1 while there is no bitmap storage.
			return storage == null ? 1f : storage.scale;
		}
	}

	public ShowViewState(ShowActivity activity) {
		this.activity = activity;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isNormalMode() {
		return mode == 0;
	}

	public boolean isSlideShowMode() {
		return mode == 3;
	}

	public boolean isPlayMode() {
		// This applies the same test as isSlideShowMode.
		return mode == 3;
	}

	public void setDecorView(View decorView) {
		this.decorView = decorView;
	}

	public boolean isFullScreen() {
		return activity.isFullScreen();
	}

	/** @return the zoom of the screen's slides, -1 before one is fitted */
	public float getZoom() {
		return activity.getPageManager().getZoom();
	}

	public boolean isKeyInputEnabled() {
		return !textEditing;
	}

	public boolean isInputBlocked() {
		// Input is blocked for as long as a slide show runs.
		return isSlideShowMode();
	}

	public boolean hasSelection() {
		return activity.getCurrentShapeRange().size() > 0;
	}

	public IShape getSelectedShape() {
		ShapeRange range = activity.getCurrentShapeRange();
		return range.size() > 0 ? range.getShapeAt(0) : null;
	}

	public void clearSelection() {
		// The text selection is cleared first, then the shape ids, then the tracker drawn over the
		// slide.
		clearTextSelection();
		activity.getDocumentState().setSelection(null, true);
		SlideView view = activity.getCurrentSlideView();
		TrackItem<?> tracker = view == null ? null : view.getTrackerAt(0);
		if (tracker != null) {
			tracker.clear();
		}
	}

	public void setSelectionEnabled(boolean enabled) {
		// Enabling changes nothing; only disabling clears the selection.
		if (!enabled) {
			clearSelection();
		}
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public boolean isTextSelectionDisabled() {
		return false;
	}

	// text selected in a shape

	public boolean hasTextSelection() {
		return rootView != null;
	}

	/** Starts a text selection in a shape's text, at the caret of a point. */
	public void startTextSelection(DefaultStyledDocument document, Point point, IShape shape, IShape target) {
		// The target shape, when given, takes the selection in place of the shape.
		rootView = new SelectableRootView(activity, document, target != null ? target : shape);
		// The zoom is read from the page manager when the view is created.
		rootView.setZoomFactor(getZoom());
	}

	public void startTextSelection(DefaultStyledDocument document, IShape shape, Point point) {
		startTextSelection(document, point, shape, null);
	}

	public void clearTextSelection() {
		rootView = null;
	}

	/** @return whether a text selection is shown over the slide */
	public boolean isShowing() {
		return hasTextSelection();
	}

	/** Closes the text selection shown over the slide. */
	public void hide() {
		clearTextSelection();
	}

	public SelectableRootView getRootView() {
		return rootView;
	}

	public SelectableRootView getSelectableRootView() {
		return rootView;
	}

	public SelectableRootView getSelectionController() {
		return rootView;
	}

	public SelectableRootView getTextEditor() {
		// Null unless text editing is on, even when a text selection exists.
		return textEditing ? rootView : null;
	}

	public void setTextEditing(boolean editing) {
		this.textEditing = editing;
	}

	public boolean isEditing() {
		return textEditing;
	}

	public boolean isEditingText() {
		return textEditing;
	}

	public boolean isTextEditing() {
		return textEditing;
	}

	public void endEditing() {
		textEditing = false;
		// Editing is turned off before the text selection is dropped.
		clearTextSelection();
	}

	/** Leaves selection and editing, as before the screen changes. */
	public void deactivate() {
		endEditing();
		clearSelection();
	}
}
