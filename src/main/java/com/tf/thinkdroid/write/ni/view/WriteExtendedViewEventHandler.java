/*
 * Turns touch, gesture, pinch, mouse and pen-hover input on the document viewer into
 * WriteInterface calls, and reacts to engine callbacks about filtering, layout, paging, find and
 * action mode changes. The gesture methods share one state byte. onDown turns a running fling into
 * PRE_SCROLL_FLING, onScroll sets SCROLL, and onFling and the wheel handler set FLING.
 * onScaleBegin and onScaleEnd save and restore the state around ZOOM, and onUp or onFlingEnded
 * return it to DEFAULT. onDown records the press point and any touched selection handle, which the
 * later scroll, tap and long-press callbacks read, while flings run through the inner
 * SmoothScroller, which calls onFlingEnded when motion stops. Background engine jobs are paused
 * while input moves the document and resumed on up, cancel or fling end, and a partial wake lock
 * is acquired when a filter starts.
 */
package com.tf.thinkdroid.write.ni.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;

import com.tf.common.util.UnitConverter;
import com.tf.ni.Bounds;
import com.tf.ni.HyperlinkInfo;
import com.tf.ni.Position;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.view.GestureHandler;
import com.tf.thinkdroid.common.widget.WaitDialog;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.IWriteStatusManager;
import com.tf.thinkdroid.write.ni.ui.IWriteUIManager;
import com.tf.thinkdroid.write.ni.ui.WriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.tf.thinkdroid.write.ni.viewer.DocumentSessionManager;
import com.tf.thinkdroid.write.ni.widget.ViewerShapeSelectionHandler;

import java.util.ArrayList;
import java.util.List;

public class WriteExtendedViewEventHandler implements WriteEventHandler, WriteScrollView.FastScrollListener,GestureDetector.OnDoubleTapListener,GestureHandler.GestureListener
{
	
	private static final String TAG = "WriteViewEventHandler";
	private static final boolean DEBUG = false;
	/* User's touch behaviour toilerance.*/
	protected int mSelectionTouchSlop;
	
	/**
	 * Touch tolerance in pixels (30 dp, set in init), used in onDown to widen the hit boxes of the
	 * two selection handles.
	 */
	private int mTouchSlop;
	
	/* State values.*/
	protected final static byte DEFAULT = 0;
	/**
	 * PRE_SCROLL_FLING marks a fling interrupted by a new press; onUp leaves that state alone so
	 * that onFlingEnded is the one that resets it to DEFAULT.
	 */
	protected final static byte SCROLL = 1;
	protected final static byte FLING = 2;
	protected final static byte PRE_SCROLL_FLING = 3;
	protected final static byte ZOOM = 4;

	/* State constants.*/
	protected byte state;
	/**
	 * State before the current pinch: onScaleBegin saves it, onScaleEnd restores it, and onUp
	 * clears it to DEFAULT.
	 */
	protected byte prevState;
	
	/**
	 * Reset to 0 in onDown and set to 1 at the end of the first onScroll, so the first handle-drag
	 * call to moveSelectionHandler in a gesture passes 0 and later calls pass 1.
	 */
	protected int mSelectionEvent;
	
	/**
	 * Vertical distance from the press point to the middle of the touched handle's bound, computed
	 * in onDown and subtracted from later touch Y so the handle keeps its offset from the finger.
	 */
	protected float mAdvancedSelectionOffset;

	/**
	 * Which selection element the gesture started on; onDown sets NONE, ON_LEFT or ON_RIGHT,
	 * onScroll can swap the two handles, and onFling refuses to fling for any value listed in its
	 * switch.
	 */
	protected SelectionState mSelectionState = SelectionState.NONE;
	
	/**
	 * While true, updateSelection returns false without calling the engine; onDown clears it on
	 * each press.
	 */
	protected boolean mSelectionConfirmed;

	
	/**
	 * Pinch bookkeeping: the zoom and scroll position at onScaleBegin, the starting finger span,
	 * and the last applied zoom, which onScale uses to skip tiny changes.
	 */
	private float startZoomFactor;
	private Position zoomPos;
	private float distanceOnPinch;
	private float prevZoomFactor;
	private float ignorableZoom;
	/**
	 * Content layout bounds read in onScaleBegin; a positive left edge is taken off the pivot's
	 * absolute X.
	 */
	private Bounds contentBounds;
	/**
	 * Pinch focus in view pixels, fixed at onScaleBegin and reused by every onScale call.
	 */
	private float pivotX, pivotY;
	/**
	 * Document point under the pinch focus, in twips at zoom 1; onScale scrolls so this point
	 * stays under the focus.
	 */
	private float absTwipX, absTwipY;
	
	/** Last touch point.*/
	private float pressedX;
	/**
	 * Last press point, set by onDown or the wheel handler; taps, long press and
	 * SmoothScroller.fling read it.
	 */
	private float pressedY;

	/**
	 * Whether no fling was running at the last onDown; onSingleTapConfirmed hit-tests hyperlinks
	 * only when it was true, so a tap that stops a fling opens no link.
	 */
	protected boolean scrollerFinished;

	/** Whether scroller was stopped by a user action, such as touching on the view.*/
	private boolean mFlingForceStopped;
	
	/* Time when the last fling started.*/
	private long scrollStartTime;

	/**
	 * Scratch rectangle reused for the hover area, the wheel scroll display size and the
	 * auto-scroll edge checks.
	 */
	private Rect mBounds;

	/**
	 * Saved zoom and positions for the double-tap toggle between the fitted zoom and the zoom
	 * before it; onScaleEnd clears its active flag.
	 */
	FittedZoomContext fittedZoomContext = new FittedZoomContext();
	
	/**
	 * Listeners notified by onPageChanged; addPageChangeListener skips an instance already in the
	 * list.
	 */
	private List<IPageChangedListener> pageChangeListenerList;
	/**
	 * Set by onLayoutStarted so that the next onLayouting posts a redraw even if the page did not
	 * change.
	 */
	private boolean layoutStarted;
	/**
	 * Dialog shared by filter stage 1 (saving) and find type 1; the matching end callback cancels
	 * and clears it after 100 ms.
	 */
	private Dialog progressDialog;
	/**
	 * Cleared while a fling frame moves the document and set again on fling end or touch cancel;
	 * read through isIdle.
	 */
	protected boolean idle;
	
	/* Instances.*/
	protected WriteView view;
	protected WriteDocument document;
	protected WriteInterface writeInterface;
	private WriteContextMenuHandler mContextMenuHandler;

