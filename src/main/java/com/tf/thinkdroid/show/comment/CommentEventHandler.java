/*
 * Applies comment changes to the show screen for document change events of type 11, unless the
 * activity's flow controller is suspended. The low 16 bits of the comment event's type pick the
 * action and the high bits act as flags. Action 1 reveals and selects a comment, optionally
 * scrolling to it; action 2 changes or clears the selection; action 3 refreshes the open comment
 * view's text. Any Exception thrown while handling is printed rather than passed to the caller.
 */
package com.tf.thinkdroid.show.comment;

import android.graphics.RectF;
import android.view.View;

import com.tf.show.doc.ShowComment;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowPreferences;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.event.CommentChangeEvent;
import com.tf.thinkdroid.show.event.DocumentChangeEvent;
import com.tf.thinkdroid.show.event.DocumentChangeListener;
import com.tf.thinkdroid.show.widget.SlideView;

public final class CommentEventHandler implements DocumentChangeListener {
	ShowActivity activity;

	public CommentEventHandler(ShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDocumentChanged(DocumentChangeEvent e) {
		try {
			if (e._nType == 11) {

				if (!activity.getFlowController().suspended) {
					CommentChangeEvent event = e._commentChangeEvent;

					switch (event.type & 0xFFFF) {
					case 1:
						ShowDocContext docContext = activity.getDocumentState();
						if (docContext != null) {
							// Comments are forced visible before one is selected, and turning the
							// preference on also releases the activity's resources.
							if (!ShowPreferences.getShowAllComments(activity)) {
								ShowPreferences
										.setShowAllComments(activity, true);
								activity.releaseResources();
							}
							final ShowComment comment = event.comment;
							Slide slide = comment.slide;
							final int slideIndex = slide.showDoc.indexOf(slide);
							if (slideIndex != docContext.currentIndex) {
								docContext.setCurrentSlide(slideIndex);
							}
							docContext.setSelectedComment(comment.getId(), true);

							// Scrolling happens only when no flag bits are set, so a type of
							// 0x10001 selects without scrolling.
							boolean scroll = (event.type & ~0xFFFF) == 0;
							if (scroll) {
								boolean moved = false;
								final Runnable pendingUpdate = new Runnable() {
									public void run() {
										activity.getCommentManager();
									}
								};

								// The scroll is deferred to the UI thread, where the comment's
								// bounds at the slide view's zoom give the scroll target.
								// pendingUpdate is posted after the scroll, or directly when no
								// scroll is possible, so it runs in either case.
								if (activity.getPageManager().canScroll()) {
									View screenScroller = activity.findViewById(R.id.show_ui_screen_scroller);
									final SlideView slideView = activity
											.getSlideViewCache()
											.getSlideViewForIndex(slideIndex);

									if (screenScroller != null
											&& slideView != null) {
										moved = true;

										final View view = screenScroller;
										final float zoom = slideView.zoom;

										activity.postToUiThread(new Runnable() {
											public void run() {
												RectF bounds = CommentBounds
														.computeBounds(
																comment, null,
																zoom);
												view.scrollTo(
														Math.round(bounds.left),
														Math.round(bounds.top));

												activity.postToUiThread(pendingUpdate);
											}
										});
									}
								}
								if (!moved) {
									activity.postToUiThread(pendingUpdate);
								}
							}
						}
						break;
					case 2:
						docContext = activity.getDocumentState();
						if (docContext != null) {
							// A null comment clears the selection by passing id 0; otherwise the
							// slide switch below follows the selected comment.
							ShowComment selected = event.comment;
							Slide toSlide = null;
							if (selected != null) {
								toSlide = selected.slide;
								docContext.setSelectedComment(selected.getId(), true);
							} else {
								ShowComment comment = event.comment;
								if (comment != null) {
									toSlide = comment.slide;
								}
								docContext.setSelectedComment(0L, true);
							}
							if (toSlide != null) {
								int slideIndex = toSlide.showDoc.indexOf(toSlide);
								if (slideIndex != docContext.currentIndex) {
									docContext.setCurrentSlide(slideIndex);
								}
							}
						}
						break;
					case 3:
						// Only the 0x10000 flag refreshes text, as in type 0x10003, and only when
						// the comment view is shown for this same comment object (identity, not
						// equality).
						if ((event.type & ~0xFFFF) == 65536) {
							ShowComment comment = event.comment;
							CommentUIManager manager = activity
									.getCommentManager();
							if (manager.shown && comment != null
									&& comment == manager.comment) {
								manager.authorView.setText(comment.getHeaderText());
								manager.contentView.setText(comment.comment);
							}
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
