/*
 * A list view whose rows can be dragged into a new order by pressing a row's icon area. That press
 * switches the view into a dragging state. The wrapped adapter is told which row is moving, a
 * translucent snapshot of the row is added as a floating window that follows the finger, and
 * touches near the top or bottom fifth of the list drive an auto-scroller. Releasing or cancelling
 * ends the drag, removes the snapshot and resets the adapter.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ArrangeableListView extends ListView {

    /**
     * True from the icon press that starts a drag until the next up or cancel event.
     */
    private boolean dragging;
    /**
     * Screen y of the floating snapshot's center, or -1 when no snapshot is requested.
     */
    private int draftY = -1;
    /**
     * ARGB color put behind the row while its snapshot is drawn.
     */
    private int draftBackgroundColor = 0xff339900;

    private OnArrangeFinishListener arrangeFinishListener;

    public ArrangeableListView(Context context) {
        super(context);
    }

    public ArrangeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrangeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Swapping adapters during a drag is refused, because the drag state and the observer
        // registration belong to the current adapter.
        if (dragging) {
            throw new IllegalStateException();
        }
        // The drag code casts getAdapter() to ReorderListAdapter, so any other adapter is wrapped.
        // An adapter that is already of that type is used as is.
        if (!(adapter instanceof ReorderListAdapter)) {
            adapter = new ReorderListAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    public void setDraftViewBackgroundColor(int color) {
        draftBackgroundColor = color;
    }

    public void setOnArrangeFinishListener(OnArrangeFinishListener listener) {
        arrangeFinishListener = listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
           if (ev.getAction() == MotionEvent.ACTION_DOWN) {
               float x = ev.getX();
               final int touchPosition = findPositionAt((int) x, (int) ev.getY());
               if (touchPosition >= 0) {
                   // Rows are assumed to be CheckableItemView instances. The child index is the
                   // adapter position minus the first visible position.
                   final CheckableItem.CheckableItemView dragItemView = (CheckableItem.CheckableItemView)getChildAt(touchPosition - getFirstVisiblePosition());
                   
                   // decide whether user want to check or drag-reorder this item
                   final View checkView = dragItemView.iconView;  
                   // This is the shared scratch rect that findPositionAt also fills, so it must be
                   // read before the next findPositionAt call.
                   Rect checkIconHitRect = hitRect;
                   checkView.getHitRect(checkIconHitRect);
        
                   // The icon's hit rect is relative to its row, so it is shifted by the row's
                   // left edge. Only the horizontal span is tested, because the row was already
                   // found under y.
                   checkIconHitRect.offset(dragItemView.getLeft(), 0);
                   
                   // Outside the icon's span the event falls through to the ListView, so ordinary
                   // list handling applies.
                   if (x > checkIconHitRect.left && x < checkIconHitRect.right) {

                       if (!dragging) {

                           final ReorderListAdapter adapter = (ReorderListAdapter) getAdapter();
                           final int count = adapter.getCount();
                           
                           if (touchPosition >= 0 && touchPosition < count) {  
                               dragging = true;  
                               adapter.registerDataSetObserver(dataObserver);
                               adapter.setReorderState(true, touchPosition);

                               View listItem = getChildAt(touchPosition - getFirstVisiblePosition());
                               // The snapshot starts at the row's center converted to screen
                               // coordinates, which is the form updateDraftPosition expects.
                               int centerY = (listItem.getTop() + listItem.getBottom()) / 2;
                               updateDraftPosition(toScreenY(centerY));
                           }
                       }

                       // Consuming the down event keeps the rest of this gesture coming to this
                       // view.
                       return true;
                   } 
               }
           }
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:  
                    break;  
    
                case MotionEvent.ACTION_MOVE:  
                    float x = ev.getX();
                    float y = ev.getY();
                    float height = getHeight();
                    // The auto-scroll zones are the bottom and top 20% of the view height. With a
                    // height of 500, lowerEdge is 400 and upperEdge is 100, so y 450 sets
                    // scrollAmount to 50 and y 60 sets it to -40. Between the two edges the
                    // scroller stops.
                    float lowerEdge = height * 0.8f;
                    float upperEdge = height * 0.2f;
                    if (y - lowerEdge > 0) {
                        scroller.scrollAmount = (int)(y - lowerEdge);
                        scroller.start(100L);
                    } else if (y - upperEdge < 0) {
                        scroller.scrollAmount = (int)(y - upperEdge);
                        scroller.start(100L);
                    } else {
                        scroller.stop();
                    }
                    
                    int touchPosition = findPositionAt((int)x, (int)y);
                    if (touchPosition >= 0) {
                        // Raw y is already in screen coordinates, which is what
                        // updateDraftPosition needs.
                        int damponAnimationEndY = (int)ev.getRawY();
                        
                        if (dragging) {
                            ReorderListAdapter adapter = (ReorderListAdapter) getAdapter();
                            int adapterCount = adapter.getCount();
                            
                            if (touchPosition >= 0 && touchPosition < adapterCount) {
                                // The drop target moves only when the adapter reports a checked
                                // item. A change of position triggers a redraw through the
                                // adapter's observable.
                                if (adapter.hasCheckedItem()) {
                                    if (touchPosition != adapter.dragPosition) {
                                        adapter.dragPosition = touchPosition;
                                        adapter.dataSetObservable.notifyChanged();
                                    }
                                }
                                
                                // A negative raw y falls back to the center of the row under the
                                // finger, converted to screen coordinates.
                                if (damponAnimationEndY < 0) {
                                    View currentView = getChildAt(touchPosition - getFirstVisiblePosition());
                                    int currentViewTop = currentView.getTop();
                                    int currentViewBottom = currentView.getBottom();
                                    
                                    damponAnimationEndY = toScreenY((currentViewTop + currentViewBottom) / 2);
                                }
                                    
                                updateDraftPosition(damponAnimationEndY);
                            }
                        }
                    }
                    break;  
    
                case MotionEvent.ACTION_UP:  
                case MotionEvent.ACTION_CANCEL: 
                    // Ending a drag undoes its start: the snapshot is removed, the adapter leaves
                    // reorder state and the observer is unregistered.
                    if (dragging) {
                        dragging = false;
                        updateDraftPosition(-1);
                        ReorderListAdapter adapter = (ReorderListAdapter) getAdapter();
                        adapter.setReorderState(false, -1);
                        adapter.unregisterDataSetObserver(dataObserver);
                    }
                    scroller.stop();
                    break;
                    
                default:  
                    break;  
            }
            // Every event is consumed while dragging, so the ListView itself neither scrolls nor
            // clicks.
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private final Rect hitRect = new Rect();
    private final int[] screenLocation = new int[2];
    /**
     * Returns the adapter position of the visible child under the point, or -1. Children are
     * checked from last to first. A negative x switches to a vertical-only test against each
     * child's top and bottom, and children with no height are skipped. For example, a hit on child
     * index 2 with first visible position 10 returns 12.
     */
    private int findPositionAt(int x, int y) {
        final Rect hitRect = this.hitRect;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View invoker = getChildAt(i);
            invoker.getHitRect(hitRect);
            if (x >= 0) {
                if (hitRect.contains(x, y)) {
                    return i + getFirstVisiblePosition();
                }
            } else {
                final int top = hitRect.top;
                final int bottom = hitRect.bottom;
                if (top < bottom && y >= top && y < bottom) {
                    return i + getFirstVisiblePosition();
                }
            }
        }
        return -1;
    }

    /**
     * y is a screen coordinate, or -1 to remove the snapshot, and an unchanged y returns at once.
     * Three cases follow: moving an existing snapshot, creating one when none was requested
     * before, and removing one when y turns negative.
     */
    private void updateDraftPosition(int y) {
        if (y == draftY) {
            return;
        }
        int oldY = draftY;
        draftY = y;
        if (y >= 0) {
            if (oldY >= 0) {
                ImageView draftView = this.draftView;
                if (draftView != null) {
                    WindowManager.LayoutParams layoutParams = getDraftLayoutParams();
                    // The snapshot is centered on y. With draftY 600 and a view 80 pixels high,
                    // the window's y is 560.
                    layoutParams.y = draftY - draftView.getHeight() / 2;
                    getWindowManager().updateViewLayout(draftView, layoutParams);
                }
            } else {
                int[] screenLocation = this.screenLocation;
                getLocationOnScreen(screenLocation);
                // The screen y is turned back into a list-local y, and x of -1 asks for a
                // vertical-only match. If no row matches, draftY is still recorded but no view is
                // created.
                int itemPosition = findPositionAt(-1, y - screenLocation[1]);
                if (itemPosition >= 0) {
                    Context context = getContext();
                    final ImageView draftView = new ImageView(context);
                    final View view = getChildAt(itemPosition - getFirstVisiblePosition());
                    // The row's drawing-cache settings are saved and then restored around the
                    // snapshot, so the row's own rendering is left as it was.
                    boolean cacheEnabeld = view.isDrawingCacheEnabled();
                    int bkgColor = view.getDrawingCacheBackgroundColor();
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheBackgroundColor(draftBackgroundColor);
                    Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
                    view.setDrawingCacheBackgroundColor(bkgColor);
                    view.setDrawingCacheEnabled(cacheEnabeld);
                    draftView.setImageBitmap(cache);
                    // The snapshot window starts exactly over the row, at the row's screen
                    // position.
                    view.getLocationOnScreen(screenLocation);
                    final WindowManager.LayoutParams layoutParams = getDraftLayoutParams();
                    layoutParams.x = screenLocation[0];
                    layoutParams.y = screenLocation[1];
                    getWindowManager().addView(draftView, layoutParams);
                    this.draftView = draftView;
                }
            }
        } else if (oldY >= 0) {
            ImageView draftView = this.draftView;
            if (draftView != null) {
                // removeView is called only for a view that is shown. The snapshot bitmap is
                // recycled because it was created solely for this view.
                if (draftView.isShown()) {
                    getWindowManager().removeView(draftView);
                }
                Drawable drawable = draftView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                this.draftView = null;
            }
        }
    }

    /**
     * Converts a list-local y to a screen y by adding the list's screen top. A row center of 40 in
     * a list whose top is at 150 gives 190.
     */
    private int toScreenY(int y) {
        final int[] screenLocation = this.screenLocation;
        getLocationOnScreen(screenLocation);
        return y + screenLocation[1];
    }
    
    private final DataSetObserver dataObserver = new ArrangeDataSetObserver(this); 

    private final AutoScroller scroller = new AutoScroller(this);

    private WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams draftLayoutParams;

    /**
     * Built once and reused for every snapshot. The window is neither focusable nor touchable, so
     * touches keep reaching the list, and it keeps the screen on during a drag. Left-top gravity
     * makes x and y plain screen offsets, and alpha 0.8 makes it translucent.
     */
    private WindowManager.LayoutParams getDraftLayoutParams() {
        WindowManager.LayoutParams layoutParams = draftLayoutParams;
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.alpha = 0.8f;
            draftLayoutParams = layoutParams;
        }
        return layoutParams;
    }

    private ImageView draftView;

    public static interface OnArrangeFinishListener {
    }
}
