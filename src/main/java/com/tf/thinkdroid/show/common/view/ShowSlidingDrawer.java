package com.tf.thinkdroid.show.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tf.thinkdroid.show.common.R;

/**
 * Hidden drawer can be pulled out by dragging or tapping; while visible, the user may drag it closed again.
 */
public class ShowSlidingDrawer extends FrameLayout {

  /** 슬라이딩 애니메이션 시간 (ms) */
  private int animationDuration;
  /** 열린 상태일 경우 핸들 */
  private Drawable openedHandle;
  /** 닫힌 상태일 경우 핸들 */
  private Drawable closedHandle;
  /** 핸들 */
  View handle;
  /** 컨텐츠 */
  View content;
  /** 창이 열려 있는지 여부 */
  boolean opened;
  /** 컨텐츠 길이 */
  int contentWidth, contentHeight;
  private OnDrawerListener drawerListener;
  private GestureDetector gestureDetector;
  State state;
  /**
   * <ul>
   * Sliding drawer locate position.</br>
   * <b>0</b> : Top, <b>1</b> : Bottom, <b>2</b> : Left, otherwise Right</br>
   * <b>Vertical</b> - 0, 1</br>
   * <b>Horizontal</b> - the others
   * </ul>
   */
  int position;
  /**
   * <ul>
   * Sliding drawer direction.</br>
   * <b>1</b> : Vertical</br>
   * <b>0</b> : Horizontal
   * </ul>
   */
  int orientation;

  public interface OnDrawerListener {
  }

