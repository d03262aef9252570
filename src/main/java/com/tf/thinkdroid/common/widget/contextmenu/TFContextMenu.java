/*
 * Shows a popup menu whose item views sit in one horizontal scrolling strip, and closes it after a
 * period with no scrolling or hovering. showAtLocation rebuilds the strip from the visible items
 * and puts separators between them. It measures the strip, picks the arrow side, places the popup
 * near a raw screen point and records the anchor in the ArrowDrawable background, whose setBounds
 * later builds the arrow and body paths and sets content margins through applyArrowMargins. Each
 * show registers a broadcast receiver and schedules an alarm; scrolling and hovering reschedule it
 * through resetCloseTimer. When the alarm fires, the receiver messages the static dismissHandler,
 * and the dismiss listener unregisters the receiver again. init creates the popup, background and
 * scroll view that every later method relies on.
 */
package com.tf.thinkdroid.common.widget.contextmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.LayoutDirectionHelper;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.widget.TFPopupWindow;
import com.tf.thinkdroid.layout.rtl.RTLSupportLinearLayout;

import java.util.Vector;

/**
 * A popup context menu that shows its item views in a horizontal scrolling strip,
 * with an arrow pointing at the anchor position. The menu closes itself after a
 * period without interaction.
 */
public class TFContextMenu extends TFPopupWindow {

    /**
     * The menu that most recently passed through showAtLocation on any instance. It is not cleared
     * on dismiss, so isMenuShowing asks that instance's own isShowing.
     */
    private static TFContextMenu currentMenu;

    protected HorizontalScrollView scrollView;

    protected LinearLayout contentLayout;

    /**
     * One-shot flag: true from the constructors and cleared after the first RTL scroll to the end
     * in onMeasure, so that jump happens once per instance.
     */
    private boolean needsScroll;
    protected int contentOffset;
    /**
     * menuX, menuY and arrowDirection record the popup origin and the final arrow side from the
     * last show, after any DOWN-to-UP flip.
     */
    protected int menuX;
    protected int menuY;
    protected int arrowDirection;
    protected boolean suppressDismiss;

    protected View anchorView;

    /**
     * Every added item in insertion order; at show time only views that are VISIBLE go into the
     * strip.
     */
    protected Vector<View> items = new Vector<View>();

    /**
     * Sum of separator widths; each show adds to it and no shown code resets it.
     */
    private int separatorTotal = 0;
    private int separatorWidth = 0;

    private long lastShownTime = 0;
    public BroadcastReceiver closeReceiver = null;
    /**
     * Inactivity period in milliseconds; the alarm fires this long after the last resetCloseTimer
     * call.
     */
    final int closeDelayMs = 3500;
    /**
     * closeIntent and alarmManager are first set in showAtLocation, and resetCloseTimer needs
     * both.
     */
    protected PendingIntent closeIntent;
    protected AlarmManager alarmManager;
    /**
     * Static, so each init replaces it. A receiver from any menu posts to the handler of the most
     * recently initialised menu, which dismisses that menu's popup.
     */
    protected static Handler dismissHandler;

    /**
     * Returns the field itself, so changes a caller makes show up in the next strip that
     * showAtLocation builds.
     */
    public final Vector<View> getItems() {
        return items;
    }
    
    public TFContextMenu(Context context) {
        super(context, null);
        needsScroll = true;
    }

