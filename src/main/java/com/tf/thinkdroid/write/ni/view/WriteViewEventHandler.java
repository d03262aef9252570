package com.tf.thinkdroid.write.ni.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.tf.common.util.UnitConverter;
import com.tf.ni.Bounds;
import com.tf.ni.HyperlinkInfo;
import com.tf.ni.Position;
import com.tf.ni.Range;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.view.GestureHandler;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.IWriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.ui.IWriteStatusManager;
import com.tf.thinkdroid.write.ni.ui.IWriteUIManager;
import com.tf.thinkdroid.write.ni.ui.WriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.tf.thinkdroid.write.ni.widget.ViewerShapeSelectionHandler;

import java.util.ArrayList;
import java.util.List;

public class WriteViewEventHandler implements GestureDetector.OnDoubleTapListener, GestureHandler.GestureListener,
		WriteEventHandler, WriteScrollView.FastScrollListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "WriteViewEventHandler";

	protected WriteInterface writeInterface;
	protected WriteDocument document;
	protected WriteView view;
	private AbstractWriteActivity activity;
	protected IWriteUIManager mWriteUIManager;
	protected IWriteStatusManager mWriteStatusManager;
	private WriteContextMenuHandler mContextMenuHandler;

	protected ViewerShapeSelectionHandler mShapeSelectionHandler;

	protected byte state, prevState;
	protected boolean mMouseLeftPressed, mMouseRightPressed, mSelectionHandlerOnMove;
	protected SelectionState mSelectionState = SelectionState.NONE;
	protected boolean mSelectionConfirmed;
	protected int mSelectionEvent, mSelectionTouchSlop, mTouchSlop;
	protected float mScrollEndX, mScrollEndY, mAdvancedSelectionOffset;

	protected boolean mIsDirectTextSelection = false;
	protected boolean idle;
	protected SmoothScroller scroller;

	protected MotionEvent mDownEvent;
	private MotionEvent mTempMouseEvent;
	private boolean mIsAutoScroll = false;
	private int mAutoScrollGeneration;

	/**
	 * The last pressed position
	 */
	protected float pressedX;
	protected float pressedY;
	/**
	 * The bounds of visible area
	 */
	protected Rect mBounds;

	protected int totalPage;

	private float startZoomFactor, prevZoomFactor;
	private float pivotX, pivotY;
	private float distanceOnPinch;
	private float absTwipX, absTwipY;
	private Position zoomPos;

	/** Start time of the current fling */
	private long scrollStartTime;
	private int layoutStartPage;

	private Dialog progressDialog;

	private boolean mDocOpened;

	private List<IPageChangedListener> pageChangeListenerList;

	private SamsungUtils.SPenHoverFlingListener mSPenHoverFlingListener;

	public WriteViewEventHandler(WriteInterface writeInterface, WriteDocument doc, AbstractWriteActivity activity,
			IWriteView view) {
		this.writeInterface = writeInterface;

		document = doc;

		this.view = (WriteView) view;

		this.activity = activity;

		mWriteUIManager = this.activity.getWriteUIManager();
		mWriteStatusManager = this.activity.getWriteStatusManager();
		mContextMenuHandler = (WriteContextMenuHandler) mWriteUIManager.getContextMenuHandler();
		mShapeSelectionHandler = this.view.getShapeSelectionHandler();

		init(activity);
	}

	private void init(Activity activity) {
		// These are density-independent sizes. At a density of 2.0 the selection slop is 110 px
		// and the touch slop is 60 px.
		mSelectionTouchSlop = Math.round(55f * activity.getResources().getDisplayMetrics().density);
		mTouchSlop = Math.round(30f * activity.getResources().getDisplayMetrics().density);
		zoomPos = new Position();

		scroller = new SmoothScroller(view);
		pageChangeListenerList = new ArrayList<IPageChangedListener>();
		mBounds = new Rect();

		mSPenHoverFlingListener = new SamsungUtils.SPenHoverFlingListener() {

			@Override
			public void onFling(float velocityX, float velocityY) {
				state = 2;

				scroller.stop();
				scroller.fling((int) velocityX, (int) velocityY);
			}

			@Override
			public boolean isMoreScroll(float velocityX, float velocityY) {

				// Each velocity is reduced to a unit step of the opposite sign. For example, a
				// positive velocityX moves by -1, and zero stays zero.
				if (velocityX > 0)
					velocityX = -1;
				else if (velocityX < 0)
					velocityX = 1;

				if (velocityY > 0)
					velocityY = -1;
				else if (velocityY < 0)
					velocityY = 1;

				if (document != null && writeInterface != null) {
					return writeInterface.moveBy(document, velocityX, velocityY);
				}

				// With no document or interface, hover scrolling is reported as able to continue.
				return true;
			}
		};
	}

	public void addPageChangeListener(IPageChangedListener listener) {
		// Duplicate listeners are ignored, so each listener is notified once per page change.
		if (pageChangeListenerList.indexOf(listener) == -1)
			pageChangeListenerList.add(listener);
	}

	public void removePageChangeListener(IPageChangedListener listener) {
		pageChangeListenerList.remove(listener);
	}

	public void setTotalPage(int page) {
		totalPage = page;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			result = onUp(event);
			break;

		case MotionEvent.ACTION_CANCEL:
			if (state == 1) {
				view.invalidate();

				state = 0;
			} else if (state == 3) {
				view.invalidate();

				state = 0;
			}
			idle = true;
			writeInterface.resumeBackgroundJob(document);
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// DO NOT ADD RESETTING mIsDirectTextSelection CODE HERE
		// OnGesture event didn't catch the event triggered by this.
		mShapeSelectionHandler.setVisibleShapeSelection(false);

		final boolean isFreedrawMode = activity.getWriteView().isFreedrawMode();
		final int selectionType = writeInterface.getSelectionType(activity.getDocId());

		// Hover scrolling applies only for selection types 0 and 6 or in freedraw mode. Otherwise
		// only the pointer icon is reset.
		if (selectionType == 0 || selectionType == 6 || isFreedrawMode) {
			WriteUtils.getVisibleBounds(view, mBounds);
			mBounds.offset(-mBounds.left, -mBounds.top);

			final boolean isShowing = activity.getActionBar().isShowing();
			final boolean isFullScreen = activity.fullScreener.fullScreen;

			// When the action bar is shown outside full screen, its height is excluded from the
			// hover area.
			if (isShowing && !isFullScreen) {
				mBounds.top = activity.getActionBar().getHeight();
			}

			final int action = event.getAction();

			if (action == MotionEvent.ACTION_HOVER_ENTER) {

				// Remove hide full screen
				SamsungUtils.removeAutoHideFullScreenForHover(activity);
			} else if (action == MotionEvent.ACTION_HOVER_EXIT) {

				SamsungUtils.addAutoHideFullScreenForHover(activity);
			}
			SamsungUtils.handleSPenHoverScrollEvent(activity, view, event, mSPenHoverFlingListener, mBounds);
		} else {

			// Set null to show arrow pointer when menu-mode
			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
				SamsungUtils.setHoverIcon(view, null);
			}
		}
		return false;

	}

	/** OnGestureListener **/
	@Override
	public boolean onDown(MotionEvent event) {

		// DO NOT ADD RESETTING mIsDirectTextSelection CODE HERE
		// OnGesture event didn't catch the event triggered by this.
		mSelectionEvent = 0;
		mSelectionState = SelectionState.NONE;
		mSelectionConfirmed = false;
		mMouseLeftPressed = false;
		mMouseRightPressed = false;

		// The down event is copied because a left-button drag in onScroll needs its coordinates
		// later.
		mDownEvent = MotionEvent.obtain(event);

		// stop scrolling
		if (!scroller.isFinished()) {
			scroller.stop();
		}

		// / Pause Native background job while touching
		writeInterface.pauseBackgroundJob(document);

		// State 2 is set by a fling. Touching during it changes it to 3, which makes onUp skip
		// the scrollbar fade-out.
		if (state == 2) {
			state = 3;
		}

		final int x = (int) event.getX();
		final int y = (int) event.getY();
		pressedX = x;
		pressedY = y;

		// cancel scrolling
		scroller.stop();

		if (WriteUtils.checkMouseRightButton(event)) {

			mMouseRightPressed = true;
			return true;

		} else if (WriteUtils.checkMouseLeftButton(event)) {

			mMouseLeftPressed = true;
			// This copy is the point used to carry a direct text selection during a fling.
			mTempMouseEvent = MotionEvent.obtain(event);
		}

		// If find the view as hit a selection handler
		if (hitSelectionHandlerWhenOnDown(event)) {
			return true;
		}

		return true;
	}

	protected boolean hitSelectionHandlerWhenOnDown(MotionEvent event) {

		int selectionType = writeInterface.getSelectionType(activity.getDocId());

		if (selectionType == 6 && writeInterface.hasSelection(activity.getDocId())) {

			WriteInterface ni = writeInterface;

			int docId = document.getDocId();
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			int handlerWidth = view.getSelectionHandler().getWidth();
			int handlerHeight = view.getSelectionHandler().getHeight();

			Bounds tempBound = new Bounds();

			// Left selection handler
			ni.modelToScreen(docId, true, tempBound);
			// The left handle's hit box sits left of the selection start and is widened by the
			// touch slop. For example, with a 40x40 handler and a slop of 60 px, x runs from
			// left-70 to left+30 and y runs from bottom-30 to bottom+40.
			int selectionHandleStartX = tempBound.getLeft() - handlerWidth - mTouchSlop / 2;
			int selectionHandleStartY = tempBound.getBottom() - mTouchSlop / 2;
			int selectionHandleWidth = handlerWidth + mTouchSlop;
			int selectionHandleHeight = handlerHeight + mTouchSlop / 2;

			if (selectionHandleStartX <= eventX && eventX <= selectionHandleStartX + selectionHandleWidth
					&& selectionHandleStartY <= eventY && eventY <= selectionHandleStartY + selectionHandleHeight) {

				mSelectionState = SelectionState.ON_LEFT;

				// This is the finger's vertical distance from the middle of the selection bound.
				// Drags subtract it, so the handle follows the line middle rather than the raw
				// touch point.
				mAdvancedSelectionOffset = event.getY() - (tempBound.getBottom() - tempBound.getHeight() / 2);

				// Check to carry on text selection
				mIsDirectTextSelection = false;

				return true;
			}

			// Right selection handler
			ni.modelToScreen(docId, false, tempBound);
			// The right handle's box starts at the selection end, so it spans left-30 to left+70
			// with the same example sizes.
			selectionHandleStartX = tempBound.getLeft() - mTouchSlop / 2;
			selectionHandleStartY = tempBound.getBottom() - mTouchSlop / 2;
			selectionHandleWidth = handlerWidth + mTouchSlop;
			selectionHandleHeight = handlerHeight + mTouchSlop / 2;

			if (selectionHandleStartX <= eventX && eventX <= selectionHandleStartX + selectionHandleWidth
					&& selectionHandleStartY <= eventY && eventY <= selectionHandleStartY + selectionHandleHeight) {
				mSelectionState = SelectionState.ON_RIGHT;

				mAdvancedSelectionOffset = event.getY() - (tempBound.getBottom() - tempBound.getHeight() / 2);

				// Check to carry on text selection
				mIsDirectTextSelection = false;

				return true;
			}
		}

		return false;
	}

	protected boolean hitSelectionArea(MotionEvent event) {
		int selectionType = writeInterface.getSelectionType(activity.getDocId());

		if (selectionType == 6) {

			Range caret = new Range();
			writeInterface.getRange(activity.getDocId(), caret);
			int start = caret.mStart;
			int end = caret.mEnd;

			// Check touched point on a selection
			boolean result = writeInterface.screenToModel(activity.getDocId(), event.getX(), event.getY(), caret);
			// This is true only when the touched model range lies entirely inside the current
			// selection range.
			return result && start <= caret.mStart && end >= caret.mEnd;

		}
		return false;
	}

	public boolean onUp(MotionEvent event) {
		mIsAutoScroll = false;

		// update shape selection
		updateShapeSelection();

		// / Resume Native background job for performance up in idle
		writeInterface.resumeBackgroundJob(document);

		IWriteContextMenuHandler contextMenuHandler = mWriteUIManager.getContextMenuHandler();
		if (contextMenuHandler != null) {
			contextMenuHandler.showContextMenu(event, mSelectionState);
		}

		// to prevent overwriting fading out scrollbar, when fling was interrupted
		if (state != 3) {
			requestScrollbarFadeOut(200);

			state = 0;
			prevState = 0;
		} else {
			state = 0;
			prevState = 0;
		}
		view.setContentDrawMode(1);
		return true;
	}

	private void updateUI(MotionEvent event) {
		IWriteContextMenuHandler contextMenuHandler = mWriteUIManager.getContextMenuHandler();
		if (contextMenuHandler != null && event != null) {
			contextMenuHandler.showContextMenu(event, mSelectionState);
		}
		// Marker to show the status bar, such as find menu
		mWriteStatusManager.updateUIStatus(-3, false);
	}

	protected boolean updateSelection(float px, float py, boolean multiselect, boolean secondary) {

		// Once mSelectionConfirmed is set, taps no longer move the selection. onDown clears it.
		if (view.isEnabled() && !mSelectionConfirmed) {
			// // inform the selection position
			writeInterface.informPosition(document.getDocType(), document.getDocId(), px, py, multiselect, secondary, true);
			writeInterface.selectPosition(document.getDocType(), document.getDocId());
			view.postInvalidate();
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// to block flickering, at the end of zoom
		if (state == 4) {
			return false;
		}

		// While a handle, caret, table, shape or crop is being dragged, a fling is not turned into
		// a document scroll.
		switch (mSelectionState) {
		case ON_CARET:
		case ON_LEFT:
		case ON_RIGHT:
		case ON_TABLE:
		case ON_SHAPE:
		case ON_CROP:
			return false;

		default:
			break;
		}
		state = 2;

		Context context = view.getContext();
		int minimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

		// stop scrolling
		scroller.stop();

		// For example, velocities of 300 and 400 give a speed of 500. A fling below the platform
		// minimum is ignored after the running scroll has already been stopped.
		int speed = (int) Math.hypot(velocityX, velocityY);
		if (minimumVelocity > speed) {
			return false;
		}

		mShapeSelectionHandler.setVisibleShapeSelection(false);

		requestScrollbarFadeIn();
		requestFastScroller(velocityX, velocityY);

		scrollStartTime = System.currentTimeMillis();
		// Adding 0.5 before the int cast rounds positive velocities to the nearest integer. For
		// example, 10.6 becomes 11.
		scroller.fling((int) (velocityX + 0.5f), (int) (velocityY + 0.5f));

		view.setContentDrawMode(2);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		view.performLongClick();

		final IWriteContextMenuHandler contextMenuHandler = mWriteUIManager.getContextMenuHandler();

		if (contextMenuHandler == null) {
			return;
		}

		if (contextMenuHandler.isShowingCurrentContextMenu()) {
			return;
		}

		// The selection moves to the press point before the hyperlink is read, so the link under
		// the finger is the one examined.
		updateSelection(pressedX, pressedY, false, false);

		HyperlinkInfo hlInfo = writeInterface.getHyperlinkInfo(document.getDocType(), document.getDocId(), false);

		switch (hlInfo.type) {
		// Type 0 shows the custom context menu. Type 1 marks the link visited and opens its data
		// as a URL through ACTION_VIEW. Other types do nothing.
		case 0:
			// show custom context menu
			contextMenuHandler.showContextMenu(4, activity.getWriteView(), 2, (int) event.getX(),
					(int) event.getY());
			break;
		case 1:

			final HyperlinkInfo hyperlinkInfo = hlInfo;
			ActivityRunner.run(activity, new Runnable() {
				@Override
				public void run() {
					writeInterface.visitHyperlink(document.getDocType(), document.getDocId());

					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setData(Uri.parse(WriteUtils.convertToURLString(hyperlinkInfo.data)));
					IntentUtils.startActivity(activity, intent);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean processed = false;

		mShapeSelectionHandler.setVisibleShapeSelection(false);

		mScrollEndX = e2.getX();
		mScrollEndY = e2.getY();
		final int dx = (int) distanceX;
		final int dy = (int) distanceY;

		// Ignore a scroll without any change in x & y
		if (dx == 0 && dy == 0) {
			if (mSelectionEvent == 0) {
				mSelectionEvent = 1;
			}
			return false;
		}

		// States of the first three ordinals drag a selection handler or a direct text selection
		switch (mSelectionState.ordinal()) {
		case 1:
		case 2:
		case 3:
			mSelectionHandlerOnMove = true;

			// Move the selection handler unless a direct text selection is in progress
			if (!mIsDirectTextSelection) {
				if (writeInterface.moveSelectionHandler(activity.getDocId(), e2.getX(), e2.getY() - mAdvancedSelectionOffset,
						mSelectionEvent, mSelectionState == SelectionState.ON_LEFT)) {
					// Success in moving selection handler or occurring auto scroll
					view.postInvalidate();
					// The flag is cleared and the generation advanced before prepareAutoScroll, so
					// an earlier repeating autoScroll loop stops; this event may start a new one.
					mIsAutoScroll = false;
					mAutoScrollGeneration++;
					prepareAutoScroll(e2);
				} else {
					// Switch to the opposite end between left and right
					mSelectionState = mSelectionState == SelectionState.ON_LEFT ? SelectionState.ON_RIGHT
							: SelectionState.ON_LEFT;
				}
			} else {
				mTempMouseEvent = MotionEvent.obtain(e2);
				moveTextSelection(e2);
			}

			scrollByEdge(e2, false);
			processed = true;
			break;

		default:
			if (mMouseLeftPressed) {
				// A left-button drag starts a text selection from the down point unless
				// checkSelectionType there returns 1. In that case the state becomes ON_MOUSE_NONE
				// and the drag does nothing.
				if (writeInterface.checkSelectionType(activity.getDocId(), mDownEvent.getX(), mDownEvent.getY()) != 1) {
					mTempMouseEvent = MotionEvent.obtain(e2);
					// Prepare to start a text selection
					startTextSelection(mDownEvent);
					moveTextSelection(e2);

					scrollByEdge(e2, false);
				} else {
					mSelectionState = SelectionState.ON_MOUSE_NONE;
				}
				processed = true;
				break;
			}
			// While pinching, single-finger scroll distances are dropped so they do not fight the
			// zoom repositioning.
			if (state == 4) {
				break;
			}
			if (view.getContentDrawMode() == 1) {
				view.setContentDrawMode(4);
			}

			requestScrollbarFadeIn();

			state = 1;
			writeInterface.moveBy(document, dx, dy);

			processed = true;
			break;
		}

		if (mSelectionEvent == 0) {
			mSelectionEvent = 1;
		}

		return processed;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		final int action = event.getAction();
		boolean processed = true;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// Move events during a double tap are reported as not handled.
			processed = false;
			break;
		case MotionEvent.ACTION_UP:

			// A double tap on a shape takes the normal onUp path. Otherwise it selects with the
			// multiselect and secondary flags set.
			if (mSelectionState == SelectionState.ON_SHAPE) {
				processed = onUp(event);
			} else {
				// Below code is for the selection of a text
				if (updateSelection(pressedX, pressedY, true, true)) {
					updateUI(event);
				}
			}

			updateShapeSelection();
			break;
		default:
			break;
		}

		return processed;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// The selection and caret menu update only when no fling is running. updateUI still runs
		// on every confirmed tap.
		if (scroller.isFinished() && updateSelection(pressedX, pressedY, false, false)) {

			IWriteContextMenuHandler contextMenuHandler = mWriteUIManager.getContextMenuHandler();
			if (contextMenuHandler != null) {
				contextMenuHandler.showContextMenu(event, SelectionState.ON_CARET);

				if (writeInterface.isHyperlink(document.getDocType(), document.getDocId())) {

					Resources res = activity.getResources();

					mWriteUIManager.showToastMessage(res.getString(R.string.hyperlink_go_message));

				}

			}
		}

		// / Marker to show the status bar, such as find menu
		updateUI(event);
		return true;
	}

	/** OnScaleGestureListener **/
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		prevState = state;
		state = 4;

		startZoomFactor = writeInterface.getZoom(document);

		// /// IMPORTANT Get the model position of TOP-LEFT point of the current view. It need to reposition
		// the view
		// /// after the zooming is done.
		writeInterface.getPosition(document, zoomPos);

		// / Get the screen position of the center point of pinch gesture.
		pivotX = detector.getFocusX();
		pivotY = detector.getFocusY();

		// Calculate the absolute position of the pivot point, which is the sum of :
		// 1) The offset of pivot point location from the top left position of the current view
		// (sceen position), in the twips unit
		final float viewRelativePivotX = UnitConverter.pixelsToTwips(pivotX) / startZoomFactor;
		final float viewRelativePivotY = UnitConverter.pixelsToTwips(pivotY) / startZoomFactor;
		// 2) The offset of the postion of the Top-Left point of the current view
		// from the top left position of the
		// document (model position)
		final float TLPositionX = UnitConverter.pixelsToTwips(zoomPos.x) / startZoomFactor;
		final float TLPositionY = UnitConverter.pixelsToTwips(zoomPos.y) / startZoomFactor;

		absTwipX = TLPositionX + viewRelativePivotX;
		absTwipY = TLPositionY + viewRelativePivotY;
		distanceOnPinch = detector.getCurrentSpan();

		view.setContentDrawMode(3);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mShapeSelectionHandler.setVisibleShapeSelection(false);

		// The zoom comes from the span at onScaleBegin rather than from the detector's incremental
		// scale factor. As a result, the return value of onScale has no effect on it. For example,
		// a start zoom of 1.0 with the span growing from 200 to 300 px gives 1.5.
		float zoomFactor = startZoomFactor * (detector.getCurrentSpan() / distanceOnPinch);

		// A zero starting span makes the ratio NaN, and that frame is dropped.
		if (Float.isNaN(zoomFactor)) {
			return false;
		}
		// keep the zoom between 10% and 400%
		if (zoomFactor < 0.1f) {
			zoomFactor = 0.1f;
		} else if (zoomFactor > 4.0f) {
			zoomFactor = 4.0f;
		}

		// prevZoomFactor starts at 0 and is only updated after a zoom is applied. Once the clamp
		// holds the zoom at a limit, further frames return here without moving the view.
		if (Math.abs(zoomFactor - prevZoomFactor) < 0.0000001) {
			// ignore tiny zoom change
			return true;
		}
		writeInterface.changeZoom(document, zoomFactor);

		// The zoom is read back so that repositioning uses whatever zoom the interface actually
		// applied.
		zoomFactor = writeInterface.getZoom(document);

		// Calculate the absolute position of the pivot point, which is the sum of :
		// 1) The offset of pivot point location from the top left position of the current view
		// (sceen position), in the twips unit
		final float viewRelativePivotX = UnitConverter.pixelsToTwips(pivotX) / zoomFactor;
		final float viewRelativePivotY = UnitConverter.pixelsToTwips(pivotY) / zoomFactor;

		// / Calculate the position to be set to the current view, together with point which needs to
		// be moved to the center of the view
		zoomPos.x = UnitConverter.twipsToPixels(absTwipX - viewRelativePivotX) * zoomFactor;
		zoomPos.y = UnitConverter.twipsToPixels(absTwipY - viewRelativePivotY) * zoomFactor;
		writeInterface.moveTo(document, zoomPos);

		prevZoomFactor = zoomFactor;
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		state = prevState;
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onResumed() {
		view.invalidate();
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFilterStarted(final int filterType, int value) {
		// The native-ready flag is cleared before the view is hidden. The next layout callback's
		// checkNativeView will then show it again.
		if (filterType == 0) {
			activity.setReadyNativeView(false);

			activity.runOnUiThread(new Runnable() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// Init document open flag
					activity.setDocOpened(false);

					// Hide view until the native view is ready
					view.setVisibility(View.INVISIBLE);

					// Run post job
					activity.onPostFilterStarted();
				}
			});
		} else if (filterType == 1) {
			activity.runOnUiThread(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// Check parameters, activity status, and runnable conditions
					if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
						return;
					}

					// The saving message shows the target path unless a board file rule replaces
					// it.
					String fileName = activity.getTargetPath();

					// For rename save, if original file is board file, progress message must show new name of the
					// saved file
					if (activity.getIntent().getBooleanExtra("is_save_to_board", false)) {
						fileName = activity.getIntent().getStringExtra("saveas_new_name");
					}
					// For other save, if original file is board file, progress message must show original name of the
					// file
					else if (activity.getDocumentSessionManager().isBoardFile()) {
						fileName = activity.getIntent().getStringExtra("file_display_name");
					}
					progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(
							R.string.msg_saving, fileName), true);
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFilterEnded(int filterType) {
		if (filterType == 0) {
			writeInterface.setMode(document.getDocType(), document.getDocId(), 0);

			activity.runOnUiThread(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// Check parameters, activity status, and runnable conditions
					if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
						return;
					}

					writeInterface.layout(document, true, 0);

					// Run post job
					activity.onPostFilterEnded();

					// Reset visible
					view.invalidate();
				}
			});
		} else if (filterType == 1) {
			// The progress dialog from onFilterStarted is dismissed 100 ms after the save filter
			// ends, on the view's queue.
			view.postDelayed(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// Check parameters, activity status, and runnable conditions
					if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
						return;
					}

					// Dismiss progress dialog
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog.hide();
						progressDialog = null;
					}
				}
			}, 100);
		}
	}

	@Override
	public void onFiltering(int filterType, int progression) {
	}

	@Override
	public boolean isIdle() {
		return idle;
	}

	@Override
	public void onLayouting(int index, boolean finished) {
		checkNativeView();

		// layoutStartPage is the current page plus one when layout starts. For example, starting
		// on page 3 stores 4, and the first redraw happens once the current page passes 5. After
		// that it is -1, and any current page above 0 redraws.
		if ((layoutStartPage + 1) < writeInterface.getCurrentPage(document.getDocId())) {
			layoutStartPage = -1;
			view.postInvalidate();
		}

		activity.runOnUiThread(new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				// Check parameters, activity status, and runnable conditions
				if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
					return;
				}

				// Simply set page counter
				activity.getWriteUIManager().showPageToastMessage(index,
						writeInterface.getCurrentPage(document.getDocId()));
			}
		});
	}

	@Override
	public void onLayoutStarted(int width) {
		layoutStartPage = writeInterface.getCurrentPage(document.getDocId()) + 1;
	}

	/**
	 * on layout ended
	 */
	@Override
	public void onLayoutEnded(int index, int event) {
		checkNativeView();

		// Only event 1 updates the total page count from index.
		if (event == 1) {
			totalPage = index;
			document.setTotalPageCount(totalPage);
		}

		if (activity.isDocOpened() == false) {
			activity.setDocOpened(true);
		}

		activity.runOnUiThread(new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				// Check parameters, activity status, and runnable conditions
				if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
					// Posted work checks the activity again, because it may finish before the
					// runnable executes.
					return;
				}

				// Simply set page counter
				activity.getWriteUIManager().showPageToastMessage(totalPage,
						writeInterface.getCurrentPage(document.getDocId()));

				// Refresh the status UI
				updateUI(null);
			}
		});

		// Every path leaves layoutStartPage at -1.
		if (mDocOpened == false) {
			layoutStartPage = -1;
			mDocOpened = true;
		} else {
			if (event == 1) {
				layoutStartPage = -1;
			}

			if (layoutStartPage != -1) {
				layoutStartPage = -1;
			}
		}
	}

	@Override
	public void onReplaceStarted() {
	}

	@Override
	public void onReplaceFinished(int docType, int docId) {
	}

	@Override
	public void onUndoRedo(boolean undo, int win) {
	}

	@Override
	public void onDocumentModified() {
	}

	@Override
	public void onFindStarted(int totalPages) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWriteActionManager().getFindContext().onStarted();
			}
		});

	}

	@Override
	public void onFindFinished(final int left, final int total) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.getWriteActionManager().getFindContext().onFinished(left, total);

				// redraw the view
				activity.getWriteView().postInvalidate();
			}

		});

	}

	@Override
	public void onPageChanged(int numPages) {
		activity.runOnUiThread(new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				// Check parameters, activity status, and runnable conditions
				if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
					return;
				}

				activity.getWriteUIManager().showPageToastMessage(writeInterface.getTotalPageCount(document.getDocId()),
						numPages);
			}
		});

		// Listeners are called on the calling thread, unlike the toast, which is posted to the UI
		// thread.
		for (IPageChangedListener listener : pageChangeListenerList) {
			listener.onPageChanged(numPages);
		}
	}

	@Override
	public void onDrawingCached() {
		// During a fling, the cache is redrawn only near the end. For example, a 1000 ms fling
		// with 800 ms elapsed leaves 200 ms, which triggers a redraw, while 500 ms remaining does
		// not.
		if (state == 2 || state == 3) {
			final int dur = scroller.getDuration();
			final long now = System.currentTimeMillis();
			final long elapsed = now - scrollStartTime;
			final long remain = dur - elapsed;

			if (remain > 0 && remain < 300) {
				// Redraw cache if expected spent time is less than 300ms
				view.postInvalidate();
			}
		} else {
			view.postInvalidate();
		}
	}

	@Override
	public void onChartInserted(int reason, int index) {

	}

	@Override
	public void onChartCloned(int reason, int index) {

	}

	@Override
	public void onShapeGrouped(int docType, int docId) {
	}

	@Override
	public void onShapeUngrouped(int docType, int docId) {

	}

	@Override
	public void onShapeInserted(int docType, int docId) {

	}

	@Override
	public void onShapeChanged(int docType, int docId) {
	}

	@Override
	public void onShapeSelected(int docType, int docId) {
	}

	@Override
	public void stopScroll() {
		scroller.stop();
	}

	@Override
	public void onFastScrollStarted() {
		view.stopScroll();
		view.invalidate();
	}

	@Override
	public void onFastScroll() {
		view.invalidate();
	}

	@Override
	public void onFastScrollEnded() {
		view.invalidate();
	}

	@Override
	public void onPositionSelected() {
		// force update invalidated parts
		view.invalidate();
	}

	protected void onOpenCompleted() {
	}

	@Override
	public void onHyperlinkRemoved() {
		// Does nothing.
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onActionModeChanged(int mode, int subMode) {
		// Does nothing.
	}

	@Override
	public void onPasted() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/** Called when the smooth scroller has stopped **/
	protected void onFlingEnded() {
		requestScrollbarFadeOut(200);
		idle = true;

		// / Resume Native background job for performance up in idle
		writeInterface.resumeBackgroundJob(document);

		// The context menu and the state reset happen only for a fling that was not interrupted by
		// a touch.
		if (state == 2) {

			final int docId = document.getDocId();
			if (writeInterface.hasSelection(docId)) {
				IWriteContextMenuHandler contextMenuHandler = mWriteUIManager.getContextMenuHandler();
				if (contextMenuHandler != null) {
					contextMenuHandler.showContextMenu(null, mSelectionState);
				}
			}

			view.postInvalidate();

			state = 0;
			prevState = 0;
		}

		updateShapeSelection();

		// Draw mode 4, which onScroll sets, is kept after the fling ends. Every other mode returns
		// to 1.
		if (view.getContentDrawMode() != 4) {
			view.setContentDrawMode(1);
		}
	}

	/**
	 * This drives a fling one frame at a time. Each run applies the Scroller's movement as moveBy
	 * deltas and reposts itself until either side stops.
	 */
	protected class SmoothScroller implements Runnable {

		private Scroller delegatee;
		private View view;

		private int lastX;
		private int lastY;

		SmoothScroller(View view) {
			this.view = view;
			this.delegatee = new Scroller(view.getContext());
		}

		public boolean isFinished() {
			return delegatee.isFinished();
		}

		public void fling(int velocityX, int velocityY) {
			lastX = (int) (pressedX);
			lastY = (int) (pressedY);

			// The Scroller's start point only feeds the differences taken in run(), so starting at
			// the last pressed position is enough. The Integer.MIN_VALUE and MAX_VALUE limits
			// leave the fling unbounded here, so the document decides where it stops.
			delegatee.fling(lastX, lastY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
					Integer.MIN_VALUE, Integer.MAX_VALUE);

			view.post(this);
		}

		int getDuration() {
			return delegatee.getDuration();
		}

		public void stop() {
			delegatee.forceFinished(true);
		}

		@Override
		public void run() {
			// Check parameters, activity status, and runnable conditions
			if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
				return;
			}

			boolean keepScrolling = delegatee.computeScrollOffset();

			final int x = delegatee.getCurrX();
			final int y = delegatee.getCurrY();

			// This is last minus current, the same sign convention as onScroll's distance. A
			// finger moving right gives a growing currX and a negative diff. For example, a lastX
			// of 500 and a currX of 520 give moveBy(-20, ...).
			final int diffX = lastX - x;
			final int diffY = lastY - y;

			if (diffX != 0 || diffY != 0) {
				// keepScrolling is replaced by the moveBy result, so the fling ends as soon as the
				// document can no longer move, even if the Scroller still has time left.
				keepScrolling = writeInterface.moveBy(document, diffX, diffY);
				lastX = x;
				lastY = y;

				// Carry on a direct text selection while scrolling
				if (mIsDirectTextSelection) {

					switch (mSelectionState.ordinal()) {
					case 1:
					case 2:
					case 3:
						moveTextSelection(mTempMouseEvent);
						break;
					default:
						break;
					}
				}
			}

			if (keepScrolling) {
				requestScrollbarFadeIn();
				idle = false;

				// / Pause Native background job while scrolling
				writeInterface.pauseBackgroundJob(document);

				view.post(this);
			} else {
				onFlingEnded();
			}
		}

	}

	protected void updateShapeSelection() {
		mShapeSelectionHandler.updateShapeSelection();
		view.invalidate();
	}

	/////////////////////////////// Scroll Handler 관련 함수 //////////////////////////////////////////

	protected void requestScrollbarFadeIn() {
		((WriteScrollView) activity.findViewById(R.id.write_scroll_view)).requestFadeIn();
	}

	protected void requestScrollbarFadeOut(int delay) {
		((WriteScrollView) activity.findViewById(R.id.write_scroll_view)).requestFadeOut(delay);
	}

	protected void requestFastScroller(float velocityX, float velocityY) {
		((WriteScrollView) activity.findViewById(R.id.write_scroll_view)).requestFastScroller(velocityX, velocityY);
	}

	/** Generic mouse event handler */
	@Override
	public boolean onMouseEvent(MotionEvent e) {
		boolean result = false;

		switch (e.getAction()) {
		case 2147483646:

		// Both action codes reach onMouseRightEvent, but only Integer.MAX_VALUE shows the menu
		// there.
		case Integer.MAX_VALUE:
			result = onMouseRightEvent(e);
			break;
		case 2147483645:
			result = onMouseWheelEvent(e);
			break;
		}

		return result;
	}

	/**
	 * Do handling right click of a mouse.
	 *
	 * @param event
	 */
	protected boolean onMouseRightEvent(MotionEvent event) {

		if (!view.isEnabled()) {
			return false;
		}

		if (event.getAction() == Integer.MAX_VALUE) {

			final int docId = activity.getDocId();

			// Update Hyperlink
			HyperlinkInfo info = activity.getWriteInterface().getHyperlinkInfo(activity.getDocType(), docId, false);
			// Hyperlink menu items are excluded when the selection covers a link that is not
			// single.
			if (info.type != 0 && !info.isSingle()) {
				mContextMenuHandler.setExceptHyperlinkMenuItem(true);
			} else {
				mContextMenuHandler.setExceptHyperlinkMenuItem(false);
			}
			mContextMenuHandler.showContextMenuOnTextSelection(event, SelectionState.ON_RIGHT);

			return true;
		}
		return false;
	}

	/**
	 * Do handling mouse wheel events.
	 *
	 * @param e
	 */
	protected boolean onMouseWheelEvent(MotionEvent e) {

		mShapeSelectionHandler.setVisibleShapeSelection(false);

		if ((e.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
			return false;
		}

		if (WriteUtils.ctrlPressed(e)) {

			float zoomFactor = writeInterface.getZoom(document);

			// A Ctrl plus wheel step changes the zoom by 0.1 in each direction. No clamping is
			// done here.
			if (e.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
				zoomFactor -= 0.1;
			} else {
				zoomFactor += 0.1;
			}
			WriteUtils.changeZoomOnCenter(activity, zoomFactor);

			return true;
		}

		// Get the visible bounds
		final Display display = activity.getWindowManager().getDefaultDisplay();
		// The wheel scroll flings at half the display size in pixels per second. For example, a
		// display height of 1920 gives a vertical fling of 960. Holding Shift makes the fling
		// horizontal.
		display.getRectSize(mBounds);
		// The fling starts from the pointer position, because SmoothScroller.fling reads pressedX
		// and pressedY.
		pressedX = e.getX();
		pressedY = e.getY();

		state = 2;
		mContextMenuHandler.dismissContextMenu();

		// Set the velocity to the scroller
		if (e.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {

			if (WriteUtils.shiftPressed(e)) {
				scroller.fling(-mBounds.width() / 2, 0);
			} else {
				scroller.fling(0, -mBounds.height() / 2);
			}
		} else {

			if (WriteUtils.shiftPressed(e)) {
				scroller.fling(mBounds.width() / 2, 0);
			} else {
				scroller.fling(0, mBounds.height() / 2);
			}
		}

		return true;
	}

	/**
	 * Start text selection
	 */
	private void startTextSelection(MotionEvent e) {

		final int docType = activity.getDocType();
		final int docId = activity.getDocId();

		writeInterface.informPosition(docType, docId, e.getX(), e.getY(), false, false, false);
		writeInterface.selectPosition(docType, docId);
		writeInterface.moveSelection(docId, e.getX(), e.getY(), mSelectionEvent);

		// / Update the state
		mSelectionEvent = 1;
		// The text selection is marked as in progress, so later scroll events extend it rather
		// than dragging a handle.
		mSelectionState = SelectionState.ON_CENTER;
		mSelectionHandlerOnMove = true;
		mIsDirectTextSelection = true;

		view.postInvalidate();
	}

	private void moveTextSelection(MotionEvent e2) {
		// Do text selection
		final int docId = activity.getDocId();
		final int selectionState = writeInterface.moveSelection(docId, e2.getX(), e2.getY(), mSelectionEvent);

		// A collapsed selection counts as a caret. Otherwise a return of 2 or 1 chooses which end
		// is being moved.
		if (writeInterface.hasCaret(docId)) {
			mSelectionState = SelectionState.ON_CENTER;
		} else if (selectionState == 2) {
			mSelectionState = SelectionState.ON_RIGHT;
		} else if (selectionState == 1) {
			mSelectionState = SelectionState.ON_LEFT;
		}

		view.postInvalidate();
	}

	/**
	 * Scroll by edge
	 */
	protected void scrollByEdge(MotionEvent e2, boolean isForce) {

		// Get the visible bounds
		WriteUtils.getVisibleBounds(view, mBounds);
		// The bounds are moved to the origin so they can be compared with view-relative event
		// coordinates.
		mBounds.offset(-mBounds.left, -mBounds.top);

		float dx = 0;
		float dy = 0;

		float scrollDelta = 0.0f;
		float scrollEdge = 0.0f;
		Resources res = activity.getResources();
		scrollDelta = res.getDimensionPixelSize(R.dimen.write_scroll_delta);
		scrollEdge = res.getDimensionPixelSize(R.dimen.write_scroll_edge);

		// Only one axis scrolls per call, with priority left, right, top, then bottom. A corner
		// therefore scrolls horizontally.
		if (mBounds.left + scrollEdge > e2.getX()) {
			dx = -scrollDelta;
		} else if (mBounds.right - scrollEdge < e2.getX()) {
			dx = scrollDelta;
		} else if (mBounds.top + scrollEdge > e2.getY()) {
			dy = -scrollDelta;
		} else if (mBounds.bottom - scrollEdge < e2.getY()) {
			dy = scrollDelta;
		}

		// Check
		if (dx != 0 || dy != 0) {
			writeInterface.moveBy(activity, dx, dy);
			mShapeSelectionHandler.updateShapeSelection();
		}
	}

	private void checkNativeView() {
		// The flag is set before posting, so repeated layout callbacks post at most one runnable
		// to show the view.
		if (activity.isReadyNativeView() == false) {
			activity.setReadyNativeView(true);

			// Run in UI to avoid unexpected thread issue
			activity.runOnUiThread(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// Check parameters, activity status, and runnable conditions
					if (activity == null || activity.isFinishing() || activity.getAPILevel().isDestroyed()) {
						return;
					}

					// Show native view
					view.setVisibility(View.VISIBLE);

					// Run additional job
					onOpenCompleted();
				}
			});
		}
	}

	private void prepareAutoScroll(MotionEvent e) {
		// Check mouse y-position
		float y = e.getY();
		// Auto-scroll triggers within twice the edge dimension of the top or bottom, which is a
		// wider band than scrollByEdge uses.
		float scrollEdge = activity.getResources().getDimensionPixelSize(R.dimen.write_scroll_edge) * 2;
		float scrollDelta = activity.getResources().getDimensionPixelSize(R.dimen.write_scroll_delta);

		WriteUtils.getVisibleBounds(view, mBounds);
		mBounds.offset(-mBounds.left, -mBounds.top);

		if (y - mBounds.top <= scrollEdge) {
			mIsAutoScroll = true;
			autoScroll(MotionEvent.obtain(e), -scrollDelta);
		} else if (mBounds.bottom - y <= scrollEdge) {
			mIsAutoScroll = true;
			autoScroll(MotionEvent.obtain(e), scrollDelta);
		} else {
			mIsAutoScroll = false;
		}
	}

	/**
	 * The method reposts itself every 100 ms with the same event, moving the handler and scrolling
	 * each time. It stops only after mIsAutoScroll becomes false through onUp, the next onScroll,
	 * or a move out of the edge band.
	 */
	private void autoScroll(final MotionEvent e, final float scrollEdge) {

		// Move the left or right handler
		final int docId = activity.getDocId();
		writeInterface.moveSelectionHandler(docId, e.getX(), e.getY() - mAdvancedSelectionOffset, mSelectionEvent,
				mSelectionState == SelectionState.ON_LEFT);

		// Auto scroll
		writeInterface.moveBy(activity, 0, scrollEdge);

		// Redraw
		view.postInvalidate();

		// Check auto scroll
		final int generation = mAutoScrollGeneration;
		activity.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mIsAutoScroll && generation == mAutoScrollGeneration) {
					autoScroll(e, scrollEdge);
				} else {
					e.recycle();
				}
			}
		}, 100);
	}

}