  /**
   * Creates a new ShowSlidingDrawer from a specified set of attributes defined in XML.</br>
   * The following attributes are read:
   * <ul>
   * <b>animationDuration</b>   : the slide animation duration</br>
   * <b>position</b>            : the position of the drawer</br>
   * <b>openedHandle</b>        : the handle background when closed</br>
   * <b>closedHandle</b>        : the handle background when opened</br>
   * </ul>
   * The handle and content children must have the ids show_drawerHandle and show_drawerContent.
   * 
   * @param attrs
   *            the attributes defined in XML
   */
  public ShowSlidingDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShowSlidingDrawer);

    animationDuration = a.getInteger(R.styleable.ShowSlidingDrawer_animationDuration, 500);
    position = a.getInteger(R.styleable.ShowSlidingDrawer_position, 1);
    openedHandle = a.getDrawable(R.styleable.ShowSlidingDrawer_openedHandle);
    closedHandle = a.getDrawable(R.styleable.ShowSlidingDrawer_closedHandle);
    a.recycle();
    
    orientation = (position == 0 || position == 1) ? 1 : 0;
    
    state = State.READY;
    gestureListener = new SlidingDrawerGestureListener(this);
    gestureDetector = new GestureDetector(context, gestureListener);
  }

  /**
   * Sets the listener that receives a notification when the drawer becomes open.
   * 
   * @param onDrawerOpenListener
   *            The listener to be notified when the drawer is opened.
   */
  public void setOnDrawerListener(OnDrawerListener onDrawerOpenListener) {
    drawerListener = onDrawerOpenListener;
  }

  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  /**
   * @see android.view.View#onFinishInflate()
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The handle must be a FrameLayout. Its first child receives the touch listener and the handle
    // backgrounds.
    handle = findViewById(R.id.show_drawerHandle);
    if (handle == null) {
      throw new RuntimeException("The handle attribute is must refer to an existing child.");
    }
    getHandleView().setOnTouchListener(touchListener);

    content = findViewById(R.id.show_drawerContent);
    if (content == null) {
      throw new RuntimeException("The content attribute is must refer to an existing child.");
    }

    // Re-adding content first and handle last makes the FrameLayout draw the handle above the
    // content.
    removeView(handle);
    removeView(content);
    addView(content);
    addView(handle);

    if (closedHandle != null) {
      getHandleView().setBackgroundDrawable(closedHandle);
    }
    // The drawer starts closed, with content GONE.
    content.setVisibility(View.GONE);
  }

  /**
   * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    contentWidth = content.getWidth();
    contentHeight = content.getHeight();
  }

  /**
   * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    // While closed and waiting to animate, children are shifted out by the content size. A bottom
    // drawer with contentHeight 300 translates by (0, 300); top and left use negative values.
    if (state == State.READY_TO_ANIMATE && // 애니메이션 실행 대기 중
    !opened) {
      int distance;
      if (orientation == 1) {
        distance = contentHeight;
      } else {
        distance = contentWidth;
      }
      // 위쪽(0) 또는 왼쪽(2)이면 반대 방향
      if (position == 2 || position == 0) {
        distance = -distance;
      } 
      if (orientation == 1) {
        canvas.translate(0, distance);
      } else {
        canvas.translate(distance, 0);
      }
    }
    // While dragging or flinging, drawing follows the current drag offset.
    if (state == State.TRACKING || state == State.MOVING) {
      canvas.translate(offsetX, offsetY);
    }
    super.dispatchDraw(canvas);
    return;
  }

  /**
   * 입력된 값이 최소 임계값과 최대 임계값 사이의 범주를 벗어나지 않도록 변환
   * 
   * @param value
   *            입력 값
   * @param min
   *            최소 임계값
   * @param max
   *            최대 임계값
   * @return min <= 리턴값 <= max
   */
  static float clamp(float value, int min, int max) {
    // The lower bound is applied first, so min > max yields max.
    return Math.min(Math.max(value, min), max);
  }

  /**
   * 오픈된 상태일 경우 close 이미지 핸들로, 닫힌 상태일 경우 open이미지 핸들로 업데이트
   */
  final void updateHandleBackground() {
    // If the matching drawable is null, the background is left unchanged.
    if (opened && closedHandle != null) {
      getHandleView().setBackgroundDrawable(closedHandle);
    } else if (!opened && openedHandle != null) {
      getHandleView().setBackgroundDrawable(openedHandle);
    }
  }

  /**
   * Tap and slide.
   */
  float offsetX, offsetY;

  View.OnTouchListener touchListener = new View.OnTouchListener() {

    /** Slide touch offset */
    int offsetXX, offsetYY;

    /** Tap and slide touch status */
    boolean tracking;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();

      if (action == MotionEvent.ACTION_DOWN) {
        // On ACTION_DOWN over a closed drawer, only a direction sign is chosen: +1 for bottom or
        // right, -1 for top or left. An open drawer gets no correction.
        offsetXX = offsetYY = 0;
        
        // 닫혀 있으면 컨텐츠 크기만큼 터치 위치를 보정할 방향을 정한다.
        if (content.getVisibility() == View.GONE) {
          if (orientation == 1) {
            offsetYY = (position != 0) ? 1 : -1;
          } else {
            offsetXX = (position != 2) ? 1 : -1;
          }
        }
        tracking = true;
      } else {
        // On the first later event the sign becomes a pixel offset, is handed to the gesture
        // listener, and is then negated for all later events. For example a bottom drawer with
        // height 300 reports 300 and shifts events by -300.
        if (tracking) {
          offsetXX *= contentWidth;
          offsetYY *= contentHeight;
          gestureListener.offsetX = offsetXX;
          gestureListener.offsetY = offsetYY;
          tracking = false;

          offsetXX = -offsetXX;
          offsetYY = -offsetYY;
        }

        event.offsetLocation(offsetXX, offsetYY);
      }

      // An ACTION_UP the detector does not consume settles the drawer via slideTask.
      if (!gestureDetector.onTouchEvent(event)) {
        if (action == MotionEvent.ACTION_UP) {
          post(slideTask);
        }
      }

      // Always false, so the handle never consumes the event itself.
      return false;
    }
  };

  /**
   * Drag drawer slide Animation.
   */
  Runnable slideTask = new Runnable() {
    @Override
    public void run() {
      if (state == State.MOVING) {
        // After a fling, the open state is the XOR of a top/left position and positive velocity.
        opened = (position == 0 || position == 2) ^ (velocity > 0);
      }

      int fromX = 0, toX = 0, fromY = 0, toY = 0;
      int duration;
      if (orientation == 1) {
        int start, end;
        int distance = contentHeight;
        if (position == 0) {
          distance = -distance;
        }
        // The animation runs between the off-screen distance and 0, in a direction that depends on
        // the opened state.
        if (!opened) {
          start = distance;
          end = 0;
        } else {
          start = 0;
          end = distance;
        }
        
        // While tracking, the animation starts from the drag offset. If that offset is nearer the
        // start, the drawer flips state and returns there.
        if (state == State.TRACKING) {
          // 더 가까운 쪽 끝으로 이동한다.
          if (Math.abs(offsetY - start) < Math.abs(offsetY - end)) {
            opened = !opened;
            end = start;
          }
          start = (int) offsetY;
        } else if (state == State.MOVING) {
          start = (int) offsetY;
        }
        
        if (contentHeight != 0) {
          // Duration is proportional to the remaining distance, using integer math. For example
          // 500 ms, height 300 and 150 px left give 250 ms. Zero height gives no animation.
          duration = animationDuration * Math.abs(end - start) / contentHeight;
        } else {
          duration = 0;
        }
        
        fromY = start;
        toY = end;
      } else {
        int start, end;
        int distance = contentWidth;
        if (position == 2) {
          distance = -distance;
        }
        if (!opened) {
          start = distance;
          end = 0;
        } else {
          start = 0;
          end = distance;
        }
        
        if (state == State.TRACKING) {
          // 더 가까운 쪽 끝으로 이동한다.
          if (Math.abs(offsetX - start) < Math.abs(offsetX - end)) {
            opened = !opened;
            end = start;
          }
          start = (int) offsetX;
        } else if (state == State.MOVING) {
          start = (int) offsetX;
        }
        
        if (contentWidth != 0) {
          duration = animationDuration * Math.abs(end - start) / contentWidth;
        } else {
          duration = 0;
        }
        
        fromX = start;
        toX = end;
      }
      
      // Offsets are cleared so dispatchDraw does not add them on top of the animation.
      ShowSlidingDrawer.this.offsetX = ShowSlidingDrawer.this.offsetY = 0.0F;

      // With no duration the drawer settles at once; otherwise animationListener is attached to
      // the animation.
      if (duration == 0) {
        state = State.READY;
        if (opened) {
          content.setVisibility(View.GONE);
        }
        updateHandleBackground();
      } else {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(duration);
        anim.setAnimationListener(animationListener);
        if (interpolator != null) {
          anim.setInterpolator(interpolator);
        }
        startAnimation(anim);
      }
    }
  };

  private Interpolator interpolator;

  private Animation.AnimationListener animationListener = new SlidingDrawerAnimationListener(this);

  private View getHandleView() {
    return ((FrameLayout) handle).getChildAt(0);
  }

  /**
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returns false so touches on the drawer body are never consumed here.
    super.onTouchEvent(event);
    return false;
  }
  
  private SlidingDrawerGestureListener gestureListener;
  
  float velocity;
}
