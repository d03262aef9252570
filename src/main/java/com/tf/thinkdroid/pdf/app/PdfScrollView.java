/*
 * Draws and drives a fast-scroll thumb, with an optional track, over the render view, but only
 * when the layout preference is "cont"; in other modes drawing and scroll tracking do nothing.
 * computeScroll reads the render view's vertical range, offset and horizontal range, caches them
 * in the inner FastScroller, places the thumb in proportion and schedules a fade 300 ms later.
 * draw paints the thumb and track from that shared state, and while a fade runs it narrows and
 * dims the thumb and keeps invalidating until alpha reaches 0. Touches go to
 * FastScroller.handleTouch, which starts a drag on a thumb hit, writes the render state's scroll
 * position on each move and jumps to the page under the finger on release. The FastScroller's view
 * is this PdfScrollView itself.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.pdf.render.PdfPoint;

/**
 * View that draws a fast-scroll thumb and track for the render view
 * while the document is shown in continuous mode.
 */
public class PdfScrollView extends View {
    /**
     * Set by init; until then computeScroll returns early and drag moves or releases neither
     * scroll nor change pages.
     */
    private RenderView renderView;
    public FastScroller fastScroller;
    /**
     * Used to re-read the layout mode preference on every draw and computeScroll.
     */
    private Context context;