	protected ViewerShapeSelectionHandler mShapeSelectionHandler;

	private SmoothScroller scroller;

	/**
	 * Partial wake lock acquired in onFilterStarted and released in onFilterEnded or onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;
	private int totalPage;

	protected IWriteStatusManager mWriteStatusManager;

	protected IWriteUIManager mWriteUIManager;
	private AbstractWriteActivity activity;

	/**
	 * True while a handle drag rests in the top or bottom edge zone; the posted auto-scroll loop
	 * keeps running only while it stays true.
	 */
	private boolean mIsAutoScroll = false;

	/**
	 * Bumped by each prepareAutoScroll call so that any older auto-scroll loop sees a stale
	 * generation and stops, leaving only the newest loop running.
	 */
	private int mAutoScrollGeneration;

	private SamsungUtils.SPenHoverFlingListener mSPenHoverFlingListener;

	/**
	 * Creates the event handler.
	 */
	public WriteExtendedViewEventHandler(WriteInterface writeInterface,
			WriteDocument document, AbstractWriteActivity activity, IWriteView view)
	{
		this.writeInterface = writeInterface;
		this.document = document;
		// The view must be a WriteView; the cast throws ClassCastException for any other
		// IWriteView.
		this.view = (WriteView) view;
		this.activity = activity;
		mWriteUIManager = this.activity.getWriteUIManager();
		mWriteStatusManager = this.activity.getWriteStatusManager();
		mContextMenuHandler = (WriteContextMenuHandler) mWriteUIManager.getContextMenuHandler();
		mShapeSelectionHandler = this.view.getShapeSelectionHandler();
		// init runs last because it builds the SmoothScroller from the view field set above.
		init(activity);
	}
	
