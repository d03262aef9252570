/*
 * Shows a document rendered by a LordedorOfficeEngine in a custom Android View, and turns user
 * input into scrolling and zooming of that engine. The engine draws into a view-sized off-screen
 * bitmap, and onDraw copies that bitmap to the canvas. Touch, trackball, key, mouse-wheel and
 * pen-hover input all end in doScroll, doFling (animated through the Scroller and computeScroll)
 * or doZoom. Each of these moves the engine, and doScroll also notifies the position listeners,
 * which may show a page toast. open() starts a background PaginateTask that reports the growing
 * page count. A position or page requested before the first layout is stored and applied later,
 * either by onLayout or as pagination reaches it.
 */
package com.lordedor.office;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.SearchView;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.app.FullScreenController;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.TimedToast;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.FastScroller;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Vector;

public class LordedorOfficeEngineView extends View {
    private final String TAG = "LordedorOfficeEngineView";

	/** engine */
	private LordedorOfficeEngine mEngine = null;

	/** Pagination */
	private PaginateTask mPaginateTask = null;
    private ProgressDialog mPaginationDialog;
    
    /**
     * Page count reported to callers: 1 right after a successful open, then updated from
     * pagination progress, 0 after close, and read from the engine on restoreEngine.
     */
    private int mNumberOfPages = 0;
	
	/** bitmap */
	private Bitmap mViewBitmap = null;

	/** gesture */
	private Scroller mScroller;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	/** delayed action */
	private DelayedZoomAction mDelayedZoomAction = null;

	/** OnSingleTapListener */
	private OnSingleTapListener mOnSingleTapListener = null;

	/** fling */
	private boolean mIsFlingStopped = false;

	/**
	 * Read once in the constructor; it picks the toast corner, where the percent sign goes in the
	 * zoom toast, and the fast scroller's side.
	 */
	private boolean mIsRTL = false;

	/**
	 * Created lazily by setOnPositionChangeListener; the constructor registers one listener, so
	 * the list exists by the time callPositionChangeListener runs.
	 */
	private Vector<OnPositionChangeListener> mPositionChangeListener;

	/** zoom */
	private boolean mZoomLimit = false;

	/** toast */
	private int oldCurrent = -1;
	private TimedToast mToast;
	private boolean mShowPageToast = true;
	private boolean mShowZoomToast = true;

	/**
	 * True between scale begin and scale end, as reported through isOnScale.
	 */
	private boolean mIsOnScale = false;

	/**
	 * Stays true until the first onLayout; while it is true, setPosition and setCurrentPage only
	 * record their argument instead of touching the engine.
	 */
	private boolean mIsSizeUninitialized;
	/**
	 * -1 means no saved position; only values above 0 take the restore paths in onLayout,
	 * PaginateTask and its step size.
	 */
	private float mInitialPosition;
    /**
     * -1 means no saved page; PaginateTask.onProgressUpdate jumps to it once pagination gets close
     * enough.
     */
    private int mInitialPage;
    /**
     * Set only by PaginateTask.onPostExecute, so it stays false when pagination is cancelled.
     */
    private boolean mIsFinishPagination;

	/**
	 * Gates every use of the saved position or page during pagination and first layout.
	 */
	private boolean mUseSavedPosition;
	
	private FastScroller mFastScroller;
	
