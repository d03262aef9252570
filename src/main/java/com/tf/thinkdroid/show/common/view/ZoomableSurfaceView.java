/*
 * Draws a SurfaceView on a dedicated thread that sleeps on a shared lock until a redraw is
 * flagged. Surface callbacks start that thread and stop it by clearing surfaceReady, while
 * resumeDrawing and pauseDrawing set its running flag, flag a redraw and wake it. Each pass runs
 * through the activity's runSynchronized and calls drawContent with fade false when running and
 * true otherwise.
 */
package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tf.base.TFLog;
import com.tf.thinkdroid.common.widget.event.ScrollEventListener;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.R;

/*
 * A zoomable SurfaceView that draws its content on a background thread.
 */
public class ZoomableSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ScrollEventListener,
	DefaultShowScroller.ScrollerCallback {
	
	/**
	 * Static, so every instance's thread waits on the same monitor, and a notify from one view
	 * wakes the threads of all of them.
	 */
	private static Object lock = new Object();
	private ViewThread viewThread;
	
	private Runnable overlayDrawer;
	private Runnable contentDrawer;
	
	protected ShowActivity activity;
	private SurfaceHolder surfaceHolder;
	
	private FlowViewScroller flowScroller;
	private boolean enabled;
	private int touchMode;
	
	/**
	 * Field initializers run in order, so scale and minScale both start at -1, taken from
	 * defaultScale.
	 */
	protected float defaultScale = -1f;
	protected float scale = this.defaultScale;
	protected float minScale = this.defaultScale;
	protected float maxScale = 5.0f;
	
	private boolean surfaceReady;
	private int redrawPending;
	protected int scrollPosition;
	public boolean scrolling = false;
	
	public ZoomableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.surfaceReady = true;
		// Starting at 1 lets the first loop pass draw without waiting.
		this.redrawPending = 1;
		
		this.contentDrawer = new DrawContentRunnable();
		this.overlayDrawer = new DrawOverlayRunnable();
		
		this.enabled = true;
		this.touchMode = 0;
		
		// The context must be a ShowActivity, or this cast throws ClassCastException.
		this.activity = (ShowActivity) this.getContext();
		this.surfaceHolder = this.getHolder();
		this.surfaceHolder.addCallback(this);
	}
	
	public ZoomableSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only forwards the current scale to setZoom, which is empty in this class.
		this.setZoom(this.scale);
	}
	
	public final float getScale() {
		return this.scale;
	}
	
	public float setScale(float newScale) {
		// Clamps into the range minScale to maxScale; with the defaults -1 and 5, setScale(7)
		// stores and returns 5. No relayout is requested here.
		float realScale = Math.max(this.minScale, Math.min(newScale, this.maxScale));
		if (realScale != this.scale) {
			this.scale = realScale;
		}
		return realScale;
	}
	
	protected final FlowViewScroller getFlowScroller() {
		// Looked up in the activity on first use; a null result is not cached, so the lookup
		// repeats until the view is found.
		if (this.flowScroller == null) {
			this.flowScroller = (FlowViewScroller) this.activity.findViewById(R.id.show_ui_flow_scroller);
		}
		return this.flowScroller;
	}
	
	public final boolean isScrollFinished() {
		FlowViewScroller scroller = this.getFlowScroller();
		if (scroller == null) {
			return false;
		}
		return scroller.scroller.isFinished(); // isFinished == true ? not scrolling : scrolling
	}
	
	public final boolean isScrollByKey() {
		DefaultShowScroller scroller = this.getFlowScroller();
		if (scroller == null) {
			return false;
		}
		return scroller.scrollByKey;
	}
	
	public void setScrollByKey(boolean scrollByKey) {
		FlowViewScroller scroller = this.getFlowScroller();
		if (scroller != null) {
			scroller.setScrollByKey(scrollByKey);
		}
	}
	
	public final float getDefaultScale() {
		return this.defaultScale;
	}
	
	@Override
	public void onScrollStarted() {
		this.scrolling = true;
	}
	
	@Override
	public void onScrollStopped(int scrollX, int scrollY) {
		this.scrolling = false;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}
	
	/**
	 * Sets the scrolling position to zoom.
	 */
	@Override
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
	public void setPositioning() {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is dropped in surfaceDestroyed, so each new surface gets a fresh thread.
		if (this.viewThread == null) {
			this.viewThread = new ViewThread();
		}
		this.surfaceReady = true;
		this.viewThread.start();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.resumeDrawing();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing surfaceReady before waking the thread lets it leave its loop after at most one
		// more pass.
		this.surfaceReady = false;
		synchronized (lock) {
			lock.notifyAll();
		}
		this.viewThread = null;
	}
	
	public final void resumeDrawing() {
		if (this.viewThread == null) {
			return;
		}
		this.viewThread.running = true;
		// A pending redraw makes the thread draw even if it was not yet waiting.
		this.redrawPending = 1;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public final void pauseDrawing() {
		if (this.viewThread == null) {
			return;
		}
		this.viewThread.running = false;
		// running false makes the next pass use the overlay drawer, which calls drawContent with
		// fade true.
		this.redrawPending = 1;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public void setZoom(float scale) {
	}
	
	public void drawContent(Canvas canvas, boolean fade) {
	}
	
	public final class ViewThread extends Thread {
		
		public boolean running = true;
		
		public ViewThread() {
			super("ZoomableSurfaceView.ViewThread");
		}
		
		@Override
		public final void run() {
			while (ZoomableSurfaceView.this.surfaceReady == true) {
				synchronized (lock) {
					// Waits only when no redraw is pending; an interrupt is logged and the pass
					// still draws.
					if (ZoomableSurfaceView.this.redrawPending == 0) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							TFLog.error(TFLog.Category.SHOW, e.getMessage(), e);
						}
					}
					// Cleared under the lock, so a request made during the following draw sets it
					// again and triggers another pass.
					ZoomableSurfaceView.this.redrawPending = 0;
				}
				
				if (this.running == true) {
					ZoomableSurfaceView.this.activity.runSynchronized(ZoomableSurfaceView.this.contentDrawer);
				}
				else {
					ZoomableSurfaceView.this.activity.runSynchronized(ZoomableSurfaceView.this.overlayDrawer);
				}
			}
		}
	}
	
	public final class DrawContentRunnable implements Runnable {
		
		@Override
		public final void run() {
			Canvas canvas = null;
			try {
				// lockCanvas may return null when the surface is unavailable; then nothing is
				// drawn or posted.
				canvas = ZoomableSurfaceView.this.surfaceHolder.lockCanvas();
				synchronized (ZoomableSurfaceView.this.surfaceHolder) {
					if (canvas != null) {
						// Raises this thread and the activity's UI thread to priority 10, the
						// highest Java thread priority.
						Thread.currentThread().setPriority(10);
						ZoomableSurfaceView.this.drawContent(canvas, false);
						ZoomableSurfaceView.this.activity.getUiThread().setPriority(10);
					}
				}
			} catch (Exception e) {
				TFLog.error(TFLog.Category.SHOW, e.getMessage(), e);
			} finally {
				// Unlocks only a canvas that was locked, even when drawContent threw.
				if (canvas != null) {
					ZoomableSurfaceView.this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	public final class DrawOverlayRunnable implements Runnable {
		
		@Override
		public final void run() {
			Canvas canvas = null;
			try {
				canvas = ZoomableSurfaceView.this.surfaceHolder.lockCanvas();
				synchronized (ZoomableSurfaceView.this.surfaceHolder) {
					if (canvas != null) {
						Thread.currentThread().setPriority(10);
						// Same steps as DrawContentRunnable, except drawContent receives fade
						// true.
						ZoomableSurfaceView.this.drawContent(canvas, true);
						ZoomableSurfaceView.this.activity.getUiThread().setPriority(10);
					}
				}
			} catch (Exception e) {
				TFLog.error(TFLog.Category.SHOW, e.getMessage(), e);
			} finally {
				if (canvas != null) {
					ZoomableSurfaceView.this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	private float fadeAlpha = .0f;
	private long lastUpdateTime = -1;

}
