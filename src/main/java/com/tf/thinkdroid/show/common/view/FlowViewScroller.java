package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tf.thinkdroid.common.widget.FastScroller;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowInputHandler;
import com.tf.thinkdroid.show.ShowZoomController;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;

/**
 * 편집모드용 스크롤러.
 */
public class FlowViewScroller extends DefaultShowScroller {
  
  /**
   * 상위 엑티비티 
   */
  public ShowActivity activity;

  private ZoomableSurfaceView flowView = null;
 
  /**
   * 마지막 zoom값 저장
   */
  public float lastScale = -1;

  /**
   * PreivewView의 와 관련된 데이터
   */
  public int flowSlideViewWidth = 0;

  public int flowSlideViewHeight = 0;

  /**
   * fitMode
   */
  public boolean fitMode;

  public FlowViewScroller(Context context, AttributeSet attributes, int defStyle) {
    super(context, attributes, defStyle);
  }

  public FlowViewScroller(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  public FlowViewScroller(Context context) {
    super(context);
  }

  @Override
  protected final void initialize() {
    super.initialize();

    // The context must be a ShowActivity; any other host fails this cast.
    activity = (ShowActivity) getContext();
    fitMode = true;
    ready = false;
  }

  /** Whether the flow view is to be measured again when it is shown (it changed while hidden). */
  public boolean needsRelayout = true;

  /** Measures the flow of slides again for the scroller's size. */
  public void updateLayout() {
    FlowSlideView view = activity.getFlowSlideView();
    if (view != null) {
      view.updateZoom();
    }
    needsRelayout = false;
  }

  /**
   * fitMode를 설정하는 메소드
   * 
   * @param fit
   */
  public void setFitMode(boolean fit) {
    fitMode = fit;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Multi-touch or a busy input handler is consumed here (returns true), so pinches and drawing
    // never reach the scroll logic.
    ShowInputHandler inputHandler = this.activity.getDrawController().getInputHandler();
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
   * Looked up lazily and cached once found. It stays null, and is looked up again on each call,
   * while show_ui_flow is not in the layout.
   */
  public final ZoomableSurfaceView getFlowView() {
    if (flowView == null) {
      flowView = (ZoomableSurfaceView) activity.findViewById(R.id.show_ui_flow);
    }
    return flowView;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // fit mode이면 zoomToFit시켜준다.
    if (fitMode) {
      // A default scale of -1 or 0 means no fit scale is known yet, so fitting is skipped.
      float dfltScl = getFlowView().getDefaultScale();
      if (dfltScl != -1 && dfltScl != 0) {
        zoomAtCenter();

        // Repositioning is posted so it runs after the current layout pass has settled the new
        // width.
        if (oldw != w) {
          this.post(new Runnable() {
            @Override
            public void run() {
              getFlowView().setPositioning();
            }
          });
        }
      }
    }
    
    // 종횡비가 바뀌는 경우.
    if (((float) w /(float) h) != ((float) oldw /(float) oldh)) {
      // On first sizing oldh is 0, so the old ratio is Infinity or NaN. Either compares unequal,
      // so the first size always takes this branch.
      activity.postToUiThread(new Runnable() {
        @Override
        public void run() {
          activity.fullScreener.updateLayout();
          activity.getFlowSlideView().requestLayout(); // 뷰 크기를 변경해준다.
        }
      });
    }
    

    FlowViewScroller scroller = activity.getFlowScroller();
    if (scroller != null && scroller.fastScroller != null) {
      FastScroller fs = scroller.fastScroller;
      if (fs.thumb != null) {
        // Pins the thumb to the right edge. For example w=720 and barWidth=20 give x from 700 to
        // 720, with y from 0 to barHeight.
        fs.thumb.set(w - fs.barWidth, 0, w, fs.barHeight);
      }
    }

  }

  public final int getCurrentMode() {
    return currentMode;
  }

  /**
   * @param mode
   */
  public void setCurrentMode(int mode) {
    if (currentMode != mode) {
      currentMode = mode;
    }
  }
  
  //////////////////////////////////////////////////////////////
  // zoom's implementations

  /**
   * 중앙점을 기준으로 원하는 크기로 배율을 조정한다.
   * 
   * @param zoomFactor 배율(1보다 크면 확대, 1보다 작으면 축소)
   * @return the actual zoom scale
   */
  public final float zoomBy(float zoomFactor, float centerX, float centerY) {
    
    // Returns 1 without zooming when there is no flow view.
    ZoomableSurfaceView zoomableView = getFlowView();
    if (zoomableView != null) {
      float prevScale = zoomableView.getScale();

      // 현재 스케일에 zoomFactor를 곱하고 minScale과 maxScale 사이의 값으로 한정시킨다.
      float scale = prevScale * zoomFactor;
      float fixedScale = Math.max(zoomableView.minScale, Math.min(scale, zoomableView.maxScale));
      
      // A factor that would leave the min/max range is not applied; only the clamped scale is
      // returned. For example scale 2, factor 1.5 and max 2.5 return 2.5 with the view left at 2.
      if (scale != fixedScale) {
        return fixedScale;
      }

      // lastScale keeps the scale from before this zoom.
      lastScale = prevScale;

      return applyZoom(zoomableView, prevScale, scale, centerX, centerY, false);
    }

    return 1;
  }

  /**
   * Center point가 중앙으로 오도록 배율을 조절한다.
   * 
   * @return the actual zoom scale
   */
  public final float zoomAtCenter() {
    return zoomToFit(getWidth() * 0.5f, getHeight() * 0.5f);
  }
  
  /**
   * 적당한 배율로 화면을 조절한다. 배율은 현재 조절할 수 있는 범위 안에서 가장 적당한 값을 가지게 된다.
   * 
   * @param centerX 줌의 기준 좌표
   * @param centerY 줌의 기준 좌표
   * @return the actual zoom scale
   */
  public final float zoomToFit(float centerX, float centerY) {
    // Zooms to the default scale with fitMode true, which always resets the horizontal scroll to
    // 0.
    ZoomableSurfaceView zoomableView = getFlowView();
    if (zoomableView == null) {
      return 1;
    }

    float nowScale = zoomableView.getScale();
    float fitScale = zoomableView.getDefaultScale();
    lastScale = nowScale;
    
    float zoomedScale = applyZoom(zoomableView, nowScale, fitScale, centerX, centerY, true);

    // redraw
    zoomableView.onScrollChanged(-1, -1, -1, -1);
    // Drawing resumes only after the scroll-changed notice above.
    zoomableView.resumeDrawing();

    return zoomedScale;
  }

  /**
   * Zooms the flow by a factor around a point of the view.
   *
   * @return the actual zoom scale
   */
  public final float zoomTo(float factor, int centerX, int centerY) {
    ZoomableSurfaceView zoomableView = getFlowView();
    if (zoomableView == null) {
      return 1;
    }
    float nowScale = zoomableView.getScale();
    lastScale = nowScale;
    float zoomedScale = applyZoom(zoomableView, nowScale, nowScale * factor, centerX, centerY, false);
    zoomableView.onScrollChanged(-1, -1, -1, -1);
    zoomableView.resumeDrawing();
    return zoomedScale;
  }

  @Override
  public void scrollBy(int dx, int dy) {
    // Scrolling is ignored while the slide is full screen.
    if (activity.getDrawController().getInputHandler().isFullScreen) {
      return;
    }

    super.scrollBy(dx, dy);
  }

  /**
   * 배율을 원하는 만큼 변경한다.
   * 
   * @param zoomableView 배율을 변경할 ZoomableView
   * @param nowScale 현재 배율
   * @param zoomScale 변경할 배율
   * @param centerX 줌의 기준 좌표
   * @param centerY 줌의 기준 좌표
   * @param fitMode 배율 조정 후의 fitMode
   * @return 배율 조정 후의 배율
   */
  public final float applyZoom(ZoomableSurfaceView zoomableView, float nowScale, float zoomScale, float centerX, float centerY, boolean fitMode) {
    
    // 배율 조정 전 ScrollBar 값
    int prevScrollX = getScrollX();
    // Scroll positions are read before setScale so they reflect the old scale.
    int prevScrollY = getScrollY();
    
    // 배율 조정 전 posY
    FlowSlideView view = (FlowSlideView)zoomableView;
    int pageHeight = view.pageHeight;
    // The vertical anchor is the top of the current page. For example pageHeight 1000, page 2 and
    // scrollY 2300 leave 300 inside the page. That 300 is rescaled around centerY and added back
    // to 2000.
    int pageTop = pageHeight * view.currentPage;
    
    // 배율 조정
    float newScale = view.setScale(zoomScale);
    // If setScale leaves the scale unchanged, scroll and fitMode are not touched.
    if(newScale == nowScale)
      return newScale;
    // 배율 조정 후 ScrollBar 값

    float zoomFactor = newScale / nowScale;
    int newScrollPosX = prevScrollX, newScrollPosY = prevScrollY;
    // y scroll
    if (view.viewHeight < flowSlideViewHeight) {
        int prevPosY = prevScrollY - pageTop;
        prevPosY = ShowZoomController.computeScrollOffset(prevPosY, centerY, zoomFactor);
        newScrollPosY = pageHeight * view.currentPage + prevPosY;
    }

    // x scroll
    if (!fitMode && view.viewWidth < flowSlideViewWidth) {
        newScrollPosX = ShowZoomController.computeScrollOffset(prevScrollX, centerX, zoomFactor);
    } else {
        newScrollPosX= 0;
    }

    // apply
    scrollTo(newScrollPosX, newScrollPosY);
    this.fitMode = fitMode;

    return newScale;
  }

  @Override
  public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
    super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
  }
  
  /**
   * 리스너들에게 스크롤의 변화를 알린다.
   */
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    
    // 스크롤 바를 갱신해준다.
    if (fastScroller != null) {
      // The fast scroller is given the viewport height, the content height and the new offsets.
      fastScroller.update(getHeight(), flowSlideViewHeight, l, t);
    }
  }