    public PdfScrollView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        setFocusableInTouchMode(true);
        // leftSide comes from RtlUtils.isRtl, so in right-to-left contexts the thumb is drawn and
        // hit-tested at the left edge.
        fastScroller = new FastScroller(getContext(), this, RtlUtils.isRtl(getContext()));
    };

    /**
     * When motionM1 is false, this also puts the standard vertical scrollbar on the left for
     * right-to-left languages and on the right otherwise.
     */
    public void init(RenderView renderView, boolean motionM1) {
        this.renderView = renderView;
        if(!motionM1) {
            setVerticalScrollbarPosition(AppUtils.isRtlLanguage() ? SCROLLBAR_POSITION_LEFT : SCROLLBAR_POSITION_RIGHT);
        }
    }

    /**
     * Left empty; the thumb and track are painted in draw after super.draw has run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // don't do anything.
    }

    @Override
    public void draw(Canvas canvas) {
       super.draw(canvas);
       if (fastScroller == null) {
           return;
       }
       // The comparison ignores case, so "cont" in any case enables the scroller.
       boolean modeCont = AnnotationPrefs.getLayoutMode(context).equalsIgnoreCase("cont");
       if(!modeCont) {
           return;
       } 
       if (fastScroller.visible) {
            int top = fastScroller.thumbTop;
            int edge = fastScroller.view.getWidth() + (fastScroller.isViewGroup ? fastScroller.horizontalRange : 0);
            // Stays -1 when no fade runs or a drag is active, which keeps the thumb bounds set by
            // computeScroll and skips the hide step below.
            int alpha = -1;
            FastScroller.ScrollbarFader fader = fastScroller.fader;
            if(!fastScroller.dragging && fader.running) {
                alpha = fader.getAlpha();
                // The thumb stays at its current opacity until the fade alpha drops below 127;
                // after that the drawable gets alpha*2, for example 100 becomes 200.
                if(alpha < 127) {
                    fastScroller.thumbDrawable.setAlpha(alpha * 2);
                }
                // The thumb also narrows as it fades to thumbWidth*alpha/255, anchored to the edge
                // chosen by leftSide; a 40 px thumb at alpha 128 becomes 20 px wide.
                int right;
                int left;
                if(fastScroller.leftSide) {
                    right = (fastScroller.isViewGroup ? fastScroller.horizontalRange : 0)
                        + (fastScroller.thumbWidth * alpha) / 255;
                    left = (fastScroller.isViewGroup ? fastScroller.horizontalRange : 0);
                } else {
                    right = edge;
                    left = (edge - (fastScroller.thumbWidth * alpha) / 255);
                }
                fastScroller.thumbDrawable.setBounds(left, top, right, fastScroller.thumbHeight + top);
            }
            // The track is centred on the thumb's horizontal midpoint and runs from half a thumb
            // height below the top to half a thumb height above the bottom; a 100 px thumb in a
            // 1000 px view gives a track from y 50 to 950.
            if (fastScroller.trackDrawable != null) {
                Rect rect = fastScroller.thumbDrawable.getBounds();
                int thumbLeft = rect.left;
                int halfThumb = (rect.bottom - rect.top) / 2;
                int trackWidth = fastScroller.trackDrawable.getIntrinsicWidth();
                int trackLeft = thumbLeft + fastScroller.thumbWidth / 2 - trackWidth / 2;
                if (fastScroller.isViewGroup) {
                    fastScroller.trackDrawable.setBounds(trackLeft, halfThumb + fastScroller.verticalOffset, trackLeft + trackWidth, ((fastScroller.verticalOffset + fastScroller.view.getHeight()) - halfThumb));
                } else {
                    fastScroller.trackDrawable.setBounds(trackLeft, halfThumb, trackLeft + trackWidth, fastScroller.view.getHeight() - halfThumb);
                }
                fastScroller.trackDrawable.draw(canvas);
            }
            fastScroller.thumbDrawable.draw(canvas);
            // Alpha 0 means the fade has finished: the thumb is hidden, the standard scrollbar
            // returns and a full invalidate clears the thumb.
            if (alpha == 0) {
                fader.running = false;
                fastScroller.visible = false;
                fastScroller.view.setVerticalScrollBarEnabled(true);
                fastScroller.view.invalidate();
            } else {
                // Any other alpha, including -1, invalidates the thumb column so another frame is
                // drawn; these redraws advance the fade, because the fader does not repost itself.
                if (fastScroller.isViewGroup) {
                    int right = edge;
                    int left = right - fastScroller.thumbWidth;
                    int invalidTop = fastScroller.verticalOffset;
                    int invalidBottom = fastScroller.verticalOffset + fastScroller.view.getHeight();
                    fastScroller.view.invalidate(left, invalidTop, right, invalidBottom);
                    return;
                }
                fastScroller.view.invalidate(edge - fastScroller.thumbWidth, 0, edge, fastScroller.view.getHeight());
            }
        }
    }

    /**
     * Called by the framework while drawing; repositions the thumb only when the render view's
     * offset or ranges have changed since the last call.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(renderView == null) {
            return;
        }
        RenderState renderState = renderView.getRenderState();
        if(renderState == null || fastScroller == null) {
            return;
        }
        boolean modeCont = AnnotationPrefs.getLayoutMode(context).equalsIgnoreCase("cont");
        if(!modeCont) {
            return;
        }

        FastScroller fastScroller = this.fastScroller;
        int height = PdfScrollView.this.getHeight();
        int max = renderView.computeVerticalScrollRange();
        int width = renderView.computeHorizontalScrollRange();
        int offset = renderView.computeVerticalScrollOffset();
        // The thumb is not updated when the content fits within the view.
        if (height > max) {
            return;
        }
        // Equal heights would make max - height zero, the divisor in the thumbTop formula, so the
        // range is raised by one.
        if(max - height == 0) {
            max++;
        }
        // With unchanged metrics this returns, so a repeat call neither moves the thumb nor
        // restarts the fade timer.
        if(fastScroller.verticalOffset == offset 
                && fastScroller.verticalRange == max
                && fastScroller.horizontalRange == width) {
            return;
        }
        fastScroller.viewHeight = height;
        fastScroller.verticalRange = max;
        fastScroller.horizontalRange = width;
        fastScroller.verticalOffset = offset;
        // Maps the offset linearly onto the free height: a 1000 px view, 100 px thumb, range 5000
        // and offset 2000 give 900*2000/4000 = 450.
        int thumbTop = (height - fastScroller.thumbHeight) * offset / (max - height);
        // For a ViewGroup the thumb is placed in scrolled content coordinates, so the offset is
        // added to the top and the horizontal range to the left edge.
        if (fastScroller.isViewGroup) {
            int horizontalOffset = fastScroller.horizontalRange;
            fastScroller.thumbTop = offset + thumbTop;
            int viewWidth = fastScroller.view.getWidth();
            int top = fastScroller.thumbTop;
            int bottom = fastScroller.thumbHeight + top;
            int right;
            int left;
            if (fastScroller.leftSide) {
            	left = horizontalOffset;
            	right = horizontalOffset + fastScroller.thumbWidth;
            } else {
            	right = horizontalOffset + viewWidth;
            	left = right - fastScroller.thumbWidth;
            }
            fastScroller.thumbDrawable.setBounds(left, top, right, bottom);
        } else {
            fastScroller.thumbTop = thumbTop;
            int horizontalOffset = 0;
            int right;
            int left;
            if (fastScroller.leftSide) {
            	left = horizontalOffset;
            	right = horizontalOffset + fastScroller.thumbWidth;
            } else {
            	right = horizontalOffset + fastScroller.view.getWidth();
            	left = right - fastScroller.thumbWidth;
            }
            fastScroller.thumbDrawable.setBounds(left, fastScroller.thumbTop, right, fastScroller.thumbTop + fastScroller.thumbHeight);
        }
        // While a second pointer is down, the thumb is hidden and the standard scrollbar is used
        // instead.
        if (fastScroller.multiTouch) {
            fastScroller.visible = false;
            fastScroller.view.setVerticalScrollBarEnabled(true);
        } else {
            fastScroller.view.setVerticalScrollBarEnabled(false);
            fastScroller.scrollbarShown = true;
            // A thumb that is visible and not fading keeps its alpha; a hidden or fading thumb is
            // shown again at full opacity.
            if (fastScroller.visible && !fastScroller.fader.running) {
            } else {
                fastScroller.visible = true;
                fastScroller.thumbDrawable.setAlpha(255);
            }
            // Any pending or running fade is cancelled and, unless a drag is active, restarted 300
            // ms after this scroll change.
            fastScroller.handler.removeCallbacks(fastScroller.fader);
            fastScroller.fader.running = false;
            if (!fastScroller.dragging) {
                fastScroller.handler.postDelayed(fastScroller.fader, 300L);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionM1) {
        // Returning false for touches that miss the thumb leaves them unconsumed by this view.
        return (fastScroller != null && fastScroller.handleTouch(motionM1));
    }

    /**
     * Fields are package-visible and are read and written directly by the outer view's draw and
     * computeScroll; thumbTop, verticalOffset and the ranges hold the values from the last
     * computeScroll.
     */
    private final class FastScroller {

    	private final int styleAttrs[];
    	private int pressedState[];
    	private final int emptyState[];
    	/**
    	 * Created without a Looper argument, so it runs the fader on the thread that built this
    	 * scroller.
    	 */
    	Handler handler;
    	private boolean initialized;
    	private Context context;
    	View view;
    	Drawable thumbDrawable;
    	Drawable trackDrawable;
    	boolean scrollbarShown;
    	ScrollbarFader fader;
        boolean multiTouch;
        boolean dragging;
        boolean isViewGroup;
        boolean visible;
        public int thumbTop;
        int thumbWidth;
        int thumbHeight;
        int viewHeight;
        int verticalRange;
        public int verticalOffset;
        int horizontalRange;
        boolean leftSide;

        /**
         * A linear 150 ms fade-out; run starts it, and the frames that animate it come from the
         * outer draw.
         */
        public final class ScrollbarFader implements Runnable {
        	long duration;
        	long startTime;
        	boolean running;
        	
        	/**
        	 * Returns 255 when idle and 0 once duration has passed; otherwise the value falls
        	 * linearly, so with duration 150 and 75 ms elapsed it gives 255 - 127 = 128.
        	 */
        	final int getAlpha() {
                if (!running) {
                    return 255;
                }
                long now = SystemClock.uptimeMillis();
                if (now > startTime + duration) {
                    return 0;
                } else {
                    return (int) (255L - ((now - startTime) * 255L) / duration);
                }
        	}

			@Override
			public final void run() {
				// The first run after being posted starts the fade and forces a full redraw.
				if (!running) {
	                duration = 150L;
	                startTime = SystemClock.uptimeMillis();
	                running = true;
	                view.invalidate();
	            }
	            int alpha = getAlpha();
	            // While alpha remains, only the thumb rectangle at the right edge of the view is
	            // invalidated.
	            if (alpha > 0) {
	                int top = thumbTop;
	                int width = view.getWidth();
	                view.invalidate(width - thumbWidth, top, width, top + thumbHeight);
	            } else {
	                running = false;
	            }
			}
        }

        public FastScroller(Context context, View view, boolean leftSide) {
            this(context, view);
            this.leftSide = leftSide;
        }

        /**
         * Reads the theme's fast-scroll thumb and track drawables; the thumb's intrinsic size sets
         * thumbWidth and thumbHeight, which all layout and hit testing use. initialized is false
         * in a new instance, so the block always runs.
         */
        private FastScroller(Context context, View view) {
        	styleAttrs = (new int[] {
        		android.R.attr.fastScrollThumbDrawable, android.R.attr.fastScrollTrackDrawable
        	});
        	pressedState = (new int[] {
        		android.R.attr.state_pressed
        	});
        	emptyState = (new int[0]);
        	handler = new Handler();
            this.context = context;
            this.view = view;
            // Decides whether thumb positions are in content coordinates, with the offset added,
            // or in view coordinates.
            if (view instanceof ViewGroup) {
                isViewGroup = true;
            } else {
                isViewGroup = false;
            }
            if(!initialized) {
                TypedArray ta = this.context.getTheme().obtainStyledAttributes(styleAttrs);
                Drawable drawable = ta.getDrawable(0);
                thumbDrawable = drawable;
                thumbWidth = thumbDrawable.getIntrinsicWidth();
                thumbHeight = thumbDrawable.getIntrinsicHeight();
                initialized = true;
                trackDrawable = ta.getDrawable(1);
                scrollbarShown = true;
            }
            fader = new ScrollbarFader();

            // dragging is still false here, so the drawables start in the unpressed state.
            updateDrawableStates();
        }

        /**
         * Gives stateful thumb and track drawables the pressed state while dragging and the empty
         * state otherwise; it must follow every change to dragging.
         */
        private void updateDrawableStates() {
            int state[];
            Drawable drawable;
            if (dragging) {
                state = pressedState;
            }else {
                state = emptyState;
            }
            drawable = thumbDrawable;
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(state);
            }
            drawable = trackDrawable;
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(state);
            }
        }
        
        public final boolean handleTouch(MotionEvent motionEvent) {
            int touchY = (int) motionEvent.getY();
            int touchX = (int) motionEvent.getX();
            int action = 0;
            // Gestures with more than one pointer never drive the thumb. Actions 5 and 6 are the
            // masked pointer-down and pointer-up, which set and clear the multiTouch flag read by
            // computeScroll, and the event is never consumed.
            if (motionEvent.getPointerCount() > 1) {
                if ((action = motionEvent.getActionMasked()) == 5) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                    }
                    multiTouch = true;
                } else {
                    if (action == 6) {
                        if (DebugFlags.isEnabled()) {
                            Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                        }
                        multiTouch = false;
                    }
                }
                return false;
            }
            // Action 0 is a down event; a hit needs the touch inside the thumb-wide column at the
            // leftSide edge and within the thumb's vertical span.
            if (motionEvent.getAction() == 0) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                boolean inThumbColumn = false;
                
                if(leftSide) {
                    inThumbColumn = (x < (float) thumbWidth);
                } else {
                    inThumbColumn = x > (float) (view.getWidth() - thumbWidth);
                }
                boolean onThumb = false;
                if (isViewGroup) {
                    onThumb = inThumbColumn && y + (float) verticalOffset >= (float) thumbTop
                            && y + (float) verticalOffset <= (float) (thumbTop + thumbHeight);
                } else {
                    onThumb = inThumbColumn && y >= (float) thumbTop
                            && y <= (float) (thumbTop + thumbHeight);
                }
                if (onThumb) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                    }
                    if (dragging) {
                        return true;
                    }
                    // A down event that hits the thumb while a drag is already active returns
                    // above. Here a new drag starts: the standard scrollbar is disabled and the
                    // drawables switch to pressed.
                    dragging = true;
                    view.setVerticalScrollBarEnabled(false);
                    updateDrawableStates();
                    // The synthetic cancel goes to the view's onTouchEvent, which routes it back
                    // here; its action 3 matches no branch, so it returns false.
                    MotionEvent newMotionEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                    view.onTouchEvent(newMotionEvent);
                    newMotionEvent.recycle();
                    return true;
                }
            } else if (motionEvent.getAction() == 1) {
                // Action 1 is a release. After a drag, the render view jumps to the page under the
                // finger, the drag ends and the fade is scheduled 300 ms later.
                if (dragging) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                    }
                    
                    if(renderView != null) {
                        RenderState renderState = renderView.getRenderState();
                        if(renderState != null && renderState.renderer != null) {
                            action = renderState.renderer.getPageAt(new PdfPoint(touchX, touchY));
                            if(action != renderState.currentPage) {
                                renderView.gotoPage(action, null, true, true);
                            }
                        }
                    }
                    
                    dragging = false;
                    view.setVerticalScrollBarEnabled(true);
                    updateDrawableStates();
                    Handler fadeHandler = handler;
                    fadeHandler.removeCallbacks(fader);
                    fadeHandler.postDelayed(fader, 300L);
                    return true;
                }
                // A release that ends no drag only clears multiTouch.
                if (multiTouch) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                    }
                    multiTouch = false;
                }
            } else if (motionEvent.getAction() == 2) {
                if (dragging) {
                    if (DebugFlags.isEnabled()) {
                        Log.d("FastScroller", (new StringBuilder("[onTouchEvent] ")).append(motionEvent).toString());
                    }
                    
                    if(renderView != null) {
                        RenderState renderState = renderView.getRenderState();
                        if(renderState != null && renderState.renderer != null) {
                            Rect bounds = thumbDrawable.getBounds();
                            // Despite its name, this holds half the thumb's drawn height.
                            int thumbHeight = (bounds.bottom - bounds.top) / 2;
                            int maxOffset = renderView.computeVerticalScrollRange() - renderView.getViewHeight();

                            int distance = view.getHeight() - thumbHeight;
                            // The finger is shifted up by two thirds of that half height before
                            // mapping. A 1000 px view with a 100 px thumb gives half 50 and
                            // distance 950; a touch at 500 becomes 467, and with maxOffset 9000 it
                            // maps to 467*9000/950 = 4424.
                            touchY = touchY - (thumbHeight * 2 / 3);
                            
                            // A touch beyond distance plus half, which is the view height, jumps
                            // to the bottom; results below 2 snap to 0 and results above maxOffset
                            // are clamped.
                            if (touchY > distance + thumbHeight) {
                                renderState.scrollPos.y = maxOffset;
                            } else {
                                renderState.scrollPos.y = (int) ((touchY * ((float) maxOffset / (distance))));
                            }
                            if (renderState.scrollPos.y < 2) { // accuracy factor
                                renderState.scrollPos.y = 0;
                            } else if (renderState.scrollPos.y > maxOffset) {
                                renderState.scrollPos.y = maxOffset;
                            }

                            // The page lookup uses the shifted touchY. A page change shows a
                            // toast, while the page listener and the redraw run on every move.
                            action = renderState.renderer.getPageAt(new PdfPoint(touchX, touchY));
                            if(action != renderState.currentPage) {
                                renderView.updatePageToast(action);
                            }
                            renderView.updatePageListener(action);
                            renderView.invalidate();
                        }
                    }
                    
                    return true;
                }
            }
            return false;
        }
    }
}