	/**
	 * Initiates this object. 
	 */
	private void init(Activity context)
	{		
		// Slops scale with screen density: at density 1.5, the 55 dp selection slop becomes
		// round(82.5) = 83 pixels and the 30 dp touch slop becomes 45 pixels.
		mSelectionTouchSlop = Math.round(55 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = Math.round(30 * context.getResources().getDisplayMetrics().density);
		zoomPos = new Position();
		contentBounds = new Bounds();
		// Smallest zoom step onScale applies: screen width divided by 360000, e.g. 1080 / 360000 =
		// 0.003 on a 1080-pixel-wide screen.
		ignorableZoom = context.getResources().getDisplayMetrics().widthPixels / 360000f;
		scroller = new SmoothScroller(view);
		pageChangeListenerList = new ArrayList<IPageChangedListener>();
		
		mBounds = new Rect();
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Document filter lock");
		
		// Pen hover scrolling comes through this listener: onFling starts a fling from the hover
		// velocity, and isMoreScroll moves the document one step per call.
		mSPenHoverFlingListener = new SamsungUtils.SPenHoverFlingListener()
		{

			@Override
			public void onFling(float velocityX, float velocityY)
			{
				// Setting FLING first lets onFlingEnded reset the state when the new fling stops.
				state = FLING;
				scroller.stop();
				scroller.fling((int) velocityX, (int) velocityY);
			}

			@Override
			public boolean isMoreScroll(float distanceX, float distanceY)
			{
				// Only the sign of each distance matters; it becomes a one-step move in the
				// opposite direction, so (12.5, -3) becomes moveBy(-1, 1), and a zero distance
				// stays zero.
				if(distanceX > 0)
				{
					distanceX = -1;
				}
				else if(distanceX < 0)
				{
					distanceX = 1;
				}
				
				if(distanceY > 0)
				{
					distanceY = -1;
				}
				else if(distanceY < 0)
				{
					distanceY = 1;
				}
				
				if(document != null && writeInterface != null)
				{
					return writeInterface.moveBy(document, distanceX, distanceY);
				}
				
				// Without a document or interface, it reports that more scrolling is possible.
				return true;
			}
			
		};
	}
	
	/**
	 * Adds a page change listener.
	 */
	public void addPageChangeListener(IPageChangedListener l)
	{
		if(pageChangeListenerList.indexOf(l)==-1)
		{
			pageChangeListenerList.add(l);
		}
	}
	
	/**
	 * Removes a page change listener.
	 */
	public void removePageChangeListener(IPageChangedListener l)
	{
		pageChangeListenerList.remove(l);
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public boolean onTouchEvent(MotionEvent e) 
	{
		// Only cancel and up are handled here; down, move and any other action return false.
		switch (e.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			// Cancel resets SCROLL and PRE_SCROLL_FLING to DEFAULT but leaves FLING and ZOOM as
			// they are, then resumes the background jobs paused in onDown.
			if (state == SCROLL) {
				view.invalidate();
				state = DEFAULT;
			} else if (state == PRE_SCROLL_FLING) {
				view.invalidate();
				state = DEFAULT;
			}

			idle = true;
			writeInterface.resumeBackgroundJob(document);
			return false;

		case MotionEvent.ACTION_UP:

			return onUp(e);
	}
	return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		mShapeSelectionHandler.setVisibleShapeSelection(false);
		boolean isDrawingMode = activity.getWriteView().isFreedrawMode();
		int selType = writeInterface.getSelectionType(activity.getDocId());
		// With a non-text object selected outside free-draw mode, only hover-enter is acted on, by
		// clearing the hover icon, and hover scrolling is skipped.
		if(selType != WriteConstants.SelectionType.NONE && selType != WriteConstants.SelectionType.TEXTS && !isDrawingMode)
		{
			if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER)
			{
				SamsungUtils.setHoverIcon(view, null);
			}
		}
		else
        {
	        // The visible bounds are shifted to start at (0,0), and when the action bar shows
	        // outside full screen their top moves below the bar, so hover scrolling uses only the
	        // uncovered area.
	        WriteUtils.getVisibleBounds(view, mBounds);
			mBounds.offset(-mBounds.left, -mBounds.top);
			boolean isShowingActionBar = activity.getActionBar().isShowing();
			boolean isFullScreen = activity.fullScreener.isFullScreen();
			if(isShowingActionBar && !isFullScreen)
			{
				mBounds.top = activity.getActionBar().getHeight();
			}
			int action = event.getAction();
			// Hover-enter stops full-screen auto-hide and hover-exit restores it.
			if(action == MotionEvent.ACTION_HOVER_ENTER)
			{
				SamsungUtils.removeAutoHideFullScreenForHover(activity);
			}
			else if(action == MotionEvent.ACTION_HOVER_EXIT)
			{
				SamsungUtils.addAutoHideFullScreenForHover(activity);
			}
			SamsungUtils.handleSPenHoverScrollEvent(activity, view, event, mSPenHoverFlingListener, mBounds);
		}
		// Always returns false, so the event is never reported as consumed here.
		return false;
	}

	public boolean onDown(MotionEvent e) 
	{
		// Per-gesture selection flags are reset on every press.
		mSelectionEvent = 0;
		mSelectionState = SelectionState.NONE;
		
		// The running state is read before the scroller is stopped, since onSingleTapConfirmed
		// uses it to tell a plain tap from a tap that stopped a fling.
		scrollerFinished = scroller.isFinished();
		mSelectionConfirmed = false;
		mFlingForceStopped = false;

		if (!scrollerFinished)
		{
			scroller.stop();
			
			mFlingForceStopped = true;
		}

		// Background jobs stay paused for the gesture; onUp, cancel or onFlingEnded resume them.
		writeInterface.pauseBackgroundJob(document);

		// A fling cut short by this press becomes PRE_SCROLL_FLING so that onUp does not reset it.
		if (state == FLING)
		{
			state = PRE_SCROLL_FLING;
		}

		int eventX = (int) e.getX();
		int eventY = (int) e.getY();
		setPressedX(eventX);
		setPressedY(eventY);
		
		scroller.stop();
		
		int docId = document.getDocId();

		// touched handler
		if (writeInterface.hasSelection(docId))
		{
			// Each handle's hit box is the handle size grown by the slop, with about half a slop
			// on each side and above and nothing below. With a 40x50 handle, slop 45, bound left
			// 300 and bound bottom 500, the left box spans x 238..323 and y 478..550.
			int handleWidth = view.getSelectionHandler().getWidth();
			int handleHeihgt = view.getSelectionHandler().getHeight();
			Bounds bound = new Bounds();

			// check if left handle is touched

			writeInterface.modelToScreen(docId, true, bound);
			int left = bound.getLeft() - handleWidth - mTouchSlop / 2;
			int top = bound.getBottom() - mTouchSlop / 2;
			int width = handleWidth + mTouchSlop;
			int height = handleHeihgt + mTouchSlop / 2;
			if (left <= eventX && eventX <= left + width && top <= eventY
					&& eventY <= top + height)
			{
				mSelectionState = SelectionState.ON_LEFT;
				// The offset is measured from the middle of the bound: bottom 500, height 40 and
				// press y 490 give 490 - 480 = 10.
				mAdvancedSelectionOffset = e.getY() - (bound.getBottom() - bound.getHeight() / 2);
				return true;
			}

			// check if right handle is touched

			writeInterface.modelToScreen(docId, false, bound);
			left = bound.getLeft() - mTouchSlop / 2;
			top = bound.getBottom() - mTouchSlop / 2;
			if (left <= eventX && eventX <= left + width && top <= eventY && eventY <= top + height)
			{
				mSelectionState = SelectionState.ON_RIGHT;
				mAdvancedSelectionOffset = e.getY() - (bound.getBottom() - bound.getHeight() / 2);
				return true;
			}
			
			// No handle was hit, so the selection handler is told the state is NONE.
			view.getSelectionHandler().updateSelectionState(mSelectionState);
		}

		// Every press is consumed, so the detector goes on to deliver scroll, fling and tap
		// callbacks.
		return true;
	}

	public boolean onUp(MotionEvent e)
	{
		// Lifting the finger ends any auto-scroll loop at its next step.
		mIsAutoScroll = false;

		updateShapeSelection();
		writeInterface.resumeBackgroundJob(document);

		// PRE_SCROLL_FLING is left in place here; onFlingEnded resets it and fades the scrollbar
		// instead.
		if (state != PRE_SCROLL_FLING)
		{
			requestScrollbarFadeOut(200);
			state = DEFAULT;
			prevState = DEFAULT;
		}
		view.setContentDrawMode(1);

		return true;
	}

	private void updateUI(MotionEvent e)
	{
		mWriteStatusManager.updateUIStatus(-3, false);
	}
	
	protected boolean updateSelection(float x, float y, boolean start, boolean last)
	{
		// Returns false without calling the engine when the view is disabled or the selection is
		// confirmed; onSingleTapConfirmed uses the result to decide whether to look for
		// hyperlinks.
		if (!view.isEnabled() || mSelectionConfirmed)
		{
			return false;
		}
		
		writeInterface.informPosition(document.getDocType(), document.getDocId(), x, y, start, last, true);
		writeInterface.selectPosition(document.getDocType(), document.getDocId());
		view.postInvalidate();
		
		return true;
	}

	/**
	 * Handles the fling event using OnGestureListener#onFling(MotionEvent,MotionEvent,float,float).
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// No fling happens during a pinch or when the gesture started on a selection element.
		mShapeSelectionHandler.setVisibleShapeSelection(false);
		if (state == ZOOM)
		{
			return false;
		}
		switch (mSelectionState)
		{
		case ON_LEFT:
		case ON_RIGHT:
		case ON_CARET:
		case ON_TABLE:
		case ON_SHAPE:
		case ON_CROP:
			return false;
		default:
		}
		state = FLING;
		// A fling slower than the platform minimum is dropped after the running fling is stopped:
		// with a minimum of 75, velocity (30, 40) has speed 50 and is dropped.
		int minVelocity = ViewConfiguration.get(view.getContext()).getScaledMinimumFlingVelocity();
		scroller.stop();
		if(minVelocity > (int)Math.hypot(velocityX, velocityY))
		{
			return false;
		}
		requestScrollbarFadeIn();
		requestFastScroller(velocityX, velocityY);
		// The start time lets onDrawingCached estimate how much of the fling is left.
		scrollStartTime = System.currentTimeMillis();
		// Adding 0.5 before truncation rounds positive velocities to the nearest integer.
		scroller.fling((int)(velocityX + .5f), (int)(velocityY + .5f));
		view.setContentDrawMode(2);
		
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
		// Long press does nothing on low-end devices running below Lollipop.
		if (FileTypes.isLowEndDevice(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		
		view.performLongClick();
		
		// Only the default mode starts a selection at the press point and enters the action mode.
		int actionMode = activity.getActionMode();
		if (actionMode == AbstractWriteActivity.ACTION_MODE_VIEWER_DEFAULT)
		{
			updateSelection(pressedX, pressedY, true, true);
			activity.startActionMode();
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		
		// A scroll gesture enters full screen unless the view is in free-draw mode.
		if(activity.fullScreener.isScrollGesture(e1) && !view.isFreedrawMode())
		{
			activity.fullScreener.setFullScreen(true);
		}
		mShapeSelectionHandler.setVisibleShapeSelection(false);
		boolean used = false;
		// Distances are truncated, so a move under one pixel, such as 0.7, moves nothing, although
		// mSelectionEvent is still advanced below.
		int moveX = (int) distanceX;
		int moveY = (int) distanceY;
		
		if (moveX != 0 || moveY != 0)
		{
			switch (mSelectionState)
			{
			case ON_LEFT:
			case ON_RIGHT:
			    // Handle dragging works only in the selection action mode; in other modes the gesture
			    // is consumed without effect.
			    if(activity.getActionMode() == AbstractWriteActivity.ACTION_MODE_VIEWER_SELECTION)
			    {
					int docId = document.getDocId();
					
					// Just drag left or right resizing handle.
					if (writeInterface.moveSelectionHandler(docId, e2.getX(), e2.getY() - mAdvancedSelectionOffset, mSelectionEvent, (mSelectionState == SelectionState.ON_LEFT)))
					{
						view.invalidate();
						
						mIsAutoScroll = false;
						
						// After each successful handle move, the edge check either starts a fresh
						// auto-scroll loop or stops the current one.
						prepareAutoScroll(e2);
						
						used = true;
					}
					else
					{
						if (mSelectionState == SelectionState.ON_LEFT)
						{
							mSelectionState = SelectionState.ON_RIGHT;
						}
						else
						{
							mSelectionState = SelectionState.ON_LEFT;
						}
						
						view.getSelectionHandler().updateSelectionState(mSelectionState);
						
						used = true;
					}
			    }
				break;

			default:
				// Any other gesture scrolls the document by the truncated distance unless a pinch
				// is in progress.
				if (state != ZOOM)
				{
					if (view.getContentDrawMode() == 1)
					{
						view.setContentDrawMode(4);
					}
					
					requestScrollbarFadeIn();
	
					state = SCROLL;
					writeInterface.moveBy(document, moveX, moveY);
					used = true;
				}
				break;
			}
		}
		
		if (mSelectionEvent == 0)
		{
			mSelectionEvent = 1;
		}
		
		// A scroll while fitted zoom is active is recorded on the fitted zoom context.
		if(fittedZoomContext.active)
		{
			fittedZoomContext.moved = true;
		}
		return used;
	}

	
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// Returns false, leaving double taps to onDoubleTapEvent, which acts on the second tap's
		// up event.
		return false;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		
		// Double taps are ignored in selection mode.
		if (activity.getActionMode() == AbstractWriteActivity.ACTION_MODE_VIEWER_SELECTION)
		{
			return false;
		}
		
			switch(e.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					// First double tap: the zoom and position are saved, the tapped document Y is
					// converted to twips at zoom 1, the fitted zoom is applied, and the view
					// scrolls so that row stays under the finger with X at 0.
					if (!fittedZoomContext.active)
					{
						fittedZoomContext.prevZoom = writeInterface.getZoom(document);
						
						writeInterface.getPosition(document, fittedZoomContext.prevPos);
						
						float twipY = UnitConverter.pixelToTwip(fittedZoomContext.prevPos.y + e.getY()) / fittedZoomContext.prevZoom;
						float fittedZoom = writeInterface.getFittedZoomAtScreen(document.getDocId());
						
						writeInterface.changeZoom(document, fittedZoom);
						
						float zoomPosY = UnitConverter.twipToPixel(twipY) * fittedZoom - e.getY();
						Position zoomPos = new Position();
						zoomPos.y = zoomPosY;
						zoomPos.x = 0;
						writeInterface.moveTo(document, zoomPos);
						
						writeInterface.getPosition(document, fittedZoomContext.currentPos);
						fittedZoomContext.active = true;
						fittedZoomContext.moved = false;
					}
					else
					{
						// A saved zoom below 0.25 leaves the fitted zoom in place and returns
						// false.
						if (fittedZoomContext.prevZoom < 0.25)
						{
							return false;
						}
						
						float zoom = writeInterface.getZoom(document);
						Position pos = writeInterface.getPosition(document);
						
						float fittedZoom = writeInterface.getFittedZoomAtScreen(document.getDocId());
						
						// If the saved zoom exceeds the fitted one, the restore position is
						// rebuilt so the tapped point lands under the finger at the saved zoom.
						// Otherwise the saved position only gains the vertical distance scrolled
						// since fitting, rescaled to the saved zoom.
						if (fittedZoomContext.prevZoom > fittedZoom)
						{
							
							float zoomPosX; 
							float zoomPosY;
							
							float viewX = UnitConverter.pixelToTwip(e.getX()) / zoom;
							float viewY = UnitConverter.pixelToTwip(e.getY() + pos.y) / zoom;
							
							
							zoomPosX = UnitConverter.twipToPixel(viewX) * fittedZoomContext.prevZoom;
							zoomPosY = UnitConverter.twipToPixel(viewY) * fittedZoomContext.prevZoom;
							
							fittedZoomContext.prevPos.x = zoomPosX - e.getX();
							fittedZoomContext.prevPos.y = zoomPosY - e.getY();
						}
						else
						{
							Position viewPos = fittedZoomContext.currentPos;
							
							float viewY = UnitConverter.pixelToTwip(pos.y - viewPos.y) / zoom;
							
							float zoomPosY = UnitConverter.twipToPixel(viewY) * fittedZoomContext.prevZoom;
							
							fittedZoomContext.prevPos.y += zoomPosY;
						}
						
						// Zooms are compared at two decimals: 1.004 and 1.009 both give 100, so
						// nothing is restored and fitted zoom stays active.
						if ((int)(fittedZoom * 100) != (int) (fittedZoomContext.prevZoom * 100))
	                    {
	                        writeInterface.changeZoom(document, fittedZoomContext.prevZoom);
	                        writeInterface.moveTo(document, fittedZoomContext.prevPos);
	                        fittedZoomContext.active = false;
	                    }
						
						// The shape selection refresh and context menu run whether or not the zoom
						// was restored.
						updateShapeSelection();
						mContextMenuHandler.showContextMenu(e, SelectionState.ON_SHAPE);
					}
					break;
				}
				// Moves during the second tap return false.
				case MotionEvent.ACTION_MOVE:
				{
					return false;
				}
				default:
				{
					break;
				}
				
			}
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		// Returns true without acting; tap handling waits for onSingleTapConfirmed, which the
		// detector fires only when no double tap follows.
		return true;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// In selection mode, the tap goes to the engine as a start-and-last position.
		if (activity.getActionMode() == AbstractWriteActivity.ACTION_MODE_VIEWER_SELECTION)
		{
			updateSelection(pressedX, pressedY, true, true);
		}
		else
		{
			// Outside selection mode, a tap that stopped no fling is first checked against the
			// engine's hyperlink test. If that fails, it is checked against the press point, and
			// then the position is sent again with start set before the link is opened.
			if(scrollerFinished && updateSelection(pressedX, pressedY, false, false))
			{
				if (writeInterface.isHyperlink(document.getDocType(), document.getDocId()))
				{
					openHyperlink();
				}
				else if (writeInterface.checkHyperlink(document.getDocType(), document.getDocId(), pressedX, pressedY))
				{
					updateSelection(pressedX, pressedY, true, false);
					openHyperlink();
				}
			}
			
			// The tap toggles full screen unless it only stopped a fling or the view is in
			// free-draw mode.
			if(!mFlingForceStopped && !view.isFreedrawMode())
			{
				activity.fullScreener.toggle();
			}
		}
		
		// A tap accepted by the shape selection handler opens the shape context menu.
		if(view.isUsedShapeSelection() && mShapeSelectionHandler.onSingleTapConfirmed(e))
		{
			mContextMenuHandler.showContextMenu(e, SelectionState.ON_SHAPE);
		}
		
		updateUI(e);
		
		return true;
	}

	/**
	 * A wrapper for {@link WriteScrollView#requestFadeIn()}.
	 */
	private void requestScrollbarFadeIn()
	{
		// The scroll view is looked up on every call, and the result is cast to WriteScrollView.
		WriteScrollView scrollView = (WriteScrollView) activity.findViewById(R.id.write_scroll_view);
		scrollView.requestFadeIn();
	}
		
	/**
	 * A wrapper for {@link WriteScrollView#requestFadeOut(int)}.
	 */
	private void requestScrollbarFadeOut(int delayTime)
	{
		WriteScrollView scrollView = (WriteScrollView) activity.findViewById(R.id.write_scroll_view);
		scrollView.requestFadeOut(delayTime);
	}

	/**
	 * A wrapper for {@link WriteScrollView#requestFastScroller(float, float)}.
	 */
	protected void requestFastScroller(float velocityX, float velocityY)
	{
		WriteScrollView scrollView = (WriteScrollView) activity.findViewById(R.id.write_scroll_view);
		scrollView.requestFastScroller(velocityX, velocityY);
	}	
	
	/**
	 * Returns false only for type 0. Type 2 jumps to a bookmark in the document, and type 1 opens
	 * the link data as a URL through an ACTION_VIEW intent. Any other type shows the invalid-link
	 * message only when isValid is false.
	 */
	boolean openHyperlink()
	{
		final HyperlinkInfo hyperlinkInfo = writeInterface.getHyperlinkInfo(document.getDocType(), document.getDocId(), false);
		if (hyperlinkInfo.type == 0)
		{
			return false;
		}
		else if (hyperlinkInfo.type == 2)
		{
			writeInterface.visitHyperlink(document.getDocType(), document.getDocId());
			writeInterface.goToBookmark(document.getDocId(), hyperlinkInfo.data);
			writeInterface.setRange(activity.getDocId(), 0, 0);
			DocumentSessionManager documentSessionManager = activity.getDocumentSessionManager();
			// The session's modified flag is cleared after visiting, so following a link leaves
			// the document reported as unmodified.
			if(documentSessionManager!=null && documentSessionManager.isModified())
			{
				documentSessionManager.setModified(false);
			}
			view.invalidate();
		}
		else if (hyperlinkInfo.type == 1)
		{
			// Launching the external viewer goes through ActivityRunner.
			ActivityRunner.run(activity, new Runnable() {
				
				@Override
				public void run()
				{
					writeInterface.visitHyperlink(document.getDocType(), document.getDocId());
					DocumentSessionManager documentSessionManager = activity.getDocumentSessionManager();
					if(documentSessionManager!=null && documentSessionManager.isModified())
					{
						documentSessionManager.setModified(false);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(WriteUtils.convertToURLString(hyperlinkInfo.data)));
					IntentUtils.startActivity(activity, intent);
				}
			});
		}
		else if (!hyperlinkInfo.isValid())
		{
			activity.showInvalidHyperlinkMsg(hyperlinkInfo.data);
		}
		
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// The state is saved so onScaleEnd can restore whatever was running before the pinch.
		prevState = state;
		state = ZOOM;

		startZoomFactor = writeInterface.getZoom(document);

		writeInterface.getPosition(document, zoomPos);
		writeInterface.getContentLayoutBounds(document.getDocId(), contentBounds);

		// pivot[*] : pivot point between two fingers from left-top of the
		// viewer.
		pivotX = detector.getFocusX();
		pivotY = detector.getFocusY();

		// twip[*] : points converted to twips from left-top of the content
		// given
		// pivot* and pos*.
		float twipX = UnitConverter.pixelToTwip(pivotX) / startZoomFactor;
		float twipY = UnitConverter.pixelToTwip(pivotY) / startZoomFactor;

		float posX = UnitConverter.pixelToTwip(zoomPos.x) / startZoomFactor;
		float posY = UnitConverter.pixelToTwip(zoomPos.y) / startZoomFactor;

		// absTwip[*] : absolute pivot position in twips
		absTwipX = posX + twipX;
		absTwipY = posY + twipY;

		// A positive content left offset is subtracted, with the result clamped at 0.
		if (contentBounds.left > 0)
		{
			absTwipX -= (float) contentBounds.left;
			if (absTwipX < 0)
			{
				absTwipX = 0;
			}
		}

		distanceOnPinch = detector.getCurrentSpan();

		view.setContentDrawMode(3);

		return true;
	}

	public boolean onScale(ScaleGestureDetector detector)
	{
		mShapeSelectionHandler.setVisibleShapeSelection(false);
		// Zoom scales with finger span: start zoom 1.5 with a span growing from 200 to 300 pixels
		// gives 1.5 * 1.5 = 2.25.
		float newZoom = startZoomFactor * (detector.getCurrentSpan() / distanceOnPinch);

		// A zero starting span can give NaN (0/0) or infinity; NaN is rejected here and infinity
		// is caught by the 4.0 clamp.
		if (Float.isNaN(newZoom))
		{
			return false;
		}
		
		// Pinch zoom is clamped to the range 0.1 to 4.0.
		if (newZoom < 0.1f)
		{
			newZoom = 0.1f;
		}
		else if (newZoom > 4.0f)
		{
			newZoom = 4.0f;
		}
		
		// Reduce loading due to too delicate zooming.
		if (Math.abs(newZoom - prevZoomFactor) < ignorableZoom)
		{
			return true;
		}

		writeInterface.changeZoom(document, newZoom);

		// Recalculate actual zooming factor.
		newZoom = writeInterface.getZoom(document);

		// Scaling between two fingers.
		float twipX = UnitConverter.pixelToTwip(pivotX) / newZoom;
		float twipY = UnitConverter.pixelToTwip(pivotY) / newZoom;

		zoomPos.x = UnitConverter.twipToPixel(absTwipX - twipX) * newZoom;
		zoomPos.y = UnitConverter.twipToPixel(absTwipY - twipY) * newZoom;

		writeInterface.moveTo(document, zoomPos);

		prevZoomFactor = newZoom;

		return false;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
		state = prevState;

		// A pinch ends fitted zoom, so the next double tap fits again instead of restoring.
		fittedZoomContext.active = false;

		activity.setFittedZoomStatus(false);
	}

	public boolean isIdle()
	{
		return idle;
	}

	public void onFastScrollStarted()
	{
		// Fast scrolling with the scroll view first stops any fling in progress.
		view.stopScroll();
		view.invalidate();
	}

	public void onFastScroll()
	{
		view.invalidate();
	}

	public void onFastScrollEnded()
	{
		view.invalidate();
	}

	/**
	 * Called by SmoothScroller when a fling frame finds no more motion.
	 */
	protected void onFlingEnded()
	{
		requestScrollbarFadeOut(200);

		idle = true;

		writeInterface.resumeBackgroundJob(document);

		if (state == FLING || state == PRE_SCROLL_FLING)
		{
			view.postInvalidate();
			state = DEFAULT;
		}
		
		updateShapeSelection();
		
		// Draw mode 4, which onScroll may set, is kept; any other mode returns to 1.
		if(view.getContentDrawMode() != 4)
		{
			view.setContentDrawMode(1);
		}

	}

	public void onResumed()
	{
		view.invalidate();
	}

	public void onPaused()
	{
	}
	
	@Override 
	public void onDestroy()
	{
		if (wakeLock != null)
		{
			DisplayUtils.releaseWakeLock(wakeLock);
		}
		
		wakeLock = null;
	}

	/**
	 * The wake lock is taken for every stage, and the UI work is posted with runOnUiThread. Stage
	 * 0 marks the document as not opened and locks full screen, while stage 1 shows the saving
	 * dialog unless export is synchronous.
	 */
	public void onFilterStarted(int stage, int readerOrWriter)
	{
		final String fileName = activity.getTargetPath();
		DisplayUtils.acquireWakeLock(wakeLock);
		if (stage == 0)
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					activity.setDocOpened(false);
					
					if (!activity.isFinishing())
					{
						activity.onPostFilterStarted();
						activity.fullScreener.setLocked(true);
						activity.fullScreener.disabled = true;
					}
				}
			});
		}
		else if(stage == 1 &&  !activity.isSyncExportMode())
		{
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					progressDialog = ProgressDialog.show(activity, "",
							activity.getResources().getString(R.string.msg_saving,fileName), true);
				}
			});
		}
	}

	public void onFiltering(int readOrWrite, int value)
	{
	}

	public void onFilterEnded(int stage)
	{
		// Nothing is done once the activity is finishing.
		if(activity.isFinishing())
        {
	        return;
        }
		
		DisplayUtils.releaseWakeLock(wakeLock);
		// Stage 0 sets the engine mode, then posts the layout and raises the open flag, which
		// onLayoutEnded later reads to finish opening.
		if(stage == 0)
		{
			writeInterface.setMode(document.getDocType(), document.getDocId(), 0);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// check validity of the activity
					if (activity == null
							|| activity.isFinishing()
							|| activity.isDestroyed())
					{
						return;
					}
					writeInterface.layout(document, true, 0);
					activity.setOpenFlag(true);
				}
			});
		}
		else if(stage == 1 && !activity.isSyncExportMode())
		{
			// The saving dialog is cancelled and cleared 100 ms later on the view's queue.
			view.postDelayed(new Runnable() {
				public void run()
				{
					if(progressDialog!=null)
					{
						progressDialog.cancel();
						progressDialog.hide();
						progressDialog = null;
					}
				}
			}, 100);
		}
	}

	/** Shows the page toast message and notifies page change listeners. */
	public void onPageChanged(final int currentPage)
	{
		// The toast is posted to the UI thread, but listeners are notified at once on the calling
		// thread, so they may run before the toast shows.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				WriteDocument doc = document;
				WriteInterface docElem = writeInterface;

				activity.getWriteUIManager().showPageToastMessage(docElem.getTotalPageCount(doc.getDocId()), currentPage);
			}
		});

		for(IPageChangedListener pageListener: pageChangeListenerList)
		{
			pageListener.onPageChanged(currentPage);
		}
	}

	/**
	 * Check if native view is ready for drawing and set related flags and show view.
	 */
	private void checkNativeView()
	{
		// Only the first call acts: it marks the native view ready and the zoom as fitted, then
		// makes the view visible.
		if (!activity.isReadyNativeView())
		{
			activity.setReadyNativeView(true);
			activity.setFittedZoomStatus(true);
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (!activity.isFinishing())
					{
						view.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void onLayoutStarted(int layoutType)
	{
		layoutStarted = true;
	}

	public void onLayouting(final int value, boolean currentPageChanged)
	{
		checkNativeView();
		// The first call after onLayoutStarted always redraws; later calls redraw only when the
		// current page changed.
		if(layoutStarted)
		{
			layoutStarted = false;
			view.postInvalidate();
		}
		else if (currentPageChanged)
		{
			view.postInvalidate(); 	
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				IWriteUIManager writeUiManager = activity.getWriteUIManager();
				int currentPage = writeInterface.getCurrentPage(document.getDocId());

				writeUiManager.showPageToastMessage(value, currentPage);
			}
		});

	}

	public void onLayoutEnded(final int totalPage, final int layoutType)
	{
		checkNativeView();
		
		// Only layout type 1 updates the stored total page count and shows the final page toast.
		if (layoutType == 1)
		{
			this.totalPage = totalPage;
			document.setTotalPageCount(totalPage);
		}
		if(!activity.isDocOpened())
		{
			activity.setDocOpened(true);
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if (!activity.isFinishing())
				{
					if (layoutType == 1)
					{
						IWriteUIManager writeUiManager = activity.getWriteUIManager();
						// Show toast message only after full layout's layouting percentage is 100% (e.g. full layout is
						// finished).
						int currentPage = writeInterface.getCurrentPage(document.getDocId());
						// The field is read inside the runnable; for type 1 it was set from the
						// parameter above.
						writeUiManager.showPageToastMessage(WriteExtendedViewEventHandler.this.totalPage, currentPage);
					}

					updateUI(null);
					view.setVisibility(View.VISIBLE);
				}
			}
		});

		if (layoutStarted)
		{
			layoutStarted = false; 
		}
		
		// The open flag set by onFilterEnded stage 0 makes this block run once after opening, and
		// it clears the flag itself.
		if(activity.getOpenFlag())
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					// check validity of the activity
					if (activity == null
							|| activity.isFinishing()
							|| activity.isDestroyed())
					{
						return;
					}
					activity.onPostFilterEnded();
					view.invalidate();
					activity.fullScreener.setLocked(false);
					activity.fullScreener.disabled = false;
					activity.setOpenFlag(false);
				}
			});
		}
	}

	public void onShowPress(MotionEvent e)
	{
	}
	
	public void onReplaceStarted()
	{
	}

	public void onReplaceFinished(int state, int count)
	{
	}

	public void onChartInserted(int type, int floatingType)
	{
	}

	public void onShapeGrouped(int result, int selectedShapeCount)
	{
		
	}

	public void onShapeUngrouped(int result, int selectedShapeCount)
	{
		
	}

	public void onShapeSelected(int shapeType, int selectedShapeCount)
	{
		
	}

	public void onShapeInserted(int type, int floatingType)
	{
		
	}

	public void onUndoRedo(boolean undo, int state)
	{
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	public void onPasted()
	{
	}

	public void stopScroll()
	{
		scroller.stop();
	}

	public boolean onMouseEvent(MotionEvent ev)
	{
		int mouseAction = ev.getAction();
		// Right-button events and wheel scrolls are routed to their handlers; any other mouse
		// action returns false.
		if(mouseAction == WriteConstants.MouseEvent.RIGHT_DOWN || mouseAction == WriteConstants.MouseEvent.RIGHT_UP)
		{
			return onMouseRightEvent(ev);
		}
		else if(mouseAction == WriteConstants.MouseEvent.WHELL_SCROLL)
		{
			return onMouseWheelEvent(ev);
		}
		
		return false;
	}
	
	protected boolean onMouseWheelEvent(MotionEvent ev)
	{
		mShapeSelectionHandler.setVisibleShapeSelection(false);
		// The vertical scroll axis is negative for wheel up.
		if((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
		{
			// zoom
			if(WriteUtils.ctrlPressed(ev))
			{
				float currentZoom = writeInterface.getZoom(document);
				// With Ctrl, wheel up zooms out by 0.1 and wheel down zooms in, so 1.0 becomes 0.9
				// or 1.1, centred by changeZoomOnCenter.
				float newZoom = (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F) ? (float)(currentZoom - 0.1D) : (float)(currentZoom + 0.1D);
				WriteUtils.changeZoomOnCenter(activity, newZoom);
			}
			// scroll
			else
			{
				WindowManager wm = activity.getWindowManager();
				Display display = wm.getDefaultDisplay();
				// Each wheel notch flings by half the display height, or half the width with
				// Shift.
				display.getRectSize(mBounds);
				
				// The press point is set because SmoothScroller.fling starts its scroller from it.
				setPressedX(ev.getX());
				setPressedY(ev.getY());
				
				// FLING lets onFlingEnded reset the state when this wheel fling stops.
				state = FLING;
				
				mContextMenuHandler.dismissContextMenu();
				// scroll up
				if(ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F)
				{
					if(WriteUtils.shiftPressed(ev))
					{
						scroller.fling(-mBounds.width()/2, 0);
					}
					else
					{
						scroller.fling(0, -(mBounds.height()/2));
					}
				}
				// scroll down
				else
				{
					if(WriteUtils.shiftPressed(ev))
					{
						scroller.fling(mBounds.width()/2, 0);
					}
					else
					{
						scroller.fling(0, mBounds.height()/2);
					}
				}
			}
			return true;
		}
		
		return false;
	}

	protected boolean onMouseRightEvent(MotionEvent ev)
	{
		return false;
	}

	public void setPressedX(float pressedX)
	{
		this.pressedX = pressedX;
	}

	public void setPressedY(float pressedY)
	{
		this.pressedY = pressedY;
	}

	/**
	 * Drives a fling by polling a platform Scroller from view posts, moving the document by each
	 * frame's change.
	 */
	private class SmoothScroller implements Runnable
	{

		private View view;

		private Scroller delegatee;
		
		private int lastX;
		private int lastY;

		SmoothScroller(View view)
		{
			this.view = view;
			delegatee = new Scroller(view.getContext());
		}

		public boolean isFinished()
		{
			return delegatee.isFinished();
		}

		public void fling(int velocityX, int velocityY) 
		{
			// The fling starts at the press point; only the differences between frames are used.
			lastX = (int) pressedX;
			lastY = (int) pressedY;
			
			// The bounds are unlimited, so the Scroller never stops the fling at an edge; the
			// document's moveBy result decides when it stops.
			delegatee.fling(lastX, lastY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
			
			view.post(this);
		}

		int getDuration()
		{
			return delegatee.getDuration();
		}

		public void stop()
		{
			delegatee.forceFinished(true);
		}

		public void run()
		{
			scrollerRun:
			{
				
				// If the activity is finishing, the loop stops without calling onFlingEnded.
				if ( WriteExtendedViewEventHandler.this.activity.isFinishing()) {
					return;
				}
				
				Scroller scroller = delegatee;
				
				boolean more = scroller.computeScrollOffset();
				
				int endX = scroller.getCurrX();
				int endY = scroller.getCurrY();
				
				// Calculate a delta since the last frame.
				int deltaX = lastX - endX;
				int deltaY = lastY - endY;

				// Whether to continue depends on whether the document could still move.
				if (deltaX != 0 || deltaY != 0)
				{
					// When the document moved, moveBy's result replaces the Scroller's, so the
					// fling ends once the document can move no further. Frames with no change keep
					// the Scroller's own result.
					more = writeInterface.moveBy(document, deltaX, deltaY);
					lastX = endX;
					lastY = endY;
				}

				if (!more)
				{
					break scrollerRun;
				}
				
				// Each continuing frame keeps the scrollbar visible, marks the handler busy and
				// pauses background jobs before posting the next frame.
				requestScrollbarFadeIn();
				idle = false;
				writeInterface.pauseBackgroundJob(document);
				
				view.post(this);
				return;
			}
			
			onFlingEnded();
		}
	}

	public void onDocumentModified()
	{
	}

	public void onPositionSelected()
	{
		view.invalidate();
	}

	/**
	 * The caret is always hidden. The selection mode also shows the caret handler and shape
	 * selection, and the find mode shows the selection only.
	 */
	public void onActionModeChanged(int prevMode, int mode)
	{
		switch (mode)
		{
		case AbstractWriteActivity.ACTION_MODE_VIEWER_DEFAULT:
			writeInterface.setDisplaySelection(document.getDocType(), document.getDocId(), false);
			writeInterface.setDisplayCaret(document.getDocType(), document.getDocId(), false);
			view.setCaretHandlerVisible(false);
			view.setUsedShapeSelection(false);
			break;
		case AbstractWriteActivity.ACTION_MODE_VIEWER_SELECTION:
			writeInterface.setDisplaySelection(document.getDocType(), document.getDocId(), true);
			writeInterface.setDisplayCaret(document.getDocType(), document.getDocId(), false);
			view.setCaretHandlerVisible(true);
			view.setUsedShapeSelection(true);
			break;
		case AbstractWriteActivity.ACTION_MODE_VIEWER_FIND:
			writeInterface.setDisplaySelection(document.getDocType(), document.getDocId(), true);
			writeInterface.setDisplayCaret(document.getDocType(), document.getDocId(), false);
			view.setCaretHandlerVisible(false);
			view.setUsedShapeSelection(false);
			break;
		default:
			writeInterface.setDisplaySelection(document.getDocType(), document.getDocId(), false);
			writeInterface.setDisplayCaret(document.getDocType(), document.getDocId(), false);
			view.setCaretHandlerVisible(false);
			view.setUsedShapeSelection(false);
		}
		view.invalidate();
	}
	
	public void onChartCloned(int result, int selectedShapeCount)
	{
		
	}

	public void onShapeChanged(int type, int floatingType)
	{
	}
	
	protected void updateShapeSelection()
	{
		// Update shape selection.
		mShapeSelectionHandler.updateShapeSelection();
		view.invalidate();
	}
	
	public void onDrawingCached()
	{
		if (state == FLING || state == PRE_SCROLL_FLING)
		{
			// With a 1200 ms fling and 1000 ms elapsed, 200 ms are left and a redraw is posted; at
			// 500 ms elapsed, 700 ms are left and the redraw is skipped.
			long timeLeft = scroller.getDuration() - (System.currentTimeMillis() - scrollStartTime);
			/* Post redrawing of the view only if less than 300ms are left before the end of the scroller. */
			if (timeLeft > 0 && timeLeft < 300)
				view.postInvalidate();
		}
		// Other states.
		else
			view.postInvalidate();
	}

	public void onFindStarted(int type)
	{
		// Find type 1 also shows a wait dialog on the UI thread.
		activity.getWriteActionManager().getFindContext().onStarted();
		if(type == 1)
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					progressDialog = new WaitDialog(activity);
					progressDialog.show();
				}
			});
		}
	}

	public void onFindFinished(int type, int address)
	{
		activity.getWriteActionManager().getFindContext().onFinished(type, address);
		// After 100 ms, any dialog still held is cancelled and cleared, and the view is redrawn.
		view.postDelayed(new Runnable() {
			public void run()
			{
				if(progressDialog!=null)
				{
					progressDialog.cancel();
					progressDialog.hide();
					progressDialog = null;
				}
				view.invalidate();
			}
		}, 100);
	}
	
	@Override
    public void onHyperlinkRemoved()
    {
	    
    }
	
	private void prepareAutoScroll(MotionEvent e2)
    {
		// This local pressedY shadows the field, which stays unchanged. The edge zone is twice
		// write_scroll_edge: with a 20-pixel edge, a finger within 40 pixels of the top scrolls up
		// by write_scroll_delta.
		float pressedY = e2.getY();
		float bezelSize = activity.getResources().getDimensionPixelSize(R.dimen.write_scroll_edge) * 2;
		float delta = activity.getResources().getDimensionPixelSize(R.dimen.write_scroll_delta);

		WriteUtils.getVisibleBounds(view, mBounds);
		mBounds.offset(-mBounds.left, -mBounds.top);
		// Bumping the generation stops any loop started earlier, even when this call starts a new
		// one.
		mAutoScrollGeneration++;

		// Reach the left/top bezel
		if ((pressedY - mBounds.top) <= bezelSize)
		{
			mIsAutoScroll = true;
			// A copy of the event is kept because the loop outlives this callback; the loop
			// recycles the copy when it stops.
			autoScroll(MotionEvent.obtain(e2), -delta);
		}
		// Reach the right/bottom bezel
		else if ((mBounds.bottom - pressedY) <= bezelSize)
		{
			mIsAutoScroll = true;
			autoScroll(MotionEvent.obtain(e2), delta);
		}
		else
		{
			mIsAutoScroll = false;
		}
	
    }
	
	private void autoScroll(final MotionEvent e, final float delta)
	{
		// Move handler bar and scroll view.
		int docId = activity.getDocId();
		writeInterface.moveSelectionHandler(docId, e.getX(),
				e.getY() - mAdvancedSelectionOffset,
				mSelectionEvent,
				(mSelectionState == SelectionState.ON_LEFT));
		writeInterface.moveBy(activity, 0, delta);
				
		view.postInvalidate();
	
		// The loop repeats every 100 ms with the same copied event and delta while auto-scroll is
		// on and no newer loop has started; otherwise it recycles its copy.
		final int generation = mAutoScrollGeneration;
		Handler handler = activity.getHandler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				if (mIsAutoScroll && generation == mAutoScrollGeneration)
				{
					autoScroll(e, delta);
				}
				else
				{
					e.recycle();
				}
			}
		}, 100);
	
	}
}