	private SamsungUtils.SPenHoverFlingListener mSpenHoverFlingListener;
	/**
	 * Set in the constructor to the larger screen dimension divided by 8 and passed to the engine
	 * as both resolution values on open, e.g. a 1920x1080 display gives 240.
	 */
	private int mDpiX;
	private int mDpiY;

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0; // no fade out
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		return 0; // no fade out
	}

    /**
     * Uses the engine's paginated count once pagination has finished, and otherwise the running
     * mNumberOfPages. A toast appears only when the page differs from the last one shown, so
     * scrolling within a page stays quiet. RTL shows it top-left for 1000 ms, LTR top-right for
     * 200 ms.
     */
    protected void updatePageToast() {
        int current = getCurrentPage();
        int total;
        if (isFinishPagination()) {
            total = mEngine.getPaginatedCount();
        } else {
            total = getNumberOfPages();
        }
        String text = ((LordedorOfficeViewerActivity)getContext()).getCurrentPageString(current, total);
        if (oldCurrent != current) {
            if (mIsRTL) {
                showToastMessage(text, 1000, Gravity.LEFT | Gravity.TOP);
            } else {
                showToastMessage(text, 200, Gravity.RIGHT | Gravity.TOP);
            }
            oldCurrent = current;
        }
    }

	/** constructor */
	public LordedorOfficeEngineView(Context context) {
		// Passing scrollViewStyle as the default style gives this view the scroll-view theme
		// attributes.
		super(context, null, android.R.attr.scrollViewStyle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and above the view is drawn with a software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		/** pagination */
		mIsSizeUninitialized = true;
		// -1 marks that no saved position or page has been requested yet.
		mInitialPosition = -1;
		mInitialPage = -1;
		mIsFinishPagination = false;
		mUseSavedPosition = true;

		/** gesture */
		mScroller = new Scroller(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleDetectorListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());

		/** engine */
		mEngine = new LordedorOfficeEngine();

		/** initialize */
		this.setFocusable(true);

		// Listener
		mPositionChangeListener = null;
        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollBarEnabled(true);

		mIsRTL = RtlUtils.isRtl(context);
		mFastScroller = new FastScroller(context, this, mIsRTL);
		
		// Default listener: on every position change it shows the page toast, unless the
		// activity's panel is visible or page toasts are turned off.
		this.setOnPositionChangeListener((LordedorOfficeEngineView view) -> {
			if (!((LordedorOfficeViewerActivity) getContext()).mIsPanelVisible) {

				if (mShowPageToast) {
					updatePageToast();
				}
			}
		});

		int[] size = getDevicePixelCountXY(context);
		// Example: a 2560x1600 screen gives max 2560, so both values are 320.
		mDpiX = Math.max(size[0], size[1]) / 8;
		mDpiY = mDpiX;

        // Pen hover fling handling: only purely vertical or purely horizontal velocities scroll,
        // 25 pixels per event, opposite to the velocity sign (positive Y scrolls up by 25).
        // Diagonal or zero velocity does nothing.
        mSpenHoverFlingListener = new SamsungUtils.SPenHoverFlingListener() {

            @Override
            public void onFling(float velocityX, float velocityY) {
                if (velocityX == 0) {
                    if(velocityY > 0) {
                        doScroll(0, -25);
                    } else if (velocityY < 0) {
                        doScroll(0, 25);
                    }
                } else if (velocityY == 0) {
                    if(velocityX > 0) {
                        doScroll(-25, 0);
                    } else if (velocityX < 0) {
                        doScroll(25, 0);
                    }
                }
            }

            @Override
            public boolean isMoreScroll(float velocityX, float velocityY) {
                // Reports whether 25 more pixels are available in the direction onFling would
                // scroll. canScrollVertically and canScrollHorizontally rely on the
                // compute*Scroll* overrides, so the answer comes from the engine's offsets.
                // Diagonal or zero velocity gives false.
                Log.d(TAG, "dx : " + velocityX + ", dy : " + velocityY);
                if (velocityX == 0) {
                    if (velocityY > 0) {
                        return LordedorOfficeEngineView.this.canScrollVertically(-25) ? true : false;
                    } else if (velocityY < 0) {
                        return LordedorOfficeEngineView.this.canScrollVertically(25) ? true : false;
                    }
                } else if (velocityY == 0) {
                    if (velocityX > 0) {
                        return LordedorOfficeEngineView.this.canScrollHorizontally(-25) ? true : false;
                    } else if (velocityX < 0) {
                        return LordedorOfficeEngineView.this.canScrollHorizontally(25) ? true : false;
                    }
                }
                return false;
            }

        };
	}

	public LordedorOfficeEngine getEngine() {
		return mEngine;
	}

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
    	// Visible bounds are shifted to the origin so the rect is in view-local coordinates; when
    	// the action bar is showing outside full screen, its height is cut from the top.
    	Rect r = SamsungUtils.getVisibleBounds(this, new Rect());
        r.offset(-r.left,-r.top);
    	Activity activity = (Activity) getContext();
        boolean isActionBarShow = activity.getActionBar().isShowing();
        boolean isFullScreener = ((LordedorOfficeViewerActivity)getContext()).fullScreener.isFullScreen();
        if (isActionBarShow && !isFullScreener) {
            r.top = activity.getActionBar().getHeight();
        }
        
        // Mouse wheel: each event scrolls 10% of the view height, and a negative wheel value moves
        // the content down. For example, a height of 1200 gives 120 px. The event is consumed
        // here.
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            int height = getHeight();
            float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (vscroll < 0) {
                doScroll(0, (int) (height * 0.1F));
            } else {
            	doScroll(0, (int) (-height * 0.1F));
        	}
        	return true;
        }
        
        // Other generic events go to the pen-hover helper with the fling listener and the adjusted
        // rect, and then to default handling.
        SamsungUtils.handleSPenHoverScrollEvent(activity, this, event, mSpenHoverFlingListener, r);
        return super.onGenericMotionEvent(event);
    }

    /** destroy */
	public void destroy() {
		
		// The bitmap is recycled first, even when there is no engine left to destroy.
		if(mViewBitmap!=null) {
			mViewBitmap.recycle();
		}
		
		if (mEngine == null)
			return;
		
		/** destroy engine */
		mEngine.destroy();
		// Clearing the field turns later engine-guarded calls into no-ops.
		mEngine = null;
	}

	/** open */
	public int open(String path, String charset) {
		// A result of 0 is treated as success: the page count starts at 1 and background
		// pagination begins. Any other result is returned without starting the task.
		if(Constants.DEBUG) Log.d(TAG, "open: " + path);

		if (mEngine == null)
			return 0;

		/** open engine */
        int result = mEngine.open(path, charset, mDpiX, mDpiY);
		if (result == 0) {
			mNumberOfPages = 1;

			mPaginateTask = new PaginateTask();
			mPaginateTask.execute();
		}

		if(Constants.DEBUG) Log.d(TAG, "open result: " + result);

		return result;
	}

	/** close */
	public void close() {
		if(Constants.DEBUG) Log.d(TAG, "close");

		// Cancelling under the task's own monitor waits until any paginateTo step in progress has
		// finished. Each later step checks isCancelled under the same lock, so no new paginateTo
		// starts once cancel returns. Every exception from get(), including the cancellation
		// exception, is ignored.
		if (mPaginateTask != null) {
			try {
				synchronized (mPaginateTask) {
					mPaginateTask.cancel(false);
				}
				mPaginateTask.get();
			} catch (Exception e) {
				// cancel mPaginateTask
			}

			mPaginateTask = null;
		}
		
		/** close engine */
		if (mEngine != null) {
			mEngine.close();
		}

		mNumberOfPages = 0;
	}

	/**
	 * engine
	 */
	public LordedorOfficeEngine keepEngine() {
		// Hands the engine to the caller and clears the field, so this view's destroy and close no
		// longer reach it.
		LordedorOfficeEngine engine = mEngine;
		mEngine = null;

		return engine;
	}

	/**
	 * No pagination task runs for a restored engine, so the page count is read straight from its
	 * paginated count.
	 */
	public void restoreEngine(LordedorOfficeEngine engine) {
		mEngine = engine;
		
		if (mEngine != null) {
			mNumberOfPages = mEngine.getPaginatedCount();
		}
	}

	/** set option */
	public void setOption(int setting, int value) {
		if (mEngine == null)
			return;
		
		mEngine.setOption(setting, value);
	}

	/** get current position controller */
	public float getPosition() {
		if (mEngine == null) {
			return 0;
		}

		/** get current position */
		return mEngine.getPosition();
	}

	/** set current position controller */
	public void setPosition(float position) {
		// Positions run from 0 to 1, as the clamp in onLayout and the HOME and END keys show.
		// Before the first layout the value is only stored. onLayout applies it if pagination has
		// already finished; otherwise PaginateTask.onPostExecute applies it.
		if (mIsSizeUninitialized) {
			mInitialPosition = position;
			return;
		}

		if (mEngine == null)
			return;

		/** set current position */
		mEngine.setPosition(position);
		invalidate();
	}

	/** for layout */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mEngine == null)
			return;

		/** recreate view bitmap */
		if (mViewBitmap != null) {
			// Each layout rebuilds the bitmap at the new size and recycles the old one.
			mViewBitmap.recycle();
		}
		// The engine's geometry is then set to the same width and height, so its scroll ranges
		// match the view.
		mViewBitmap = createViewBitmap();
		
		/** set geometry for scrolling */
		mEngine.setGeometry(0, 0, r - l, b - t);

		// if screen size is changed, previous position will be lost
		// so, recover the position
		if (mIsSizeUninitialized) {
			// First layout: from now on setPosition and setCurrentPage go straight to the engine.
			mIsSizeUninitialized = false;
			// A pagination that ended before this first layout could only keep the saved position.
			if (mIsFinishPagination && mUseSavedPosition && mInitialPosition > 0) {
				// If pagination is still running, onPostExecute calls setPosition instead, and it
				// then reaches the engine because the flag is already cleared.
				mEngine.setPosition(mInitialPosition);
			}
		} else {
			// screen position is changed.
			float currentPosition = mEngine.getPosition();

			// Size changed after the first layout: the engine's position is clamped to 0..1 and
			// set again, e.g. 1.03 becomes 1.0.
			if (currentPosition > 1.0f) {
				currentPosition = 1.0f;
			} else if (currentPosition < 0.0f) {
				currentPosition = 0.0f;
			}

			mEngine.setPosition(currentPosition);
		}

		// Passing the engine's own scale makes the zoom factor 1, so the engine re-zooms in place
		// for the new geometry without a toast.
		setScale(mEngine.getScale());
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The fast scroller is drawn after super.draw, so it sits above the content and the
		// standard scrollbars.
		super.draw(canvas);
		
		/** draw scroller */
		if (mFastScroller != null) {
			mFastScroller.drawScroller(canvas);
		}
	}

	/** on draw */
	@Override
	protected void onDraw(Canvas canvas) {
		if(Constants.DEBUG) Log.d(TAG, "onDraw: ");

		if (mEngine == null) {
			return;
		}

		// Created lazily when no layout has produced one yet; the view must already have a
		// non-zero size.
		if (mViewBitmap == null) 
			mViewBitmap = createViewBitmap();

		/** try to draw bitmap */
		mEngine.drawBitmap(mViewBitmap, 0, 0, mViewBitmap.getWidth(), mViewBitmap.getHeight());
		// The engine renders the whole bitmap each frame, and the bitmap is copied to the canvas
		// at the view origin.
		canvas.drawBitmap(mViewBitmap, 0, 0, null);
	}

	/** for screen on/off */
	@Override
	protected void onAttachedToWindow() {
		if(Constants.DEBUG) Log.d(TAG, "onAttachedToWindow");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(Constants.DEBUG) Log.d(TAG, "onDetachedFromWindow");
	}

	/** for scrolling */
	@Override
	public void computeScroll() {
		// The Scroller works in absolute offsets while doScroll takes deltas, so the engine's
		// current offset is subtracted. Example: Scroller at y=500 and engine at 480 gives
		// doScroll(0, 20).
		if (mScroller.computeScrollOffset()) {
			int scrollX = mScroller.getCurrX();
			int scrollY = mScroller.getCurrY();
			doScroll(scrollX - mEngine.getScrollX(), scrollY - mEngine.getScrollY());
		
		}
		
		// Runs on every computeScroll, so the fast scroller tracks the view height, the content
		// height and the engine's offsets.
		if (mFastScroller != null) {
    		int height = mEngine.getScrollHeight();
    		int engineX = mEngine.getScrollX();
    		int engineY = mEngine.getScrollY();
    		mFastScroller.update(getHeight(), height, engineX , engineY);
        }
	}

	@Override
	public void scrollTo(int x, int y) {
		// The engine owns the scroll state: absolute targets become deltas, and the View's own
		// scroll offsets stay unchanged.
		doScroll(x - mEngine.getScrollX(), y - mEngine.getScrollY());
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// The scroll offset and range overrides read from the engine, so the built-in scrollbars
		// and canScroll* checks reflect the document rather than the View.
		return mEngine.getScrollX();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mEngine.getScrollWidth();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return mEngine.getScrollY();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mEngine.getScrollHeight();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 스크롤 영역 진입시
		if (mFastScroller != null && mFastScroller.handleTouch(event)) {
			return true;
		}

		mGestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1) {
			// The scale detector is fed only events that have two or more pointers.
			mScaleDetector.onTouchEvent(event);
		}

		// Every touch event is consumed.
		return true;
	}
	
	/** key event process */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// compute view size
		int h = getHeight();
		int w = getWidth();

		if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			// Page keys move 90% of the view height, e.g. 1000 px gives 900.
			doScroll(0, (int) (-h * 0.9F));
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			doScroll(0, (int) (h * 0.9F));
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// A null event means a programmatic call, which moves a fixed 10 px; a real key press
			// moves 10% of the height.
			if (event != null) {
				doScroll(0, (int) (-h * 0.1F));
			} else {
				doScroll(0, -10);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event != null) {
				doScroll(0, (int) (h * 0.1F));
			} else {
				doScroll(0, 10);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			doScroll((int) (-w * 0.1F), 0);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			doScroll((int) (w * 0.1F), 0);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
			// HOME and END go to position 0 or 1 through setPosition, so before the first layout
			// they are only stored, and listeners are still notified.
			setPosition(0);
			
            if (!awakenScrollBars()) invalidate();
             
            // 페이지, 퍼센트 처리
			callPositionChangeListener();

			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
			setPosition(1);
			
            if (!awakenScrollBars()) invalidate();
             
            // 페이지, 퍼센트 처리
			callPositionChangeListener();

			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
            // Zoom in snaps up to the next step on a 0.25 grid from 0.5 to 2.0. For example, 1.1
            // goes to 1.25 and anything below 0.5 goes to 0.5. At 2.0 or above nothing changes,
            // but the key is still consumed.
            float currentScale = mEngine.getScale();
            if (currentScale < 0.5) {
                setScale(0.50f);
            } else if (currentScale < 0.75) {
                setScale(0.75f);
            } else if (currentScale < 1.00) {
                setScale(1.0f);
            } else if (currentScale < 1.25) {
                setScale(1.25f);
            } else if (currentScale < 1.50) {
                setScale(1.50f);
            } else if (currentScale < 1.75) {
                setScale(1.75f);
            } else if (currentScale < 2.00) {
                setScale(2.00f);
            }
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            // Zoom out snaps down on the same grid, ending at 0.25. For example, 1.6 goes to 1.5
            // and anything above 1.75 (such as 3.0) goes to 1.75. At 0.25 or below nothing
            // changes.
            float currentScale = mEngine.getScale();
            if (currentScale > 1.75) {
                setScale(1.75f);
            } else if (currentScale > 1.50) {
                setScale(1.50f);
            } else if (currentScale > 1.25) {
                setScale(1.25f);
            } else if (currentScale > 1.00) {
                setScale(1.00f);
            } else if (currentScale > 0.75) {
                setScale(0.75f);
            } else if (currentScale > 0.50) {
                setScale(0.50f);
            } else if (currentScale > 0.25) {
                setScale(0.25f);
            }
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			((LordedorOfficeViewerActivity)getContext()).fullScreener.toggle();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// When the action bar is hidden, full screen is toggled and the options menu opens 300
			// ms later through the decor view's queue. When the bar is showing, the key falls
			// through to the checks below.
			final Activity activity = (Activity) getContext();
			if (!activity.getActionBar().isShowing()) {
				((LordedorOfficeViewerActivity)getContext()).fullScreener.toggle();
				
				activity.getWindow().getDecorView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						activity.openOptionsMenu();
					}
				}, 300);
				return true;
			}
		}

		// Unhandled keys with a null event are consumed instead of being passed to super.
		if (event == null) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** key trackball process */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Trackball motion is relative and small, so it is scaled by 100, e.g. 0.05 becomes 5
			// px.
			int dx = (int) (event.getX() * 100);
			int dy = (int) (event.getY() * 100);

			doScroll(dx, dy);
		}

		return true;
	}

	// gesture
	/** inner class for gesture process */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/** for down */
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling and records it, so isFlingStopped can report that
			// the touch ended a fling.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mIsFlingStopped = true;
			}

			// onTouchEvent ignores the detector's return value, so returning false here does not
			// stop later gesture callbacks.
			return false;
		}

		/** for fling */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(Constants.DEBUG) Log.d(TAG, "onFling");

			doFling(velocityX, velocityY);

			return false;
		}

		/** for scroll */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(Constants.DEBUG) Log.d(TAG, "onScroll");
			
			// The controller decides, from the gesture's first down event, whether scrolling
			// switches the activity to full screen.
			FullScreenController fullScreener = ((LordedorOfficeViewerActivity)getContext()).fullScreener;
			if (fullScreener.handleTouch(e1)) {
			    fullScreener.setFullScreen(true);
	        }

			LordedorOfficeViewerActivity activity = (LordedorOfficeViewerActivity)getContext();
			SearchView sv = activity.mSearchView;
	        if (sv != null) {
	            sv.clearFocus();
	        }

			// Distances are previous minus current, so a finger moving up gives positive Y and
			// scrolls down. The cast drops the fractional part of each step.
			doScroll((int) distanceX, (int) distanceY);
			
			return false;
		}

		/** for singe tap confirmed */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean result = false;
			// Without a listener the tap is not consumed; the fling-stopped flag is cleared either
			// way.
			if (mOnSingleTapListener != null) {
				result = mOnSingleTapListener.onSingleTab(e);
			}

			mIsFlingStopped = false;

			return result;
		}

		/** for double tap */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mEngine == null)
				return false;

			// Three cases. Above 1 the engine zooms back to 1 at once, and the animation starts at
			// the old size (e.g. 2.0 with factor 0.5) and shrinks to 1. Below 1 the view animates
			// up by 1/scale and the zoom is deferred to onAnimationEnd. At exactly 1 it animates
			// to 2x, also deferred.
			float currentScale = mEngine.getScale();
			float pivotX = (float) Math.round(e.getX());
			float pivotY = (float) Math.round(e.getY());
			float doubleTapMinimumScale = 2.0f;

			if (currentScale > 1.0f) {
				float scale = 1.0f / currentScale;
				
				ScaleAnimation scaleAnimation = new ScaleAnimation(1/scale, 1.0f, 1/scale, 1.0f, pivotX, pivotY);
				scaleAnimation.setDuration(400);
				startAnimation(scaleAnimation);
				
				doZoom(scale, pivotX, pivotY);
				
			} else if (currentScale < 1.0f) {
				float scale = 1.0f / currentScale;

				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, pivotX, pivotY);
				scaleAnimation.setDuration(400);
				startAnimation(scaleAnimation);
				
				// zoom is applied when the animation ends
				mDelayedZoomAction = new DelayedZoomAction(scale, pivotX, pivotY);
			} else {
				float scale = doubleTapMinimumScale / currentScale;

				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, pivotX, pivotY);
				scaleAnimation.setDuration(400);
				startAnimation(scaleAnimation);
				
				// zoom is applied when the animation ends
				mDelayedZoomAction = new DelayedZoomAction(scale, pivotX, pivotY);
			}

			return true;
		}
	}

	/** inner class for scale process */
	private class ScaleDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {
		/** for scale begin */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Together with onScaleEnd, this keeps isOnScale true for the whole pinch.
			mIsOnScale = true;
			if(Constants.DEBUG)    Log.d(TAG, "onScaleBegin");

			return true;
		}

		/** for scale end */
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mIsOnScale = false;
			if(Constants.DEBUG)    Log.d(TAG, "onScaleEnd");

			// The detector's last factor is applied once more at the end of the pinch.
			float scale = detector.getScaleFactor();
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();

			doZoom(scale, focusX, focusY);
			invalidate();
		}

		/** for scale */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mIsOnScale = true;

			/** scale */
			float scale = detector.getScaleFactor();
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();

			doZoom(scale, focusX, focusY);

			invalidate();

			return true;
		}
	}

	// zoom
	/** delegated zoom action */
	private class DelayedZoomAction {
		/**
		 * Factor and pivot saved by onDoubleTap and applied by onAnimationEnd after the scale
		 * animation finishes.
		 */
		float mFactor;
		float mPivotX;
		float mPivotY;

		public DelayedZoomAction(float mFactor, float mPivotX, float mPivotY) {
			this.mFactor = mFactor;
			this.mPivotX = mPivotX;
			this.mPivotY = mPivotY;
		}

		/**
		 * The zoom is applied without its own scroll; onAnimationEnd follows it with doScroll(0,
		 * 0).
		 */
		public void doAction() {
			doZoom(mFactor, mPivotX, mPivotY);
			invalidate();
		}
	}

	// public controller

	/** fling method */
	public void doFling(float velocityX, float velocityY) {
		// Velocities are negated because content moves against the finger. The fling is bounded by
		// 0 and the engine's scroll width and height, and computeScroll feeds the animated offsets
		// back to the engine.
		mIsFlingStopped = false;
		int currentScrollX = mEngine.getScrollX();
		int currentScrollY = mEngine.getScrollY();

		int maxScrollX = mEngine.getScrollWidth();
		int maxScrollY = mEngine.getScrollHeight();

		mScroller.fling(currentScrollX, currentScrollY, 
				(int)-velocityX, (int)-velocityY, 
				0, maxScrollX, 0, maxScrollY);
	}

	/** scroll method */
	public void doScroll(int deltaX, int deltaY) {
		// Every scroll path ends here. If awakenScrollBars did not already invalidate, the view is
		// invalidated explicitly. Listeners are notified on every call, even for a delta of 0,0.
		if (mEngine == null)
			return;

		mIsFlingStopped = false;
		/** scroll */
		mEngine.scroll(deltaX, deltaY);

		/** scroll bar process */
        if (!awakenScrollBars()) invalidate();
        
        // 페이지, 퍼센트 처리
		callPositionChangeListener();
	}

	public boolean isOnScale() {
		return mIsOnScale;
	}

	/** zoom method */
	public void doZoom(float scale, float focusX, float focusY) {
		doZoom(scale, focusX, focusY, true);
	}

	/**
	 * The resulting scale is capped at 5. Example: current 4 and factor 1.5 would give 6, so the
	 * factor becomes 1.25. If already at 5 the factor becomes 1 and the call returns early. With
	 * mZoomLimit the floor is 1 in the same way, e.g. 1.2 and 0.5 give a factor of about 0.833.
	 */
	public void doZoom(float scale, float focusX, float focusY, boolean showToast) {
		if (mEngine == null)
			return;

		mIsFlingStopped = false;
		float currentScale = mEngine.getScale();
		if ((currentScale * scale) > 5) {
			scale = 5f / currentScale;
			if (scale == 1)
				return;
		}
		
		if (mZoomLimit) {
            if ((currentScale * scale) < 1) {
                scale = 1f / currentScale;
                if (scale == 1)
                    return;
            }
        }
		
		/** scale */
		mEngine.zoom(scale, (int) focusX, (int) focusY);
		// Read back after zooming, so the toast shows the scale the engine actually applied.
		currentScale = mEngine.getScale();

		if (mShowZoomToast && showToast) {
		    // Truncated, e.g. a scale of 1.257 shows 125.
		    int zoomPercent = (int)(currentScale * 100);
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, value, true);
            getResources().getDimensionPixelSize(value.resourceId);

            // A 10 ms vibration accompanies each zoom toast.
            DisplayUtils.vibrate(getContext(), 10);
            String zoomText;
            if (mIsRTL) {
                // RTL puts the percent sign first and formats the digits with Locale.US; LTR uses
                // the default locale.
                zoomText = "%" + String.format(Locale.US, "%d", zoomPercent);
                showToastMessage(zoomText, 1000,
                        Gravity.LEFT | Gravity.TOP);
            } else {
                zoomText =  String.format("%d", zoomPercent) + "%";
                showToastMessage(zoomText, 1000,
                        Gravity.RIGHT | Gravity.TOP);
            }
        }
	}

    /**
     * Turns a gravity into pixel offsets from the visible window frame and the screen size, then
     * hands them to the five-argument overload.
     */
    public void showToastMessage(String text, int duration, int gravity) {
        Rect rect = new Rect();
        Window win = ((Activity) getContext()).getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        int screenWidth = size.x;
        int screenHeight = size.y;
        int actionbarHeight =0;
        int offsetX = 0, offsetY = 0;

        // 상단 정렬
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            // Top placement starts below the action bar; the status bar height is read from the
            // system's dimension resource when it exists.
            ActionBar ab = ((Activity) getContext()).getActionBar();
            if(ab != null){
                actionbarHeight = ab.getHeight();
            }
            // Status Bar Height 계산
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // In full screen the offset is the frame top plus the action bar, minus the status bar
            // when the content view does not start at 0. Outside full screen only the action bar
            // height is used.
            if(FullScreenController.isFullScreen((Activity)getContext())) {
                offsetY = rect.top + actionbarHeight;
                if(win.findViewById(android.R.id.content).getTop() != 0) {
                    offsetY -=  statusBarHeight;
                }
            } else {
                offsetY = actionbarHeight;
            }
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // Bottom placement uses the gap between the visible frame's bottom and the screen's
            // bottom.
            offsetY = screenHeight - rect.bottom;
        }

        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            // Horizontal inset is 5 dp from the visible frame's edge, e.g. 10 px at density 2;
            // right placement adds the gap between the frame's right edge and the screen width.
            offsetX = (int) (rect.left + dipToPixels(getContext(), 5));
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            offsetX = (int) (screenWidth - rect.right + dipToPixels(getContext(), 5));
        }

        if (DebugFlags.isEnabled()){
            System.err.println("Screen Width : " + screenWidth);
            System.err.println("Screen Height : " + screenHeight);
            System.err.println("Actionbar Height : " + actionbarHeight);
            System.err.println("temp Top, Left     : " + rect.top + "," + rect.left);
            System.err.println("temp bottom, Right : " + rect.bottom + "," + rect.right);
            System.err.println("Offset X : " + offsetX);
            System.err.println("Offset Y : " + offsetY);
        }

        showToastMessage(text, duration, gravity, offsetX, offsetY);
    }

    /**
     * Converts with the display metrics, e.g. 5 dp at density 3 gives 15 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

	public void showToastMessage(final String text, final int duration, final int gravity, final int offsetX, final int offsetY) {
		// Toasts must be built on the main thread, so calls from other threads are posted to the
		// view's handler.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			showToast(text, duration, gravity, offsetX, offsetY);
		} else {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					showToast(text, duration, gravity, offsetX, offsetY);
				}
			});
		}
	}

	private void showToast(String text, int duration, int gravity, int offsetX, int offsetY) {
		// Nothing is shown while the activity reports it is paused.
		boolean isPause = ((LordedorOfficeViewerActivity) getContext()).isOnPause();
		if (isPause) {
			return;
		}
		// A fresh toast is made every time. On KitKat and above the previous one is cancelled
		// first, so it does not linger behind the new one.
		if (mToast == null) {
			mToast = TimedToast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mToast.toast.cancel();
			}
			mToast = TimedToast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}

		View view = mToast.toast.getView();
		// The text is centred, and under RTL it is forced left to right so numbers and percent
		// signs keep their order.
		if (view instanceof LinearLayout) {
			LinearLayout linearLayout = (LinearLayout) view;
			linearLayout.setGravity(Gravity.CENTER);
			if (RtlUtils.isRtl(getContext())) {
				linearLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
			}
		}

		mToast.setDuration(duration);
		mToast.setGravity(gravity, offsetX, offsetY);
		mToast.setText(text);

		Activity activity = (Activity) getContext();
		// The toast is shown only while the activity's decor view is shown.
		if (activity.getWindow().getDecorView().isShown()) {
			mToast.show();

		}
	}

	/** zoom method - value of scale */
	public void setScale(float scale) {
		setScale(scale, false);
	}

	/**
	 * Turns an absolute scale into a factor for doZoom, pivoting on 0,0. Example: target 1.5 at
	 * current 0.75 gives a factor of 2.0. The cap of 5 and the zoom limit still apply.
	 */
	public void setScale(float scale, boolean showZoomToast) {
		if (mEngine == null)
			return;

		float currentScale = mEngine.getScale();

		scale = scale / currentScale;

		doZoom(scale, 0, 0, showZoomToast);
		invalidate();
	}

	/** get current scale */
	public float getScale() {
		return mEngine.getScale();
	}

	// animation
	@Override
	public void onAnimationEnd() {
		// Applies the double-tap zoom deferred until the animation ended, clears it, and scrolls
		// by 0,0 to refresh the scrollbars and notify listeners.
		super.onAnimationEnd();

		/** do action delayed */
		if (mDelayedZoomAction != null) {
			mDelayedZoomAction.doAction();
			mDelayedZoomAction = null;
			doScroll(0, 0);
		}
	}

	// find
	public boolean find(String text, boolean matchCase, boolean wholeWord) {
		// Invalidates so the engine's search result is drawn; with no engine it returns false.
		boolean result = false;
		if (mEngine != null) {
			result = mEngine.find(text, matchCase, wholeWord);
			invalidate();
		}

		return result;
	}

	public boolean findCancel() {
		boolean result = false;
		if (mEngine != null) {
			result = mEngine.findCancel();
			invalidate();
		}

		return result;
	}

	public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
		mOnSingleTapListener = onSingleTapListener;
	}

	/** on single tap listener */
	public interface OnSingleTapListener {
		public boolean onSingleTab(MotionEvent e);
	}

	public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
		// Listeners are appended in order; the same listener added twice is called twice.
		if (mPositionChangeListener == null)
			mPositionChangeListener = new Vector<OnPositionChangeListener>();
		
		mPositionChangeListener.add(onPositionChangeListener);
	}

	private void callPositionChangeListener() {
		// The size is read once before the loop.
		final int listenerCount = mPositionChangeListener.size();

		for (int i = 0; i < listenerCount; ++i) {
			mPositionChangeListener.get(i).onPositionChanged(this);
		}
	}

	public interface OnPositionChangeListener {
		public void onPositionChanged(LordedorOfficeEngineView engineView);
	}

	/** get current page controller */
	public int getCurrentPage() {
		return mEngine.getCurrentPage();
	}

	/** set current page controller */
	public int setCurrentPage(int page) {
		// Before the first layout the page is only stored and 0 is returned; otherwise the
		// engine's result is returned.
		int result = 0;
		
		if (mIsSizeUninitialized) {
			mInitialPage = page;
		} else {
			/** set current page */
			result = mEngine.setCurrentPage(page);
			invalidate();
		}

		return result;
	}

	/** get total page controller */
	public int getNumberOfPages() {
		return mNumberOfPages;
	}

	public boolean saveThumbnail(OutputStream stream, int width, int height) {

		if (mEngine == null) {
			return false;
		}

		// Page 0 is fitted inside width x height with its aspect ratio kept. Example: a 600x800
		// page into 200x200 gives a scale of 0.25, so 150x200. It is drawn on white in RGB_565;
		// PNG is lossless, so the quality argument has no effect.
		final int orgWidth = mEngine.getPageWidth(0);
		final int orgHeight = mEngine.getPageHeight(0);
		float scale = Math.min(width / (float) orgWidth, height / (float) orgHeight);
		final int newWidth = (int) (orgWidth * scale);
		final int newHeight = (int) (orgHeight * scale);

		Bitmap previewBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(previewBitmap);
		canvas.drawColor(Color.WHITE);
		mEngine.drawPreviewPageBitmap(previewBitmap, 0, 0, 0, newWidth, newHeight);

		final boolean result = previewBitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
		previewBitmap.recycle();

		return result;
	}

	/** pagination task */
	private class PaginateTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Pages added per step: 10 when a saved position will be restored at the end, 2 otherwise.
		 */
		private final int ASYNC_PAGINATION_INCREASE = 2;
		private final int PAGINATION_INCREASE = 10;

		@Override
		protected Integer doInBackground(Integer... inputPage) {
			int increase = (mUseSavedPosition && mInitialPosition > 0) ? PAGINATION_INCREASE : ASYNC_PAGINATION_INCREASE;
			int targetPage = 0;
			boolean result = true;
			while (result) {
				try {
					// The loop pauses 50 ms between steps, and an interruption ends it.
					Thread.sleep(50);
				} catch (Exception e) {
					break;
				}

				// The same monitor that close() takes to cancel, so cancellation lands only
				// between steps.
				synchronized (this) {
					if (this.isCancelled()) {
						break;
					}

					targetPage += increase;
					// The loop stops when paginateTo returns false.
					result = mEngine.paginateTo(targetPage);

					if (this.isCancelled()) {
						break;
					}
					// Sends the paginated count and the step size to onProgressUpdate on the main
					// thread.
					publishProgress(mEngine.getPaginatedCount(), increase);
				}
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread. With a saved page, the view jumps to it once the count is
			// at or past that page and within one step of it. Example: page 7 with step 2 jumps at
			// count 8, and again at 9 since the gap is still 2.
			mNumberOfPages = progress[0];
			if (mUseSavedPosition) {
					int paginationGap = Math.abs(mNumberOfPages - mInitialPage);
		            int increase = progress[1];
					if (mInitialPage >= 0 && paginationGap <= increase && mNumberOfPages >= mInitialPage) {
			            if (mPaginationDialog != null && mPaginationDialog.isShowing()) {
			                mPaginationDialog.dismiss();
			            }
						setCurrentPage(mInitialPage);
						callPositionChangeListener();
					}
					// With nothing saved to restore, the dialog is dismissed on the first progress
					// update.
					if (mInitialPage < 0 && mInitialPosition <= 0) {
			            if (mPaginationDialog != null && mPaginationDialog.isShowing()) {
			                mPaginationDialog.dismiss();
			            }
					}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A saved position is applied only after full pagination. Before the first layout
			// setPosition only stores it, and onLayout then applies it because the finished flag
			// is set just below.
			if (mUseSavedPosition && mInitialPosition > 0) {
				if (mPaginationDialog != null && mPaginationDialog.isShowing()) {
					mPaginationDialog.dismiss();
				}
				setPosition(mInitialPosition);				
				callPositionChangeListener();
			}
			
			// Not reached when the task is cancelled, since AsyncTask calls onCancelled instead.
			mIsFinishPagination = true;
			mPaginateTask = null;
		}
	}

	public boolean isFlingStopped() {
		return mIsFlingStopped;
	}

	/**
	 * Pixel width and height of the default display, as index 0 and 1.
	 */
	private int[] getDevicePixelCountXY(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		int[] values = new int[2];
		values[0] = 0;
		values[1] = 0;

		values[0] = dm.widthPixels;
		values[1] = dm.heightPixels;

		return values;
	}

	// for RearTouch Event
	// called when touch event occurs
	public boolean onRearTouchEvent(Object event) {
		// Rear touch events go only to the gesture detector, so they can scroll, fling and tap but
		// not pinch. The other rear callbacks below consume their events without acting.
		MotionEvent rearTouchEvent = (MotionEvent) event;
		mGestureDetector.onTouchEvent(rearTouchEvent);
		return true;
	}

	public boolean onRearTouchUp(Object event) {
		return true;
	}

	public boolean onRearTouchDown(Object event) {
		return true;
	}

	public boolean onRearScratchEvent(Object event1, Object event2) {
		return true;
	}

	public boolean onRearFlingUp(Object event1, Object event2, Object event3) {
		return true;
	}

	public boolean onRearFlingDown(Object event1, Object event2, Object event3) {
		return true;
	}

	public boolean onRearFlingLeft(Object event1, Object event2, Object event3) {
		return true;
	}

	public boolean onRearFlingRight(Object event1, Object event2, Object event3) {
		return true;
	}

	public void onRearLongPress(Object event) {

	}

	public void onRearLongPressWithGyroscope(Object event) {

	}

	public boolean onRearDoubleTap(Object event) {
		return true;
	}
	
	public boolean isFinishPagination() {
        return mIsFinishPagination;
    }
	
	/**
	 * The dialog is dismissed whether or not it is showing.
	 */
	public void dismissPaginationDialog() {
	    if (mPaginationDialog != null) {
	        mPaginationDialog.dismiss();
	    }
	}
	
	/**
	 * View-sized ARGB_8888 bitmap. Bitmap.createBitmap throws when the width or height is 0, so
	 * this needs a laid-out view.
	 */
	protected Bitmap createViewBitmap() {
	    return Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/**
	 * When true, doZoom keeps the resulting scale at or above 1.
	 */
	public void setZoomLimit(boolean zoomLimit) {
	    mZoomLimit = zoomLimit;
	}
	
    /**
     * Turns the default listener's page toast on or off.
     */
    public void setShowPageToast(boolean showPageToast) {
        mShowPageToast = showPageToast;
    }

    /**
     * Turns zoom toasts off even when doZoom is asked to show them.
     */
    public void setShowZoomToast(boolean showZoomToast) {
        mShowZoomToast = showZoomToast;
    }
}
