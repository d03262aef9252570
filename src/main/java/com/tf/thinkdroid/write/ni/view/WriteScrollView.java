/*
 * A transparent overlay that draws the document's scroll indicators and, after a fast vertical
 * fling, a draggable fast-scroll thumb. Scroll ratios and positions come from the WriteInterface
 * for the document given to setDocument, so both setters must be called before the view draws or
 * is touched. Visibility is driven by Handler messages: requestFadeIn and requestFadeOut post
 * delayed messages, and a flag makes a queued fade-out do nothing once a fade-in has been asked
 * for. requestFastScroller swaps the thin bar for the thumb. Touches reach the thumb through a
 * GestureDetector, and dragging it moves the document and notifies FastScrollListeners. The thin
 * bar comes back when the fade-out animation ends.
 */
package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.tf.common.util.UnitConverter;
import com.tf.ni.Position;
import com.tf.ni.ScrollInfo;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;

import java.util.ArrayList;

public class WriteScrollView extends View implements GestureDetector.OnGestureListener {
    public static final int DEFAULT_FADEOUT_DELAY = 200;
    private static boolean DEBUG = false;
    private static String TAG = "WriteScrollView";

    // fast scroller
    private static final int[] PRESSED_STATES = new int[] { android.R.attr.state_pressed };
    private static final int[] DEFAULT_STATES = new int[] {};
    private static final int[] ATTRS = new int[] { android.R.attr.fastScrollThumbDrawable,
        android.R.attr.fastScrollTrackDrawable };
    private static final int THUMB_DRAWABLE = 0;
    private static final int TRACK_DRAWABLE = 1;
    /**
     * Minimum absolute vertical velocity that requestFastScroller needs before it switches to the
     * thumb; for example -2500 qualifies and 1999 does not.
     */
    private static final float THRESHOLD = 2000;

    /**
     * Bound to the looper of the thread that builds the view. A fade-in only acts if the view is
     * not already visible, and a fade-out is skipped while mFadeOutCancelled is set.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_IN:
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                        startAnimation(mAniFadeIn);
                    }
                    break;
                case MSG_FADE_OUT:
                    if (!mFadeOutCancelled) {
                        if (getVisibility() == View.VISIBLE) {

                            // The set starts with only the alpha animation, so index 1 is the
                            // slide added by an earlier fade-out; removing it keeps slides from
                            // piling up across fades.
                            if (mAniFadeOut.getAnimations().size() > 1) {
                                mAniFadeOut.getAnimations().remove(1);
                            }
                            
                            // While the thumb is shown, it also slides 20dp toward its own edge as
                            // it fades: right in LTR, left in RTL.
                            if(mFastScroller.isEnabled()) {
                                float dipVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
                                TranslateAnimation ani;
                                if(mIsRTL) {
                                    ani = new TranslateAnimation(0, -dipVal, 0, 0 );
                                } else {
                                    ani = new TranslateAnimation(0, dipVal, 0, 0);
                                }
                                mAniFadeOut.addAnimation(ani);
                            }
                            startAnimation(mAniFadeOut);
                            // Marking the view INVISIBLE right away lets the next fade-in pass its
                            // visibility check.
                            setVisibility(View.INVISIBLE);
                        }
                    }
            }
        }
    };

    /**
     * Fade in and Fade out animation
     */
    private AlphaAnimation mAniFadeIn;
    /**
     * Alpha 1 to 0 over 300 ms, plus the optional slide. Its end listener puts the view back into
     * thin-bar mode.
     */
    private AnimationSet mAniFadeOut;

    /**
     * True means a queued fade-out must do nothing. fadeIn and init set it, and fadeOut clears it.
     */
    private boolean mFadeOutCancelled;

    protected ScrollBarRenderer mScrollBarRenderer;
    private FastScroller mFastScroller;

    private static final int MSG_FADE_IN = 0;
    private static final int MSG_FADE_OUT = 1;

    private WriteDocument mDocument;
    private WriteInterface mWriteInterface;

