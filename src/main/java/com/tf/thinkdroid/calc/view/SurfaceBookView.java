/*
 * Hosts a BookView on a SurfaceView and renders it from a dedicated RenderThread. propertyChange
 * queues events under lock. The render thread waits on lock, drains the queue in
 * dispatchQueuedEvents and merges moves along the way. It then draws a frame through the
 * activity's runSynchronized and runs any runnables collected from paintAndRun events. Surface
 * callbacks pause and resume the thread, stopRendering ends it, and touch input goes straight to
 * the BookView without queuing.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.util.AutoTestUtil;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SurfaceBookView extends SurfaceView 
						 implements SurfaceHolder.Callback, PropertyChangeListener {

	protected RenderThread renderThread = null;
	protected BookView bookView = null;
	private boolean drawn = false;

	/**
	 * When true, propertyChange passes events to bookView on the caller's thread instead of
	 * queuing them.
	 */
	private boolean bypassQueue = false;

	/**
	 * Filled by propertyChange and drained by the render thread; removal in dispatchQueuedEvents
	 * happens outside lock, so the list itself is synchronized.
	 */
	private List<Object> eventQueue = 
		Collections.synchronizedList(new LinkedList<Object>());
	
	/**
	 * Render-thread staging queue in dispatch order. Events still in it when dispatch stops early
	 * are handled first on the next pass.
	 */
	private Queue<Object> pendingEvents = new LinkedList<Object>();
	protected Object lock = new Object();
	
	// whether currently performing a pivot zoom -- if so, zoom events are skipped
	protected boolean pivotZooming = false;
	
	/**
	 * Runnables taken from paintAndRun events; they run after the next frame is drawn and are then
	 * dropped.
	 */
	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();
	
	public SurfaceBookView(Context context) {
		super(context);
		initialize();
	}
	
	public SurfaceBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SurfaceBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Starts the render thread paused; it waits on lock until surfaceCreated resumes it. needsInit
	 * makes the first frame adjust thread priorities.
	 */
	private void initialize() {
		setWillNotDraw(false);
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		bookView = new BookView(getContext());
		needsInit = true;
		
		// SurfaceHolder callbacks
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		// create rendering thread
		renderThread = new RenderThread(holder);
		
		// start renderer paused, it is resumed when the surface is created
		renderThread.setRunning(true);
		renderThread.setPaused(true);
		renderThread.start();
	}
	
	public final BookView getBookView() {
		return bookView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		DebugFlags.log("SurfaceBookView.surfaceCreated()");
		
		// The thread is resumed only if it is still alive; notifyAll wakes it from its paused
		// wait.
		if (renderThread.isAlive()) {
			renderThread.setPaused(false);
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DebugFlags.log("SurfaceBookView.surfaceChanged()");		
	  // After a size change, the BookView is measured and laid out to exactly the surface size and
	  // then receives a (0, 0) movedBy event directly, not through the queue.
	  drawn = false;
		bookView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		bookView.layout(0, 0,	width, height);
		
		bookView.handleEvent(CVMutableEvent.obtain(this, "movedBy", null, new Point(0, 0)));
  }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread stays alive and waits on lock until surfaceCreated resumes it.
		renderThread.setPaused(true);
	}
	
	/** set on touch down to restart the fps counter */
	private boolean needsFpsReset = false;
	/** whether a touch is in progress */
	private boolean touchActive = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN asks the render thread to restart the fps counter. touchActive limits fps
		// counting to frames drawn while a touch is in progress.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			needsFpsReset = true;
			touchActive = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchActive = false;
		}
		return bookView.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {	
		return bookView.onGenericMotionEvent(event);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		
		// This property name switches the dispatch mode: a TRUE value turns on direct dispatch and
		// any other value turns it off. The switching event is then handled under the new mode.
		if (evt.getPropertyName() == "cheeeeeezzzzze") {
			if (evt.getNewValue() == Boolean.TRUE) {
				bypassQueue = true;
			} else {
				bypassQueue = false;
			}
		}
		
		if (bypassQueue) {
			bookView.propertyChange(evt);
		} else {
			synchronized (lock) {
				// The event is copied into a CVMutableEvent, which dispatchQueuedEvents recycles
				// after dispatch.
				CVMutableEvent event = CVMutableEvent.obtain(evt.getSource(), evt.getPropertyName(), 
						evt.getOldValue(), evt.getNewValue());
				
				eventQueue.add(event);
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * Stops rendering, make sure there are no current locks on the Canvas.
	 */
	public final void stopRendering() {
		// Clears running, wakes the thread if it is waiting on lock, then joins it and retries
		// after each interrupt, so the method returns only once run() has exited.
		boolean retry = true;
		renderThread.setRunning(false);
		
		synchronized (lock) {
			lock.notifyAll();
		}
		
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
				TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
	}
	
	public void setThreadPriority(int priority) {
		renderThread.setPriority(priority);
	}

	/**
	 * Moves eventQueue into pendingEvents. Only the last pivotZoomAdjusting or pivotZoomAdjusted
	 * event is kept, and movedBy deltas are summed into the last move unless a fling is running,
	 * in which case each move is kept. These two go after all other events, the pivot event first.
	 * Example: moves (3, 0) and (2, -1) become one move of (5, -1). Always returns true.
	 */
	public final boolean dispatchQueuedEvents() {
		int processedCellWidth = 0, processedCellHeight = 0;
		PropertyChangeEvent lastAdjusting = null;
		PropertyChangeEvent lastMove = null;
		
		// collect the last pivot adjusting/adjusted and accumulates moves
		while (eventQueue.size() > 0) {
			PropertyChangeEvent event = (PropertyChangeEvent) eventQueue.remove(0);
			String name = event.getPropertyName();
			
			if (name == "pivotZoomAdjusting"
					|| name == "pivotZoomAdjusted") {
				lastAdjusting = event;
			} else if (name == "movedBy") {
				
				if (!bookView.viewport.isFlinging()) {
					Point pt = (Point) event.getNewValue();
					processedCellWidth  += pt.x;
					processedCellHeight += pt.y;
					lastMove = event;
				} else {
					// fling is under processing, don't merge events
					pendingEvents.add(event);
				}
			} else {
				pendingEvents.add(event);
			}
		}
		
		// insert the last pivotZoom adjusting at the end of the events 
		if (lastAdjusting != null) {
			pendingEvents.add(lastAdjusting);
		}
		
		// add last accumulated move at the end of the events
		if (lastMove != null) {
			Point pt = (Point) lastMove.getNewValue();
			pt.x = processedCellWidth;
			pt.y = processedCellHeight;
			pendingEvents.add(lastMove);
		}
		
		boolean viewUpdated = false;
		
		while (pendingEvents.size() > 0) {
			PropertyChangeEvent event = (PropertyChangeEvent) pendingEvents.remove();
			
			String name = event.getPropertyName();
			
			// The runnable is collected before dispatch, so it still runs if the event is skipped
			// or its handling throws.
			if (name == "paintAndRun") {
				Object object = event.getNewValue();
				pendingRunnables.add((Runnable) object);
			}
			
			dispatch:
			try {
				name = event.getPropertyName();
				// A zoom event is skipped while a pivot zoom is in progress or when its scale
				// equals the current zoomScale.
				if (name == "zoom") {
					// skip zoom operations while pivot zooming or when the scale is unchanged
					if (pivotZooming) {
						break dispatch;
					}
					float scale = ((Float) event.getNewValue()).floatValue();
					if (bookView.viewport.zoomScale == scale) {
						break dispatch;
					}
				}
				bookView.propertyChange(event);
				
				// pivotZooming changes only after bookView has handled the event, so the
				// pivotZoomStarted event itself is still dispatched.
				if (name == "pivotZoomStarted") {
					pivotZooming = true;
				} else if (name == "pivotZoomAdjusted") {
					pivotZooming = false;
				} else if (name == "flingFinished") {
					bookView.invalidate();
				}
				
				if (event instanceof CVMutableEvent) {
					CVMutableEvent mEvent = (CVMutableEvent) event;
					mEvent.recycle();
				}
			} catch (NullPointerException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
			
			// Any of these names marks the pass as having changed the view, so updateEditors runs
			// once after the loop.
			if (name == "movedBy" 
				|| name == "x" 
				|| name == "y" 
				|| name == "zoom" 
				|| name == "sheetFrozen"
				|| name == "activeSheet"
					|| name == "sheetListModified"
						|| name == "cellContent"
							|| name == "viewCurrentSheetRightToLeft" 
								|| name == "pivotZoomAdjusting" 
									|| name == "pivotZoomAdjusted"
					    				|| name == "autofilterConditionChanged") {
				viewUpdated = true;
			}
			
			// abort if currently processing a fling
			if ((event.getPropertyName() == "movedBy"  && bookView.viewport.isFlinging()) 
					|| event.getPropertyName() == "cheeeeeezzzzze") {
				break;
			}
		}
		
		// update the editors once after the view has changed
		if (viewUpdated) {
			try {
				bookView.updateEditors();
			} catch (NullPointerException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		
		return true;
	}

	/**
	 * Blocks only while eventQueue is empty and the renderer is running. It wakes on a new event,
	 * a resume or stopRendering.
	 */
	public final void awaitEvents() {
		// The emptiness check and the wait happen under the same monitor that propertyChange
		// notifies, so an event queued before the wait is not missed.
		synchronized (lock) {
			if (eventQueue.isEmpty() && renderThread.running) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
				}
			}
		}
	} 

	final class RenderThread extends Thread {
		SurfaceHolder holder;
		boolean running = false;
		boolean paused = false;
		
		/**
		 * Locks the surface canvas, draws one frame and posts the canvas back even if drawing
		 * throws. A null canvas skips the frame.
		 */
		final Runnable drawTask = new Runnable() {

			@Override
			public final void run() {
				Canvas canvas = holder.lockCanvas();
				
				if (canvas != null) {
					try {
						drawFrame(canvas);
					} catch (Exception e) {
						TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
					} finally {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		};
		
		public RenderThread(SurfaceHolder surfaceHolder) {
			holder = surfaceHolder;
		}

		public final synchronized void setRunning(boolean running) {
			this.running = running;
		}

		public final synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}
		
		@Override
		public final void run() {
			
			final Viewport scroll = bookView.viewport;
			
			// Each pass waits for events, dispatches them, draws one frame, runs the collected
			// runnables and then advances any running fling.
			while (running) {
				if (this.paused) {
					synchronized (lock) {
						try {
							// Rechecked under the lock, so a resume or stop that came first is
							// not waited through.
							if (this.paused && running) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							TFLog.error(TFLog.Category.CALC, e.getMessage(), e);
						}
					}
					
					// continue re-checks running, so stopRendering also ends a paused thread.
					continue;
				}
				
				awaitEvents();
				
				if (needsFpsReset) {
					resetFrameCounter();
					needsFpsReset = false;
				}
				
				dispatchQueuedEvents();
				((CalcViewerActivity) getContext()).runSynchronized(drawTask);
				
				if (pendingRunnables.size() > 0) {
					Iterator<Runnable> iterator = pendingRunnables.iterator();
				
					while (iterator.hasNext()) {
						Runnable runnable = iterator.next();
						((CalcViewerActivity) getContext()).runSynchronized(runnable);
					}
					
					pendingRunnables = new ArrayList<Runnable>();
				}
				
				if (touchActive) {
					updateFrameCounter();
				}
				
				// while flinging, advance the fling animation
				if (scroll.isFlinging()) {
					// The fling animation advances one step per pass.
					scroll.animPool.advance();
				}
			}
		}

	}
	
	/** time when starting fps counter */
	private long frameStartTime = -1;
	/** number of counted frames */
	private int frameCount = 0;
	/** fps counter frame time */
	private float frameTime = 0.0f; 
	
	/**
	 * Adds the seconds since the previous frame to frameTime. Once 0.5 s has built up, it logs
	 * frameCount / frameTime and starts over. Example: 20 frames 25 ms apart add up to 0.5 s and
	 * log 40 fps.
	 */
	private void updateFrameCounter() {
		final long currentTime = System.currentTimeMillis();
		float count = (currentTime - frameStartTime) * 0.001f;
		++frameCount;
		frameTime += count;
		
		//if the frame time reaches 0.5 seconds, calc fps and logging
		if (frameTime >= 0.5f) {
			final float fps = (frameCount + 0.f) / frameTime;
			TFLog.debug(TFLog.Category.CALC, "FPS :\t" + fps);
			resetFrameCounter();
		} else {
			frameStartTime = currentTime;
		}
	}
	
	private void resetFrameCounter() {
		frameCount = 0;
		frameTime = 0.0f;
		frameStartTime = System.currentTimeMillis();
	}

	private boolean needsInit;
	
	/**
	 * On the first frame only, it raises the drawing thread to maximum priority. After drawing, it
	 * posts InitThreadPriorityRunnable to the activity's handler and raises the UI thread to
	 * maximum priority; later frames only draw.
	 */
	protected final void drawFrame(Canvas canvas) {
		if (needsInit) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
		
		// BookView is drawn only when a workbook with at least one sheet is loaded.
		if (bookView.workbook != null && bookView.workbook.getSheetCount() > 0) {					
			bookView.draw(canvas);
		}
		
		// AutoTestUtil is notified with state 100 after every frame, whether or not anything was
		// drawn.
		AutoTestUtil.notifyState(getContext(), 100);

		if (needsInit) {
			needsInit = false;
			CalcViewerActivity context = (CalcViewerActivity) getContext();
			Handler handler = context.getHandler();
			handler.post(new CalcViewerActivity.InitThreadPriorityRunnable(context));
			((CalcViewerActivity) getContext()).getUiThread().setPriority(Thread.MAX_PRIORITY);
		}

		if (!drawn) {
    		drawn = true;	
    	}
	}
}