    public TFContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        needsScroll = true;
    }

    /**
     * On SDK levels above JELLY_BEAN, where layout direction exists, the scroller is forced to LTR
     * so its scroll offsets keep one meaning. RTL ordering is applied to the content layout
     * instead.
     */
    public class TFContextMenuScroll extends HorizontalScrollView {
        public TFContextMenuScroll(Context context) {
            super(context);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                LayoutDirectionHelper.setLayoutDirection(this, View.LAYOUT_DIRECTION_LTR);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // In RTL layouts start once scrolled to the end of the content
            if (needsScroll && contentLayout.getRight() > 0 && RtlUtils.isRtl(getContext())) {
                scrollTo(contentLayout.getRight(), contentLayout.getTop());
                needsScroll = false;
            }
        }
    }

    @Override
    protected final void init(Context context, AttributeSet attrs) {
        // The context must be an Activity; any other context throws ClassCastException here.
        this.activity = (Activity) context;
        handler = new Handler();
        popupWindow = new PopupWindow(context, attrs);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // Unregisters the receiver however the popup was dismissed: by the timer, by
        // dismissCurrent or by an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                unregisterCloseReceiver();
            }
        });

        // Not focusable but outside-touchable, so the popup does not take key focus and a touch
        // outside can close it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        
        // The arrow drawable is the popup background, so the popup sizes it and calls its
        // setBounds. That call builds the paths and applies the content margins.
        background = new ArrowDrawable();
        popupWindow.setBackgroundDrawable(background);
        suppressDismiss = false;
        // Any scroll of the strip restarts the inactivity timer before the normal scroll handling
        // runs.
        scrollView = new TFContextMenuScroll(context) {
            @Override
            protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
                resetCloseTimer();
                super.onScrollChanged(l, t, oldl, oldt);
            }
        };
        scrollView.setHorizontalFadingEdgeEnabled(true);
        scrollView.setFadingEdgeLength((int) ContextMenuDimens.getFadeEdgeLength(activity));
        popupWindow.setContentView(scrollView);
        
        // Runs when the close receiver posts a message. It skips the dismiss if the activity is
        // already finishing.
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!activity.isFinishing()) {
                    popupWindow.dismiss();
                }
            }
        };
    }
    
    @Override
    public final void setContentView(View layout){
        popupWindow.setContentView(layout);
    }

    @Override
    public final void setSize(int w, int h) {
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
    }

    @Override
    public final void setScrollButtonDrawables(Drawable leftScrollButton, Drawable rightScrollButton) {
        // Not supported by this menu; every call throws IllegalStateException.
        throw new IllegalStateException("This class doesn't support the ContextWrapper");
    }

    /**
     * Builds the menu strip from the visible items and shows it next to the given raw screen position.
     */
    @Override
    public final void showAtLocation(View anchor, int arrowDirection, int rawX, int rawY) {
        // Any Throwable during building or showing is only printed, so a failure leaves the menu
        // unshown without reaching the caller.
        try{
            // A call while the popup is already showing does nothing: no rebuild and no move.
            if (!popupWindow.isShowing()) {
                contentOffset = 0;
                // The old strip is emptied so the item views lose their parent and can be added
                // again below; a view that still has a parent cannot be added.
                if (contentLayout != null) {
                    contentLayout.removeAllViews();
                }
                scrollView.removeAllViews();
                
                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
                RTLSupportLinearLayout globalLayout = new RTLSupportLinearLayout(activity);
                globalLayout.setLayoutParams(params);
                globalLayout.setOrientation(LinearLayout.HORIZONTAL);
                globalLayout.setPadding((int) ContextMenuDimens.getHorizontalPadding(activity), (int) ContextMenuDimens.getVerticalPadding(activity), (int) ContextMenuDimens.getHorizontalPadding(activity), (int) ContextMenuDimens.getVerticalPadding(activity));
                globalLayout.setGravity(Gravity.CENTER_VERTICAL);
                contentLayout = globalLayout;
                
                // A separator goes before each visible item except the first, so n visible items
                // get n-1 separators. For example, with A visible, B gone and C visible, the strip
                // is A, separator, C.
                for(int i =0 ;i< items.size(); i++){
                    View view  = items.get(i);
                    if (view.getVisibility() == View.VISIBLE) {
                        if (contentLayout.getChildCount() != 0) {
                            ImageView image = new ImageView(activity);
                            image.setTop(R.dimen.tficoncontextmenu_seperator_height);
                            
                            // Only non-tablets get the separator drawable; on tablets the
                            // separator ImageView stays empty.
                            if (!DisplayUtils.isTablet(activity)) {
                                image.setImageResource(R.drawable.separator);
                                image.setPadding(0, 0, 0, 0);
                            }
                            separatorWidth = DisplayUtils.getMeasuredBounds(image).right;
                            separatorTotal += separatorWidth;
                            
                            contentLayout.addView(image);
                        }
                        contentLayout.addView(view);
                    }
                }
                // Reverses the item order for RTL locales; the scroll view stays LTR, and its
                // onMeasure then starts scrolled to the end.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && RtlUtils.isRtl(activity)) {
                    LayoutDirectionHelper.setLayoutDirection(contentLayout, View.LAYOUT_DIRECTION_RTL);
                }
                
                scrollView.addView(contentLayout);
                int width = popupWindow.getContentView().getMeasuredWidth();
                int height = popupWindow.getContentView().getMeasuredHeight();
                // A zero size means the content has not been measured yet. Measuring with
                // UNSPECIFIED gives its natural size.
                if (width == 0 || height == 0) {
                    popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    width = popupWindow.getContentView().getMeasuredWidth();
                    height = popupWindow.getContentView().getMeasuredHeight();
                }
                Rect bounds = new Rect(0, 0, width, height);
                int mW = bounds.width();
                int mH = bounds.height();
                
                // Show the menu below the anchor when there is not enough room above it
                if (arrowDirection == ArrowDrawable.DOWN) {
                    int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                    // The status bar height is taken as 25dp, for example 50px at density 2. Only
                    // screenHeight is printed and not otherwise used.
                    int notificationBarHeight = (int) (25.0F * activity.getResources().getDisplayMetrics().density);
                    System.out.println("[TFContextMenu.checkArrowPosition]RawY: " + rawY + ", Screen height: "
                            + screenHeight + ", notificationBar height: " + notificationBarHeight + ", Actionbar height: 0");
                    // Flips to UP when the space above rawY is smaller than the menu plus its
                    // arrow. For example, with a 50px bar, mH 120 and a 20px arrow, rawY 150 gives
                    // 100 < 140, so the menu goes below; rawY 200 gives 150, so it stays above.
                    if (rawY - notificationBarHeight < mH + ContextMenuDimens.getArrowHeight(activity)) {
                        arrowDirection = ArrowDrawable.UP;
                    }
                }

                // The direction and the raw anchor point are stored in the background so its later
                // setBounds can draw the arrow tip at that point.
                ArrowDrawable back = (ArrowDrawable) this.background;
                back.direction = arrowDirection;
                final int absoluteX = rawX;
                final int absoluteY = rawY;
                back.anchorX = absoluteX;
                back.anchorY = absoluteY;

                int x = 0;
                int y = 0;

                // LEFT places the menu to the right of the point and RIGHT to its left, both
                // centred vertically. DOWN places it above the point and UP below it, with x taken
                // from computeArrowOffset.
                switch (back.direction) {
                case ArrowDrawable.LEFT:
                    x = absoluteX;
                    y = absoluteY - mH / 2;
                    break;
                case ArrowDrawable.RIGHT:
                    x = absoluteX - mW;
                    y = absoluteY - mH / 2;
                    break;
                case ArrowDrawable.DOWN:
                    x = computeArrowOffset(rawX, mW);
                    y = absoluteY - mH;
                    break;
                case ArrowDrawable.UP:
                    x = computeArrowOffset(absoluteX, mW);
                    y = absoluteY;
                    break;

                default:
                    break;
                }

                anchorView = anchor;
                this.arrowDirection = back.direction;
                menuX = x;
                menuY = y;
                
                int maxContextWidth = (int) ContextMenuDimens.getMaximumWidth(activity);
                Rect menuPadding = DisplayUtils.getMeasuredBounds(this.popupWindow.getContentView());
                int currentWidth = this.popupWindow.getContentView().getMeasuredWidth();
                // The width is capped at the maximum; otherwise it uses the right edge of the
                // measured bounds.
                if (currentWidth > maxContextWidth) {
                    this.popupWindow.setWidth(maxContextWidth);
                } else {
                    this.popupWindow.setWidth(menuPadding.right);
                }
                int arrowHeight = (int) ContextMenuDimens.getArrowHeight(activity);

                // The extra arrowHeight leaves room for the margin that applyArrowMargins adds on
                // the arrow side.
                int measuredHeight = menuPadding.bottom + arrowHeight;
                this.popupWindow.setHeight(measuredHeight);
                // With NO_GRAVITY, x and y are used as the popup origin in the window's
                // coordinates.
                this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

                currentMenu = this;

                // Each show creates a fresh receiver. The action string here must match the
                // IntentFilter and the alarm Intent below.
                closeReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (popupWindow.isShowing()) {

                            if (intent.getAction().equals("com.tf.thinkdroid.common.context.closetimer")) {
                                dismissHandler.sendEmptyMessageDelayed(0, 0);
                            }

                        }
                    }
                };

                if (closeReceiver != null) {
                    activity.registerReceiver(closeReceiver, new IntentFilter("com.tf.thinkdroid.common.context.closetimer"));    
                }                

                alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                final Intent intent = new Intent("com.tf.thinkdroid.common.context.closetimer");
                // Every menu builds an equal Intent with request code 0, so they share one
                // PendingIntent and a new alarm replaces the pending one.
                closeIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

                resetCloseTimer();

                // Hovering restarts the timer; returning false leaves the event to the view's
                // other handlers.
                this.popupWindow.getContentView().setOnHoverListener(new View.OnHoverListener() {

                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        resetCloseTimer();
                        return false;
                    }
                });
                
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Schedules the close alarm at now plus 3500 ms and replaces any earlier alarm for the same
     * PendingIntent. A scroll at t=10,000 moves the close to t=13,500. It needs alarmManager and
     * closeIntent from showAtLocation.
     */
    public final void resetCloseTimer() {

        lastShownTime = System.currentTimeMillis();
        alarmManager.set(AlarmManager.RTC_WAKEUP, lastShownTime + closeDelayMs, closeIntent);
    }

    public final void unregisterCloseReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example on a second dismiss; that case is only logged.
        try {
            activity.unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("TFContextMenu", "Receiver not registered");
        }
    }

    /**
     * Reserves arrowHeight on the arrow side of the content, so the items sit inside the rounded
     * body and the arrow area is left clear. ArrowDrawable.setBounds calls it each time the bounds
     * change, and each call replaces the content's layout params.
     */
    protected final void applyArrowMargins(int direction) {
        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;

        int arrowHeight = (int) ContextMenuDimens.getArrowHeight(activity);

        switch (direction) {
        case ArrowDrawable.RIGHT:
            marginRight = arrowHeight;
            break;
        case ArrowDrawable.LEFT:
            marginLeft = arrowHeight;
            break;
        case ArrowDrawable.UP:
            marginTop = arrowHeight;
            break;
        case ArrowDrawable.DOWN:
            marginBottom = arrowHeight;
            break;
        default:
            break;
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        popupWindow.getContentView().setLayoutParams(params);
    }

    /**
     * Returns the popup's left x for UP and DOWN arrows. It keeps the arrow at least lowLimit (8 +
     * half the arrow width) from each screen edge. Next to an edge it pins anchorX so the tip
     * stays on the body.
     */
    private int computeArrowOffset(int screenX, int width) {
        int arrowHalfWidth = (int) (8.0F + ContextMenuDimens.getArrowHalfWidth(activity));
        int lowLimit = arrowHalfWidth;
        int highLimit = lowLimit + 10;
        Rect rect = new Rect();
        int maxScreenX = activity.getResources().getDisplayMetrics().widthPixels; 
        // The visible rect of the activity's content view gives the horizontal range the menu is
        // kept within.
        if (activity instanceof Activity) {
            final Window window = this.activity.getWindow();
            View content = window.getDecorView().findViewById(android.R.id.content);
            content.getGlobalVisibleRect(rect);
        }
        
        if (width > ContextMenuDimens.getMaximumWidth(activity)) {
            width = (int) ContextMenuDimens.getMaximumWidth(activity);
        }
        
        // Keep a safe distance between popup arrow and screen borders
        int offset;
        // Example with half width 12, so lowLimit 20 and highLimit 30: screenX 15 gives offset -5
        // with the tip pinned at 20; screenX 25 gives offset 5.
        if (screenX <= lowLimit) {
            offset = screenX - lowLimit;
            ((ArrowDrawable) background).anchorX = arrowHalfWidth;
        } else if (screenX <= highLimit) {
            offset = screenX - lowLimit;
        } else {
            // With screen width 1080: screenX 1070 is 10px from the right, so offset 1060 and the
            // tip moves there; screenX 1055 is 25px away, so offset 1050.
            int distanceToRight = maxScreenX - screenX;
            if (distanceToRight <= lowLimit) {
                offset = maxScreenX - lowLimit;
                ((ArrowDrawable) background).anchorX = offset;
            } else if (distanceToRight <= highLimit) {
                offset = maxScreenX - highLimit;
            } else {
                // Keep menu inside content area
                if (screenX < rect.left) {
                    screenX = rect.left;
                } else if (screenX > (rect.right - width)) {
                    screenX = rect.right - width;
                }
                offset = screenX - highLimit;
            }
        }
        return offset;
    }

    public final void addItem(View child) {
        // Null is ignored; duplicates are not checked.
        if (child != null) {
            this.items.add(child);
        }
    }

    public static boolean isMenuShowing() {
        if (TFContextMenu.currentMenu != null) {
            return TFContextMenu.currentMenu.isShowing();
        }
        return false;
    }

    public static void dismissCurrent() {
        if (TFContextMenu.currentMenu != null) {
            TFContextMenu.currentMenu.dismissSafely();
        }
    }

    /**
     * Popup background that paints a rounded body and a triangular arrow, both black at alpha 204
     * of 255. setBounds builds both paths and draw only fills them.
     */
    final class ArrowDrawable extends Drawable {
        static final int UP = 1;
        static final int DOWN = 2;
        static final int LEFT = 3;
        static final int RIGHT = 4;
        // Arrow's tip is located in anchorX / anchorY
        int anchorX;
        int anchorY;

        int direction;

        private Path arrowPath;
        private Path bodyPath;
        private Paint arrowPaint;
        private Paint bodyPaint;
    
        public ArrowDrawable() {
            arrowPath = new Path();
            bodyPath = new Path();
            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint.setColor(Color.BLACK);
            arrowPaint.setStrokeWidth(2);
            arrowPaint.setAlpha(204);
            bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bodyPaint.setStyle(Paint.Style.FILL);
            bodyPaint.setColor(Color.BLACK);
            bodyPaint.setAlpha(204);
        }
    
        @Override
        public final void draw(Canvas canvas) {
            Paint p = arrowPaint;
            Path path = arrowPath;
            Path bodyPath = this.bodyPath;
            p.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, p);
            canvas.drawPath(bodyPath, bodyPaint);
        }
    
        @Override
        public final int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public final void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            Path path = arrowPath;
            path.reset();
            bodyPath.reset();

            int[] menuLocation = new int[2];
            popupWindow.getContentView().getLocationOnScreen(menuLocation);

            final int aX = anchorX - menuLocation[0];
            final int aY = anchorY - menuLocation[1];
            final int direction = this.direction;
            RectF rect = new RectF(copyBounds());
            final int offset = (int) ContextMenuDimens.getArrowHeight(TFContextMenu.this.activity);

            switch (direction) {
            case LEFT:
                rect.left = rect.left + offset;
                path.moveTo(left, aY);
                path.lineTo(left + ContextMenuDimens.getArrowHeight(activity), aY + ContextMenuDimens.getArrowHalfWidth(activity));
                path.lineTo(left + ContextMenuDimens.getArrowHeight(activity), aY - ContextMenuDimens.getArrowHalfWidth(activity));
                path.lineTo(left, aY);
                break;
            case RIGHT:
                rect.right = rect.right - offset;
                path.moveTo(right, aY);
                path.lineTo(right - ContextMenuDimens.getArrowHeight(activity), aY - ContextMenuDimens.getArrowHalfWidth(activity));
                path.lineTo(right - ContextMenuDimens.getArrowHeight(activity), aY + ContextMenuDimens.getArrowHalfWidth(activity));
                path.lineTo(right, aY);
                break;
            case UP:
                rect.top = rect.top + offset;
                path.moveTo(aX, top);
                path.lineTo(aX - ContextMenuDimens.getArrowHalfWidth(activity), top + ContextMenuDimens.getArrowHeight(activity));
                path.lineTo(aX + ContextMenuDimens.getArrowHalfWidth(activity), top + ContextMenuDimens.getArrowHeight(activity));
                path.lineTo(aX, top);
                break;
            case DOWN:
                rect.bottom = rect.bottom - offset;
                path.moveTo(aX, bottom);
                path.lineTo(aX + ContextMenuDimens.getArrowHalfWidth(activity), bottom - ContextMenuDimens.getArrowHeight(activity));
                path.lineTo(aX - ContextMenuDimens.getArrowHalfWidth(activity), bottom - ContextMenuDimens.getArrowHeight(activity));
                path.lineTo(aX, bottom);
                break;
            default:
                break;
            }

            // Keeps the content margins in step with the side the arrow is drawn on.
            applyArrowMargins(direction);

            // Corner radius is a fixed 8px on both axes.
            bodyPath.addRoundRect(rect, 8, 8, Path.Direction.CCW);
        }

        /**
         * Color filters and alpha are ignored; the paints keep their fixed black and alpha.
         */
        @Override
        public final void setColorFilter(ColorFilter cf) {
            // Do nothing.
        }

        @Override
        public final void setAlpha(int alpha) {
            // Do nothing.
        }
    }
}