    private GestureDetector mGestureDetector;

    private boolean mIsRTL;
    
    public WriteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WriteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WriteScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * The view starts invisible and not clickable, with the thin bar on and the thumb off. Long
     * press is disabled in the detector so that holding the thumb and then dragging still produces
     * scroll callbacks.
     */
    private void init() {
        this.setEnabled(true);
        this.setClickable(false);
        this.setDrawingCacheEnabled(false);
        this.setVisibility(INVISIBLE);

        mIsRTL = RtlUtils.isRtl(getContext());
        mGestureDetector = new GestureDetector(getContext(), this);
        mGestureDetector.setIsLongpressEnabled(false);

        // fastScroller
        mFastScroller = new FastScroller();
        mFastScroller.setEnabled(false);

        mScrollBarRenderer = new ScrollBarRenderer();
        mScrollBarRenderer.setEnabled(true);

        AlphaAnimation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(aniFadeOut);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade-out has finished, the view returns to the default thin-bar mode,
                // ready for the next fling to turn the thumb on.
                mScrollBarRenderer.setEnabled(true);
                mFastScroller.setEnabled(false);
            }
        });

        mAniFadeOut = as;
        mAniFadeIn = new AlphaAnimation(0.0f, 1.0f);

        mAniFadeOut.setDuration(300);
        mAniFadeIn.setDuration(150);

        // Starts true because no fade-out is pending yet.
        mFadeOutCancelled = true;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-read so that both bars switch sides when the layout direction changes.
        mIsRTL = RtlUtils.isRtl(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (DEBUG) { Log.d(TAG, "onDraw()"); }
        if (mScrollBarRenderer.isEnabled()) {
            mScrollBarRenderer.draw(canvas);
        }
        if (mFastScroller.isEnabled()) {
            mFastScroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The release is handled before the detector, because the detector reports no lift-off to
        // onScroll. mPressed is cleared first so that requestFadeOut is not blocked by its pressed
        // check, and the fade-out then uses the default 200 ms delay.
        if (mFastScroller.isPressed() && event.getAction() == MotionEvent.ACTION_UP) {
            mFastScroller.release();
            requestFadeOut();
        }
        // True only when the down hit the thumb or a drag is under way. A down outside the thumb
        // is not consumed, so the rest of that gesture is not delivered here.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Removing any queued fade-out first restarts the timer, so only the most recent request
     * decides when the fade happens.
     */
    private void fadeOut(int delay) {
        if (DEBUG) { Log.d(TAG, "fadeOut()"); }
        mFadeOutCancelled = false;
        mHandler.removeMessages(MSG_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, delay);
    }

    /**
     * A queued fade-out is not removed here; setting the flag makes it do nothing when it fires.
     */
    private void fadeIn(int delay) {        
        if (DEBUG) { Log.d(TAG, "fadeIn()"); }
        mFadeOutCancelled = true;
        mHandler.removeMessages(MSG_FADE_IN);
        mHandler.sendEmptyMessageDelayed(MSG_FADE_IN, delay);
    }   
    
    public void setDocument(WriteDocument doc) {
        mDocument = doc;
    }

    public void destory() {
        if (DEBUG) { Log.d(TAG, "destory()"); }
    }

    public void setWriteInterface(WriteInterface ni) {
        mWriteInterface = ni;
    }
    
    public void requestFadeIn() {
        requestFadeIn(0);
    }

    public void requestFadeOut() {
        requestFadeOut(DEFAULT_FADEOUT_DELAY);
    }

    public void requestFadeIn(int delay) {
        fadeIn(delay);
    }
    
    /**
     * Requests are dropped while the thumb is held; the ACTION_UP release in onTouchEvent makes
     * its own request.
     */
    public void requestFadeOut(int delay) {
        if (mFastScroller.isPressed()) {
            return;
        }
        fadeOut(delay);
    }

    /**
     * Only the vertical velocity is checked. The thumb stays on until the fade-out animation ends,
     * and this method does not change visibility.
     */
    public void requestFastScroller(float velocityX, float velocityY) {
        if (Math.abs(velocityY) >= THRESHOLD) {
            mFastScroller.setEnabled(true);
            mScrollBarRenderer.setEnabled(false);
        }
    }
    
    public void addFastScrollListener(FastScrollListener listener) {
        mFastScroller.addListener(listener);
    }

    /**
     * Draws thin rounded bars, 4dp thick, in translucent black with 3dp padding. Each bar's offset
     * and length are the view extent scaled by the ScrollInfo position and size ratios.
     */
    private class ScrollBarRenderer {
        private int scrollBarWidth;
        private Paint scrollBarPaint;
        private RectF scrollBarRect;

        private float minWidth;
        private float minHeight;
        private float lWidth;
        private float lHeight;
        private float scrollRight;
        private float scrollBottom;

        private int prevWidth;
        private int prevHeight;

        private ScrollInfo scrollInfo;

        private boolean mEnabled;
        private int mPadding;

        public ScrollBarRenderer() {

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            scrollInfo = new ScrollInfo();
            scrollBarWidth = (int) (4.0f * dm.density);
            scrollBarRect = new RectF();

            scrollBarPaint = new Paint();
            scrollBarPaint.setARGB(120, 0, 0, 0);
            scrollBarPaint.setAntiAlias(true);
            mPadding = (int) (3.0f * dm.density);
        }

        /**
         * Geometry is cached and recomputed only when the view size changes. For example, with
         * density 2 and a height of 1000px, the bar is 8px and the padding 6px, so lHeight = 986,
         * minHeight ≈ 21.9 and scrollBottom = 994.
         */
        private void confirmInfo() {
            if (prevWidth != getWidth() || prevHeight != getHeight()) {
                // Update the rect information on the screen
                lWidth = getWidth() - scrollBarWidth - mPadding;
                lHeight = getHeight() - scrollBarWidth - mPadding;
                minWidth = lWidth / 45;
                minHeight = lHeight / 45;
                scrollRight = lWidth + scrollBarWidth;
                scrollBottom = lHeight + scrollBarWidth;
                
                prevWidth = getWidth();
                prevHeight = getHeight();
            }
        }

        public void draw(Canvas canvas) {
            confirmInfo();
            
            // Vertical Scroll Bar
            mWriteInterface.getScrollInfo(mDocument.getDocType(), mDocument.getDocId(), scrollInfo);
            // A size ratio of exactly 1 means the whole extent fits, so no bar is drawn. With
            // lHeight 986, vPosRatio 0.5 and vSizeRatio 0.1, the bar runs from y = 6 + 493 = 499
            // and is 98.6 tall.
            if (scrollInfo.vSizeRatio != 1) {
                float y = mPadding + (lHeight * scrollInfo.vPosRatio);
                float height = lHeight * scrollInfo.vSizeRatio;
                // Clamped to 1/45 of the track so that very long documents still show a grabbable
                // bar.
                if (height < minHeight) {
                    height = minHeight;
                }
                
                // RTL mirrors the bar to the left edge: it starts at getWidth() - scrollRight and
                // is scrollBarWidth wide.
                if(mIsRTL) {
                    scrollBarRect.set(getWidth() - (scrollRight) , y, getWidth() - scrollRight + scrollBarWidth, y + height);
                } else {
                    scrollBarRect.set(lWidth , y, scrollRight, y + height);
                }
                
                canvas.drawRoundRect(scrollBarRect, scrollBarWidth / 2.0f, scrollBarWidth / 2.0f,
                        scrollBarPaint);
            }

            if (scrollInfo.hSizeRatio != 1) {
                float x = mPadding + (lWidth * scrollInfo.hPosRatio);
                float width = lWidth * scrollInfo.hSizeRatio;
                
                if (width < minWidth) {
                    width = minWidth;
                }
                
                // The horizontal bar is not mirrored for RTL. It runs from lHeight to
                // scrollBottom, in the band left for it by the vertical bar's inset.
                scrollBarRect.set(x , lHeight, x + width, scrollBottom);
                canvas.drawRoundRect(scrollBarRect, scrollBarWidth / 2.0f, scrollBarWidth / 2.0f,
                        scrollBarPaint);
            }
        }

        private boolean isEnabled() {
            return mEnabled;
        }

        private void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

    }

    /**
     * Draws the theme's fastScrollThumbDrawable and fastScrollTrackDrawable. mPressed holds
     * whether a drag started on the thumb, and that gates scrolling and fade-out. The thumb's
     * position comes from the document position, not from the last touch.
     */
    private class FastScroller {
        private boolean mEnabled;
        private boolean mPressed;
        private RectF mBounds = new RectF();
        private Drawable mTrackDrawable;
        private Drawable mThumbDrawable;
        private ScrollInfo mScrollInfo = new ScrollInfo();
        private Position mScrollPos = new Position();
        private int mScrollTrackHeight;
        private int mPadding;

        private ArrayList<FastScrollListener> mListeners;

        public FastScroller() {
            Resources.Theme theme = getContext().getTheme();
            TypedArray ta = theme.obtainStyledAttributes(ATTRS);
            mThumbDrawable = ta.getDrawable(THUMB_DRAWABLE);
            mTrackDrawable = ta.getDrawable(TRACK_DRAWABLE);

            // Calculate the padding of the scroller.
            mPadding = (int) UnitConverter.convert(3, 0.1f, 5);
        }
        
        /**
         * A null listener is ignored, and the list is created on first use. Adding the same
         * listener twice makes it notified twice.
         */
        private void addListener(FastScrollListener listener) {
            if (listener == null) {
                return;
            }
            
            if (mListeners == null) {
                mListeners = new ArrayList<FastScrollListener>();
            }
            mListeners.add(listener);
        }
        
        private void notifyStart() {
            if (mListeners == null) {
                return;
            }
            
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onFastScrollStarted();
            }
        }
        
        private void notifyScroll() {
            if (mListeners == null) {
                return;
            }
            
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onFastScroll();
            }
        }
        
        private void notifyEnd() {
            if (mListeners == null) {
                return;
            }
            
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onFastScrollEnded();
            }
        }
        
        private boolean isEnabled() {
            return mEnabled;
        }

        private void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        private boolean isPressed() {
            return mPressed;
        }

        /**
         * Each down resets the pressed state. Thumb bounds are recomputed from the current
         * document position, and the zero-size rect at the touch point means only points strictly
         * inside the thumb count as a hit.
         */
        private boolean onDown(MotionEvent e) {
            mPressed = false;
            if (!isEnabled()) {
                return false;
            } else {
                updateThumbBounds();
                if (mBounds.intersects(e.getX(), e.getY(), e.getX(), e.getY())) {
                    mPressed = true;
                    requestFadeIn();
                    refreshDrawableState();
                    notifyStart();
                }
            }
            return mPressed;
        }

        private void release() {
            mPressed = false;
            refreshDrawableState();
            invalidate();
            notifyEnd();
        }

        /**
         * The touch y minus twice the padding, divided by the track height and clamped to [0, 1],
         * picks the fraction of the scrollable range. For example, with padding 5, track 980 and y
         * = 500, the ratio is 490 / 980 = 0.5, so the document moves to half of (layout height -
         * view height).
         */
        private boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mPressed) {
                requestFadeIn();
                
                float ratio = Math.min(1, Math.max(0, e2.getY() - mPadding * 2) / mScrollTrackHeight);
                // The current position is read first so that moveTo keeps its x and only y
                // changes.
                mWriteInterface.getPosition(mDocument, mScrollPos);
                mScrollPos.y = (mWriteInterface.getContainerLayoutHeight(mDocument.getDocId()) - getHeight()) * ratio;
                mWriteInterface.moveTo(mDocument, mScrollPos);
                invalidate();
                notifyScroll();
            }
            return mPressed;
        }

        private void draw(Canvas canvas) {
            if (mThumbDrawable == null) {
                return;
            }

            updateTrack();
            updateThumbBounds();

            if (mScrollInfo.vSizeRatio != 1.0f) {
                if (mTrackDrawable != null) {
                    // The track is centred horizontally under the thumb and runs from four
                    // paddings down to the track height.
                    final int trackLeft = (int) mBounds.left + mThumbDrawable.getIntrinsicWidth() / 2
                        - mTrackDrawable.getIntrinsicWidth() / 2;
                    mTrackDrawable.setBounds(trackLeft, 4 * mPadding, trackLeft + mTrackDrawable.getIntrinsicWidth(),
                        mScrollTrackHeight);
                    mTrackDrawable.draw(canvas);
                }
    
                mThumbDrawable.setBounds((int) mBounds.left, (int) (mBounds.top), (int) (mBounds.right), (int) (mBounds.bottom));
                mThumbDrawable.draw(canvas);
            }
        }

        /**
         * Places the thumb by how far the document is scrolled. With a layout of 5000, a view of
         * 1000 and y = 2000, the ratio is 2000 / 4000 = 0.5. With y = 4200, the 800 left is not
         * taller than the view, so the ratio is 1.
         */
        private void updateThumbBounds() {
            if (mThumbDrawable == null) {
                return;
            }

            // Update the ratio between the height of the document and size of the screen.
            mWriteInterface.getScrollInfo(mDocument.getDocType(), mDocument.getDocId(), mScrollInfo);
            
            // Update current position.
            mWriteInterface.getPosition(mDocument, mScrollPos);

            if (mScrollInfo.vSizeRatio != 1.0f) {
                final float width = mThumbDrawable.getIntrinsicWidth();
                final float height = mThumbDrawable.getIntrinsicHeight();
                float layoutHeight = mWriteInterface.getContainerLayoutHeight(mDocument.getDocId());
                // Scroll position ratio; the thumb stays at the end once the rest of the layout fits in the view.
                float ratio = (int) (layoutHeight - mScrollPos.y) > getHeight()
                        ? (mScrollPos.y) / (layoutHeight - getHeight()) : 1.0f;
                 
                // Update drawable size(rect) according to the current ratio.
                float top = (mScrollTrackHeight - height) * ratio + mPadding * 2;
                
                // In RTL the thumb sits at the left edge, inset by the padding; otherwise it sits
                // at the right edge.
                if(mIsRTL) {
                    mBounds.set(mPadding, top, mPadding + width, top + height);
                } else {
                    mBounds.set(getWidth() - width - mPadding, top, getWidth() - mPadding, top + height);
                }
            }
        }

        /**
         * Four paddings are taken off the view height. draw refreshes this before each use, so a
         * resize is picked up on the next frame.
         */
        private void updateTrack() {
            if (mScrollTrackHeight != getHeight() - mPadding * 4) {
                mScrollTrackHeight = getHeight() - mPadding * 4;
            }
        }

        /**
         * Stateful drawables get the pressed state while the thumb is held so that the theme's
         * pressed look appears.
         */
        private void refreshDrawableState() {
            int[] states = mPressed ? PRESSED_STATES : DEFAULT_STATES;

            if (mThumbDrawable != null && mThumbDrawable.isStateful()) {
                mThumbDrawable.setState(states);
            }

            if (mTrackDrawable != null && mTrackDrawable.isStateful()) {
                mTrackDrawable.setState(states);
            }
        }
    }

    /**
     * Only a down on the enabled thumb is claimed; fling, tap and long press are left unhandled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (mFastScroller.onDown(e)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
    
    @Override
    public void  onShowPress(MotionEvent e) {
    }

    /**
     * Consumed only while a thumb drag is in progress, which is what makes the view keep the
     * gesture.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mFastScroller.onScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    /**
     * Started fires on a thumb hit, onFastScroll after each drag step that moves the document, and
     * ended on the ACTION_UP release.
     */
    public interface FastScrollListener {
        void onFastScrollStarted();
        void onFastScroll();
        void onFastScrollEnded();
    }
}
