/*
 * Re-places a comment popup that is already shown, running later from the comment view's message
 * queue. It takes a snapshot of the anchor rectangle, recomputes the visible viewport from the
 * scroller and the first child of the screen layout, and asks CommentUIManager.computePosition for
 * the top-left corner. It writes that corner into the manager's own layout params. It does nothing
 * when the screen layout or the viewport is unavailable.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class CommentPositionUpdater implements Runnable {
	final CommentUIManager uiManager;
	final RectF rect;

	CommentPositionUpdater(CommentUIManager uiManager, RectF rect) {
		this.uiManager = uiManager;
		this.rect = rect;
	}

	@Override
	public final void run() {
		FrameLayout screenLayout = uiManager.getScreenLayout();
		if (screenLayout == null) {
			return;
		}

		FrameLayout scrollLayout = this.uiManager.getScrollerLayout();
		View slideView = screenLayout.getChildAt(0);
		RectF viewPortF = CommentUIManager.computeVisibleRect(scrollLayout, slideView);
		if (viewPortF == null) {
			return;
		}

		Point position = this.uiManager.computePosition(viewPortF, rect);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) uiManager.commentView.getLayoutParams();
		// Margins are always written to the manager's FrameLayout params object, even if the view
		// currently holds a different params instance.
		if (params != uiManager.layoutParams) {
			params = uiManager.layoutParams;
		}

		// Left and top margins place the popup; the right margin is the content padding, and the
		// bottom margin is 0.
		params.setMargins(position.x, position.y, Math.round(CommentDimens.getContentPadding()), 0);
		uiManager.commentView.setLayoutParams(params);
	}
}
