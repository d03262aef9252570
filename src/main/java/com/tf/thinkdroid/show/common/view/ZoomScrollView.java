/*
 * Scroll container for a zoomable slide preview. It blocks scrolling, flinging and multi-touch
 * while the draw controller's input handler is in full screen or busy. Offsets are clamped to the
 * first child's size along one axis, chosen by that child's orientation. When the size changes in
 * fit mode, it posts a reset of the zoomable descendant's scale to 1 that keeps the vertical
 * center in place, finding that descendant by walking the first-child chain in getZoomableView.
 */
package com.tf.thinkdroid.show.common.view;

import com.tf.thinkdroid.show.ShowZoomController;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowInputHandler;

/**
 * 편집모드용 스크롤러.
 * 
 */
public class ZoomScrollView extends DefaultShowScroller  {

  /**
   * 상위 엑티비티 ShowActivity
   */
  ShowActivity activity;
  /**
   * Scale the zoomable view had before the last fit reset; initialize sets it to 1.
   */
  public float scale;
  
  /**
   * fitMode
   */
  public boolean fitMode;

  public ZoomScrollView(Context context, AttributeSet attributes, int defStyle) {
    super(context, attributes, defStyle);
  }

  public ZoomScrollView(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  public ZoomScrollView(Context context) {
    super(context);
  }

  @Override
  protected final void initialize() {
    super.initialize();
    
    activity = (ShowActivity) getContext();
    
    fitMode = true;
    scale = 1;
    ready = false;
  }
  
  /**
   * fitMode를 설정하는 메소드
   * @param fit
   */
  public void setFitMode(boolean fit) {
    fitMode = fit;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    ShowInputHandler inputHandler = this.activity.getDrawController().getInputHandler();
    // Returning true consumes the event here, so the base scroller never handles multi-touch or
    // events arriving while input is busy.
    if (event.getPointerCount() > 1 || !inputHandler.isIdle()) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  /**
   * 슬라이드가 풀 스크린 상태이거나 입력 처리 중이면 스크롤하지 않는다.
   */

  @Override
  protected final boolean canScroll() {
    ShowInputHandler inputHandler = activity.getDrawController().getInputHandler();
    if (inputHandler.isFullScreen) {
      return false;
    }
    if (!inputHandler.isIdle()) {
      return false;
    }
    return true;
  }
  
  /**
   * 줌가능한 뷰를 받아온다.
   * 
   * @return 첫 번째 자식 경로에서 찾은 ZoomableView, 없으면 null
   */
  public final ZoomableView getZoomableView() {
    View child = getChildAt(0);
    // Descends only through the first child at each level, so a ZoomableView held by a later
    // sibling is never found.
    while (child != null) {
      if (child instanceof ZoomableView) {
        return (ZoomableView) child;
      } else if (child instanceof ViewGroup) {
        child = ((ViewGroup) child).getChildAt(0);
      } else {
        child = null;
      }
    }
    return null;
  }

 
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    // The first sizing, from 0x0, does not trigger a fit reset.
    if (oldw == 0 && oldh == 0){
      return;
    }
    
    // fit mode이면 세로 중앙을 기준으로 배율 1로 맞춰준다.
    if (fitMode) {
      // Posted so the reset runs later on the UI queue, when getHeight already reflects the new
      // size.
      post(new Runnable() {
        @Override
        public void run() {
          getZoomableView();
          getZoomableView().minScale = 1.0f;
          getWidth();
          float centerY = getHeight() * 0.5f;
          ZoomableView zoomableView = getZoomableView();
          if (zoomableView != null) {
            float prevScale = zoomableView.getScale();
            getScrollX();
            int scrollY = getScrollY();
            fitMode = true;
            // setScale returns the scale actually applied, and the scroll is adjusted only when
            // that differs from the old scale. The factor 1/prevScale maps the old zoom back to 1;
            // for example, prevScale 2 gives a factor of 0.5 around the vertical center.
            if (zoomableView.setScale(1.0f) != prevScale) {
              scale = prevScale;
              int newScrollY = ShowZoomController.computeScrollOffset(scrollY, centerY, 1.0f / prevScale);
              activity.getDrawController().getInputHandler();
              // X goes back to 0; scrollTo clamps only the axis that matches the child's
              // orientation.
              scrollTo(0, newScrollY);
              invalidate();
            }
          }
          getZoomableView().setPositioning();
        }
      });
    }
  }

  /**
   * 현재 mode를 설정하는 메소드
   * 
   * @param mode
   */
  public void setCurrentMode(int mode) {
    if (currentMode != mode) {
      currentMode = mode;
    }
  }
  
  @Override
  public final Scroller getScroller() {
    return scroller;
  }
  
  @Override
  public void scrollTo(int scrollX, int scrollY) {
    if (getChildCount() <= 0 ) {
      return;
    }

    PreviewSlideView slideView = (PreviewSlideView) getChildAt(0);
    
    // Orientation 1 clamps only X against the child's width, and any other value clamps only Y
    // against its height; the other axis passes through unclamped.
    if (slideView.orientation == 1) {
      scrollX = clampScrollOffset(scrollX, getWidth() - getPaddingRight() - getPaddingLeft(), slideView.getWidth());
    } else {
      scrollY = clampScrollOffset(scrollY,  getHeight() - getPaddingBottom() - getPaddingTop(),slideView.getHeight());
    }

    if (scrollX != getScrollX() || scrollY != getScrollY()) {
      super.scrollTo(scrollX, scrollY);
    }
  }
  
  @Override
  protected final int clampScrollOffset(int prevScrollPos, int viewSize, int contentSize) {
    // In full screen the offset is returned as is, with no clamping.
    if(((ShowActivity)getContext()).getDrawController().getInputHandler().isFullScreen)
      return prevScrollPos;

    // Example: a view of 800 over content of 1000 at offset 300 leaves 700 visible, so the offset
    // is pulled back by 100 to 200. Content smaller than the view always pins the offset to 0.
    if (prevScrollPos < 0 ) {
      prevScrollPos = 0;
    } else if (contentSize < viewSize) {
      prevScrollPos = 0;
    } else {
      int lastViewSize = contentSize - prevScrollPos;
      if (lastViewSize < viewSize) {
        prevScrollPos = prevScrollPos - (viewSize - lastViewSize);
      }
    }
    return prevScrollPos;
  }
  
  @Override
  public void computeScroll() {
    // While in full screen, a pending scroller animation is not advanced.
    if(activity.getDrawController().getInputHandler().isFullScreen)
      return;
    super.computeScroll();
  }
  
  @Override
  public void scrollBy(int dx, int dy) {
    if(activity.getDrawController().getInputHandler().isFullScreen)
      return;
    
    super.scrollBy(dx, dy);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children keep their current left and top and only take their measured size, so this
    // container never repositions them.
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        int childLeft = child.getLeft();
        int childTop = child.getTop();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      }
    }
  }

  @Override
  public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
    super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
  }

}
