package com.tf.thinkdroid.manager.content;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * Custom view pager to handle focus tracking for D-Pad
 */
public class RecentPreviewViewPager extends ViewPager {
	/**
	 * Index, within the current page, of the item drawn as pressed; -1 while the pager has no
	 * focus.
	 */
	private int focusedIndex = -1;
	private OnFocusChangeListener focusListener;
	private OnPageChangeListener pageListener;
	
	public RecentPreviewViewPager(Context context) {
		super(context);
		// The internal listeners go through super so the overrides below do not replace them.
		// Outside listeners are stored and called from these.
		super.setOnFocusChangeListener(new FocusListener());
		super.setOnPageChangeListener(new PageListener());
	}

	public RecentPreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnFocusChangeListener(new FocusListener());
		super.setOnPageChangeListener(new PageListener());
	}

	/**
	 * keep track of any focus listeners
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.focusListener = listener;
	}

	/**
	 * Focus listener class helper to process extra focus information
	 */
	final class FocusListener implements OnFocusChangeListener {
		public void onFocusChange(View view, boolean focused) {
			if (focused) {
				// Gaining focus always starts at index 0 of the current page.
				focusedIndex = 0;
				if (focusedIndex >= 0) {
					RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
					if (adapter != null) {
						View button = adapter.getItemView(getCurrentItem(), focusedIndex);
						if (button != null) {
							button.setPressed(true);
						}
					}
				}
			} else {
				if (focusedIndex >= 0) {
					RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
					if (adapter != null) {
						View button = adapter.getItemView(getCurrentItem(), focusedIndex);
						if (button != null) {
							button.setPressed(false);
						}
					}
				}
				focusedIndex = -1;
			}
			if (focusListener != null) {
				focusListener.onFocusChange(view, focused);
			}
		}
	};
	
	/**
	 * keep track of any page listeners
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	/**
	 * Page listener class helper to process extra paging information
	 */
	final class PageListener implements OnPageChangeListener {
		public void onPageScrolled(int pos, float ratio, int offsetPixels) {
			if (pageListener != null) {
				pageListener.onPageScrolled(pos, ratio, offsetPixels);
			}
		}

		public void onPageSelected(int page) {
			// After a page change, the same index is pressed on the new page.
			if (focusedIndex >= 0) {
				RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
				if (adapter != null) {
					View button = adapter.getItemView(getCurrentItem(), focusedIndex);
					if (button != null) {
						button.setPressed(true);
					}
				}
			}
			if (pageListener != null) {
				pageListener.onPageSelected(page);
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}
	};
	
	/**
	 * move pager focus keeping note of the current focus index
	 * and taking care to move between pages if needed
	 * @param direction key press direction - Left or Right only
	 * @return true if focus was moved successfully on the pager page
	 */
	private boolean moveFocus(int direction) {
		boolean moved = false;
		boolean focused = false;
		// focus page and index up until which we are allowed to move
		int newPage, newIndex;
		// adapter tells us about focusable children
		RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
		// Indexes wrap across pages. Example: 6 per page, right from page 0 index 5 gives page 1
		// index 0; left from page 1 index 0 gives page 0 index 5.
		int itemCount = RecentPreviewAdapter.getItemsPerPage();
		
		// figure out what's the current focused item's page and index 
		int currentPage = getCurrentItem(), currentIndex = focusedIndex;
		
		switch (direction) {
		case View.FOCUS_LEFT:
			newPage = currentPage;
			newIndex = currentIndex - 1;
			if (newIndex < 0) {
				newIndex = itemCount-1;
				newPage--;
			}
			// Left from page 0 index 0 yields page -1 and moves nothing.
			if (newPage >= 0) {
				focused = adapter.isItemVisible(newPage, newIndex);
			}
			break;
		case View.FOCUS_RIGHT:
			newPage = currentPage;
			newIndex = currentIndex + 1;
			if (newIndex >= itemCount) {
				newIndex = 0;
				newPage++;
			}
			focused = adapter.isItemVisible(newPage, newIndex);
			break;
		default:
			newPage = currentPage;
			newIndex = currentIndex;
		}
		
		if (focused) {
			focusedIndex = newIndex;
			// release the previously pressed child
			if ((currentPage != newPage) || (currentIndex != newIndex)) {
				View prevButton = adapter.getItemView(currentPage, currentIndex);
				if (prevButton != null) {
					prevButton.setPressed(false);
				}
			}
			// focus current child from the current page
			if (currentPage == newPage) {
				View currButton = adapter.getItemView(newPage, newIndex);
				if (currButton != null) {
					currButton.setPressed(true);
				}
				moved = true;
			}
		}
		return moved;
	}
	
	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		boolean change = false;
		// Only key-down events are handled here; everything else goes to ViewPager.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				change = moveFocus(View.FOCUS_RIGHT);
				if (!change) {
					change = arrowScroll(View.FOCUS_RIGHT);
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				change = moveFocus(View.FOCUS_LEFT);
				if (!change) {
					change = arrowScroll(View.FOCUS_LEFT);
				}
				break;
			}
			case KeyEvent.KEYCODE_ENTER: {
				if (focusedIndex >= 0) {
					RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
					View focusedView = adapter.getItemView(getCurrentItem(), focusedIndex);
					if (focusedView != null) {
						focusedView.callOnClick();
						change = true;
						// re-apply the pressed state after the click has been handled
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Focus may be lost before this runs, so the index is checked
								// again.
								if (focusedIndex >= 0) {
									RecentPreviewAdapter adapter = (RecentPreviewAdapter) getAdapter();
									if (adapter != null) {
										View button = adapter.getItemView(getCurrentItem(), focusedIndex);
										if (button != null) {
											button.setPressed(true);
										}
									}
								}
							}
						}, 1);
					}
				}
				break;
			}
			}
		}
		// Keys not consumed here keep the default ViewPager handling.
		if (!change) {
			return super.executeKeyEvent(event);
		} 
		return true;
	}
}