  @Override
  public void scrollTo(int scrollX, int scrollY) {
    // Without a child there is nothing to scroll.
    if (getChildCount() <= 0 ) {
      return;
    }

    int newScrollX = clampScrollOffset(scrollX, getWidth() - getPaddingRight() - getPaddingLeft(), flowSlideViewWidth);
    int newScrollY = clampScrollOffset(scrollY, getHeight() - getPaddingBottom() - getPaddingTop(), flowSlideViewHeight);

    // super.scrollTo runs only on a real change, which avoids redundant scroll-changed notices.
    if (newScrollX != getScrollX() || newScrollY != getScrollY()) {
      super.scrollTo(newScrollX, newScrollY);
    }
  }
  
  /**
   * 주어진 범위 안에 있는 스크롤 값으로 변환한다.
   * 
   * @param prevScrollPos 스크롤 값
   * @param viewSize View의 크기
   * @param contentSize 컨텐츠의 크기
   * @return 범위 안의 스크롤 값.
   */
  @Override
  protected final int clampScrollOffset(int prevScrollPos, int viewSize, int contentSize) {
    // In full screen the offset passes through unclamped.
    if(((ShowActivity)getContext()).getDrawController().getInputHandler().isFullScreen)
      return prevScrollPos;
    
    // The result lies in [0, content - view], or is 0 when content is smaller. For example content
    // 1500, view 600 and pos 1200 leave 300 visible, so pos becomes 900.
    if (prevScrollPos < 0) {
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
  
  /**
   * 스크롤러가 스크롤 되도록 한다.
   *
   */
  @Override
  public void computeScroll() {
    if (activity.getDrawController().getInputHandler().isFullScreen) {
      return;
    }

    // When the scroller is finished, listeners get onFlingEnd(-1, -1) only if the mode was fling
    // (2). The mode is then reset to idle (0).
    if (!scroller.computeScrollOffset()) {
      // 플링(2)이 끝났으면 리스너들에게 알린다.
      if (currentMode == MODE_FLING) {
        if (listeners != null) {
          int pos = -1;
          for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onFlingEnd(pos, pos);
          }
        }
      }
      currentMode = MODE_REST;
      return;
    }

    int prevScrollX = getScrollX();
    int prevScrollY = getScrollY();
    int scrollX = scroller.getCurrX();
    int scrollY = scroller.getCurrY();
    if (prevScrollX != scrollX || prevScrollY != scrollY) {
      scrollTo(scrollX, scrollY);
    }

    if (prevScrollX != scrollX || prevScrollY != scrollY) {
      scrollTo(scrollX, scrollY);
    }
  }

  /**
   * 지정한 방향으로 지정한 속도로 스크롤을 한다.
   */
  @Override
  public final void fling(int velocityX, int velocityY) {
    int wdith = getWidth() - getPaddingRight() - getPaddingLeft();
    int contentWidth = flowSlideViewWidth;

    int height = getHeight() - getPaddingBottom() - getPaddingTop();
    int contentHeight = flowSlideViewHeight;

    // Bounds are the scrollable range (content minus padded viewport) on each axis.
    scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, contentWidth - wdith, 0, contentHeight - height);
    final boolean movingDown = velocityY > 0;

    // Focus moves to a focusable view near the fling's final Y, or to this view if none is found.
    View newFocused = findFocusableViewInBounds(movingDown, scroller.getFinalY(), findFocus());
    if (newFocused == null) {
      newFocused = this;
    }

    if (newFocused != findFocus() && newFocused.requestFocus(movingDown ? FOCUS_DOWN : FOCUS_UP)) {
      focusPending = false;
    }

    // 플링 모드
    currentMode = MODE_FLING;

    if (listeners != null) {
      for (int i = 0, size = listeners.size(); i < size; i++) {
        listeners.get(i).onFlingStart();
      }
    }
    invalidate();
  }

  /**
   * 가로 크기를 설정한다.
   * 
   * @param width
   */
  public void setFlowSlideViewWidth(int width) {
    this.flowSlideViewWidth = width;
  }

  /**
   * 세로 크기를 설정한다.
   * 
   * @param height
   */
  public void setFlowSlideViewHeight(int height) {
    this.flowSlideViewHeight = height;
  }

  public final void stopFling() {
    // The next computeScroll sees the scroller finished and reports fling end.
    scroller.forceFinished(true);
  }

  @Override
  public final boolean supportsZoom() {
    return true;
  }
}
