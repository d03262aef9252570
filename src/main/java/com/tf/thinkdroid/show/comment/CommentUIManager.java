/*
 * Owns the floating comment popup. The constructor inflates it once with author and date labels,
 * an editable content field inside a scroll view, and a rounded background. show fills it from the
 * comment and its author's style, places it beside the anchor button within the visible viewport,
 * and adds it to the screen layout. hide clears the text and removes it. computePosition is also
 * used by CommentPositionUpdater for later moves. Edit-mode changes switch the scroller height and
 * save or restore the outer scroll offset.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.base.DebugFlags;
import com.tf.show.doc.CommentAuthor;
import com.tf.show.doc.ShowComment;
import com.tf.show.doc.ShowCommentStyle;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowViewState;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.widget.FloatingToolbar;

public final class CommentUIManager implements ShowCommentEditText.OnModeChangeListener {
	public boolean shown;

	LinearLayout commentView;
	TextView authorView;
	TextView dateView;
	ShowCommentEditText contentView;
	FrameLayout.LayoutParams layoutParams;

	GestureDetector gestureDetector;

	ShowComment comment;
	ShowActivity activity;

	private boolean keepLayout = true;
	private int savedScrollX = 0;
	private int savedScrollY = 0;
	private Point cachedPosition;

	public CommentUIManager(ShowActivity activity) {
		this.activity = activity;

		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.show_layout_comment, null);
		// If the inflated root is not a ViewGroup, construction stops, leaving every view field
		// null.
		if (layout instanceof ViewGroup == false) {
			return;
		}

		final ViewGroup commentContainer = (ViewGroup) layout;
		final int contentWidth = Math.round(CommentDimens.getContentWidth());
		// This padding surrounds the author and date labels and sits at the content's sides; the
		// popup itself gets it only at the bottom.
		final int padding = Math.round(CommentDimens.resources.getDimension(R.dimen.show_comment_content_padding));

		commentView = (LinearLayout) commentContainer;
		commentView.setBackgroundDrawable(new RoundRectBackground());
		layoutParams = new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		commentView.setLayoutParams(layoutParams);
		commentView.setPadding(0, 0, 0, padding);

		authorView = (TextView) findChildById(commentContainer, R.id.show_comment_author);
		// Author and date each take half the content width using integer division. For example, a
		// width of 301 gives 150 each.
		authorView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
		authorView.setPadding(padding, padding, padding, padding);

        dateView = (TextView) findChildById(commentContainer, R.id.show_comment_date);
        dateView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateView.setPadding(padding, padding, padding, padding);

        contentView = (ShowCommentEditText) findChildById(commentContainer, R.id.show_comment_content);
        if (activity.rtl) {
        	contentView.setGravity(Gravity.RIGHT);
        	contentView.setTextDirection(4);
		}
        contentView.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setPadding(padding, 0, padding, 0);
        contentView.setHorizontallyScrolling(false);
        contentView.setOnModeChangeListener(this);

        // Every callback declines the event; the detector exists so the double-tap listener below
        // can be attached.
        gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener(){

			@Override public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override public void onLongPress(MotionEvent e) {
			}

			@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override public void onShowPress(MotionEvent e) {
			}

			@Override public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

		});

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			// Converts the tap from content-local to screen coordinates before showing the
			// toolbar. For example, a view at (100,200) tapped at (15,30) gives (115,230).
			@Override public boolean onSingleTapConfirmed(MotionEvent e) {
				final FloatingToolbar toolbar = CommentUIManager.this.activity.getSlideshowMenuController();
				final int[] location = new int[]{0,0};
				CommentUIManager.this.contentView.getLocationOnScreen(location);

				final int mx = (int)(location[0] + e.getX());
				final int my = (int)(location[1] + e.getY());
				toolbar.show(16, CommentUIManager.this.contentView,
						2, mx, my, null, null);
				return true;
			}

			@Override public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			@Override public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

        contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				// Returning true means the content view's own onTouchEvent is not called; all
				// touches go only through the detector.
				CommentUIManager.this.gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// A fixed multi-line placeholder is measured at the exact content width to get editHeight,
		// the scroller height used in mode 2. show replaces this text later.
		contentView.setText("\n\n\n\n\n\n\n\n");
		int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthSpec, heightSpec);
		int contentHeight = contentView.getMeasuredHeight();

		ShowCommentScrollView scrollView = getScrollView();
		scrollView.editHeight = contentHeight;
		scrollView.setScrollHeight(ViewGroup.LayoutParams.FILL_PARENT);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Depth-first search of the descendants, not the group itself. It returns the first match, or
	 * null if none is found.
	 */
	private View findChildById(ViewGroup group, int id) {
	    int childCount = group.getChildCount();
	    View childView = null;
	    for (int i = 0; i < childCount; i++) {
	        View child = group.getChildAt(i);
	        if (child.getId() == id) {
	            childView = child;
	            break;
	        } else {
	            if (child instanceof ViewGroup) {
	                ViewGroup viewGroup = (ViewGroup)child;
	                childView = findChildById(viewGroup, id);
	                if (childView != null) {
	                    break;
	                }
	            }
	        }
	    }
	    return childView;
	}

	FrameLayout getScreenLayout() {
		FrameLayout screenLayout = (FrameLayout) activity.findViewById(R.id.show_ui_screen);
		return screenLayout;
	}

	FrameLayout getScrollerLayout() {
		FrameLayout scrollerLayout = (FrameLayout) activity.findViewById(R.id.show_ui_screen_scroller);
		return scrollerLayout;
	}

	private ShowCommentScrollView getScrollView() {
		ShowCommentScrollView contentScroller= (ShowCommentScrollView) findChildById(commentView,
				R.id.show_comment_content_scroller);
		return contentScroller;
	}

	/**
	 * Does nothing while already shown, so callers hide first to switch comments.
	 */
	public final void show(RectF bounds, ShowComment comment) {
		if (this.shown) {
			return;
		}

		ShowViewState viewState = activity.getShowState();

		// Any other visible show-view state is hidden and the document selection cleared before
		// the popup appears.
		if (viewState != null && viewState.isShowing()) {
			viewState.hide();
			ShowDocContext docContext = activity.getDocumentState();
			if (docContext != null) {
				docContext.setSelection(null, true);
			}
		}

		FrameLayout screenLayout = this.getScreenLayout();
		if (screenLayout == null) {
			return;
		}

		FrameLayout scrollLayout = getScrollerLayout();
		View slideView = screenLayout.getChildAt(0);

		RectF viewPort = computeVisibleRect(scrollLayout, slideView);
		if (viewPort == null) {
			return;
		}

		// The author is looked up by authorId; the author's style index picks the popup's border
		// and fill colours.
		CommentAuthor author = comment.slide.showDoc.getAuthor(comment.authorId);

		ShowCommentStyle commentStyle = ShowCommentStyle.get(author.styleIndex);
		RoundRectBackground background = (RoundRectBackground) commentView.getBackground();
		background.strokeColor = commentStyle.borderColor;
		background.fillColor = commentStyle.backgroundColor;

		authorView.setText(author.name);
		dateView.setText(comment.getDateText());
		contentView.setText(comment.comment);

		// computePosition measures commentView itself, so the text must be set before this call.
		Point position = computePosition(viewPort, bounds);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.commentView.getLayoutParams();
		if (params != this.layoutParams) {
			params = this.layoutParams;
		}

		params.setMargins(position.x, position.y, Math.round(CommentDimens.getContentPadding()), 0);

		this.commentView.setLayoutParams(params);

		// The view is detached from any previous parent first, because addView rejects a view that
		// already has a parent.
		ViewGroup commentParent = (ViewGroup) this.commentView.getParent();
		if (commentParent != null) {
			commentParent.removeView(commentView);
		}

		// In RTL mode, the screen layout is forced to LTR so the left margin computed from
		// viewport coordinates is applied from the left edge.
		if (activity.rtl) {
			screenLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		screenLayout.addView(this.commentView);
		this.shown = true;
		this.comment = comment;
	}

	/**
	 * The visible rect starts at the scroller's scroll offset and is as wide and tall as the
	 * smaller of the scroller and the slide. For example, a 800x600 scroller at (100,50) over a
	 * 1200x500 slide gives (100,50)-(900,550). It returns null if either view is null.
	 */
	static RectF computeVisibleRect(View scrollerView, View slideView) {
		RectF viewPort = null;

		if (scrollerView != null && slideView != null) {
			int width = scrollerView.getWidth();
			int slideWidth = slideView.getWidth();
			if (slideWidth < width) {
				width = slideWidth;
			}

			int height = scrollerView.getHeight();
			int slideHeight = slideView.getHeight();
			if (slideHeight < height) {
				height = slideHeight;
			}

			int left = scrollerView.getScrollX();
			int top = scrollerView.getScrollY();
			int right = left + width;
			int bottom = top + height;
			viewPort = new RectF(left, top, right, bottom);
		}

		return viewPort;
	}

	/**
	 * Tries right of the anchor, then left, then below, then above, and otherwise falls back to
	 * the right side aligned to the top. The returned Point is a reused field, so callers read it
	 * before calling again.
	 */
	Point computePosition(RectF viewPort, RectF anchor) {
		int contentWidth = Math.round(CommentDimens.getContentWidth());

		int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measures at the exact content width with unspecified height, so contentHeight reflects
		// the current text.
		commentView.measure(widthSpec, heightSpec);
		int contentHeight = commentView.getMeasuredHeight();

		if (DebugFlags.isEnabled()) {
			Log.d("ShowCommentUIManager", "[ViewPort] (" + viewPort.left + ", "
					+ viewPort.top + ")-(" + viewPort.width() + ", "
					+ viewPort.height() + ")");
			Log.d("ShowCommentUIManager", "[commentBtnBounds] " + "(" + anchor.left
					+ ", " + anchor.top + ")-(" + anchor.width() + ", "
					+ anchor.height() + ")");
			Log.d("ShowCommentUIManager", "[UI] width: " + contentWidth
					+ ", height: " + contentHeight);
		}

		float space = CommentDimens.resources.getDimension(R.dimen.show_comment_space);
		float right = anchor.right + space;
		float left = anchor.left;
		float top = anchor.top;
		float bottom = anchor.bottom;
		int x, y;

		// Right side: for example, a viewport (0,0)-(800,600), anchor (100,100)-(150,120), space
		// 8, width 300 and height 200 give 158+300 ≤ 800, so x=158; 100+200 ≤ 600, so y=100.
		if (right + contentWidth <= viewPort.right) {
			x = Math.round(anchor.right + space);

			// Aligns the tops when the popup fits downward; otherwise aligns the bottoms if that
			// stays in view; otherwise keeps the top even though it overflows.
			if (top + contentHeight <= viewPort.bottom) {
				y = Math.round(anchor.top);

			} else {
				if (viewPort.top <= bottom - contentHeight) {
					y = Math.round(anchor.bottom - contentHeight);
				} else {
					y = Math.round(anchor.top);
				}
			}
		} else {
			// Left side: the popup's right edge sits the space distance before the anchor's left
			// edge.
			if (viewPort.left <= left - space - contentWidth) {
				x = Math.round(anchor.left - space - contentWidth);

				if (top + contentHeight <= viewPort.bottom) {
					y = Math.round(anchor.top);

				} else {
					if (viewPort.top <= bottom - contentHeight) {
						y = Math.round(anchor.bottom - contentHeight);
					} else {
						y = Math.round(anchor.top);
					}
				}
			} else {
				// Below the anchor: aligns the left edges, or else the right edges if the left
				// alignment overflows.
				if (bottom + space + contentHeight <= viewPort.bottom) {
					y = Math.round(anchor.bottom + space);

					if (left + contentWidth <= viewPort.right) {
						x = Math.round(anchor.left);

					} else {
						if (viewPort.left <= anchor.right - contentWidth) {
							x = Math.round(anchor.right - contentWidth);
						} else {
							x = Math.round(anchor.left);
						}
					}
				} else {
					// Above the anchor, with the same horizontal alignment rules as below.
					if (viewPort.top <= top - space - contentHeight) {
						y = Math.round(anchor.top - space - contentHeight);

						if (left + contentWidth <= viewPort.right) {
							x = Math.round(anchor.left);

						} else {
							if (viewPort.left <= anchor.right - contentWidth) {
								x = Math.round(anchor.right - contentWidth);
							} else {
								x = Math.round(anchor.left);
							}
						}
					} else {
						// Nothing fits, so the popup goes right of the anchor at its top, even if
						// it overflows the viewport.
						x = Math.round(anchor.right + space);
						y = Math.round(anchor.top);
					}
				}
			}
		}

		if (cachedPosition == null) {
			cachedPosition = new Point();
		}

		cachedPosition.set(x, y);
		return cachedPosition;
	}

	public final void hide() {
		if (this.shown == false) {
			return;
		}

		FrameLayout screenLayout = this.getScreenLayout();
		if (screenLayout == null) {
			return;
		}

		// Records whether the page is zoomed at the moment of hiding.
		this.keepLayout = activity.getPageManager().isZoomed();

		authorView.setText(null);
        dateView.setText(null);
        contentView.setText(null);
		screenLayout.removeView(commentView);
		this.shown = false;
		this.comment = null;
	}

	/**
	 * Repeated notifications of the same mode are ignored.
	 */
	@Override public void onModeChanged(int oldMode, int newMode) {
		if (oldMode == newMode) {
			return;
		}

		ShowCommentScrollView scrollView = getScrollView();

		FrameLayout scrollLayout = getScrollerLayout();
		// Mode 2 caps the scroller at editHeight and saves the outer scroll offset; any other mode
		// restores FILL_PARENT and scrolls back if the offset moved.
		if (newMode == 2) {
			scrollView.setScrollHeight(scrollView.editHeight);
			savedScrollX = scrollLayout.getScrollX();
			savedScrollY = scrollLayout.getScrollY();

		} else {
			scrollView.setScrollHeight(ViewGroup.LayoutParams.FILL_PARENT);
			if (contentView.textChanged) {
				contentView.getText();
			}

			if (savedScrollX != scrollLayout.getScrollX() || savedScrollY != scrollLayout.getScrollY()) {
				scrollLayout.scrollTo(savedScrollX, savedScrollY);
			}
		}
	}
}
