/*
 * Runs a text search from the find bar's listener callbacks. Keyword and option changes reset the
 * last match, so the next search starts fresh. Next and Previous search from the slide in view and
 * continue past the last match only when it is on that slide. runSearch shows a match by moving to
 * its slide and then selecting its shape and text.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.findreplace.FindReplaceManager;
import com.tf.thinkdroid.show.findreplace.FindReplaceOptions;
import com.tf.thinkdroid.show.findreplace.FindReplaceTarget;
import com.tf.thinkdroid.show.text.TextRange;

import java.util.ArrayList;

/**
 * Finds text in the presentation: the keyword of the find bar (or the viewer's search view),
 * from the slide in view on or back; a match is shown on its slide, its shape selected and its
 * text selected; a miss says there are no matches.
 */
public final class FindAction extends ShowAction implements FinderView.KeywordChangeListener,
		FinderView.OptionsListener, FinderView.PreviousListener, FinderView.NextListener {

	private String keyword;
	private final FindReplaceOptions options = new FindReplaceOptions();
	/** The match shown last, null for none. */
	public FindReplaceManager.Match searchResult;

	public FindAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		return getShowActivity().onSearchRequested();
	}

	@Override
	public void onKeywordChange(CharSequence keyword) {
		String text = keyword == null ? null : keyword.toString();
		// A change of keyword, null included, drops the last match.
		if (text == null ? this.keyword != null : !text.equals(this.keyword)) {
			this.keyword = text;
			searchResult = null;
		}
	}

	@Override
	public void onReplaceKeywordChange(CharSequence keyword) {
	}

	@Override
	public void onChangeChecked(int optionId, boolean checked) {
		options.set(optionId, checked);
		searchResult = null;
	}

	@Override
	public void onNext() {
		find(true);
	}

	@Override
	public void onPrevious() {
		find(false);
	}

	private void find(boolean forward) {
		ShowActivity activity = getShowActivity();
		ShowDocContext state = activity.getDocumentState();
		// A search needs an accessor and a non-empty keyword.
		if (state == null || state.getSession().accessor == null || keyword == null || keyword.length() == 0) {
			return;
		}
		FindReplaceManager manager = activity.getFindReplaceManager();
		if (manager == null) {
			// Without a manager from the screen, a new one is built over the document for this
			// search only.
			manager = new FindReplaceManager(new FindReplaceTarget(null, state.getSession().accessor.showDoc), options);
		}
		// The current options are copied onto the manager on every search.
		manager.options.matchCase = options.matchCase;
		manager.options.wholeWord = options.wholeWord;
		// A match on another slide is not a starting point, so the search starts at the slide in
		// view; max turns -1 into 0.
		FindReplaceManager.Match from = searchResult != null && searchResult.slide == state.currentIndex ? searchResult : null;
		FindReplaceManager.Match match = manager.find(keyword, Math.max(0, state.currentIndex), from, forward);
		if (match == null) {
			searchResult = null;
			// A miss clears the last match, so the next search starts at the slide in view.
			activity.showToast(activity.getString(R.string.msg_no_matches), false);
			return;
		}
		searchResult = match;
		runSearch(activity, state, match);
	}

	/**
	 * Shows a match: its slide, its shape selected, its text selected (after the slide is on
	 * the screen, when it changes).
	 */
	public void runSearch(final ShowActivity activity, final ShowDocContext state, final FindReplaceManager.Match match) {
		Runnable select = new Runnable() {
			@Override
			public void run() {
				ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(Long.valueOf(match.shape.getShapeID()));
				state.setSelection(ids, true);
				activity.getShowState().startTextSelection(match.doc, null, match.shape, null);
				// The selected range spans the match's start to end in the shape's text.
				activity.getShowState().getRootView().getSelection().setRange(new TextRange(match.start, match.end));
				if (activity.getCurrentSlideView() != null) {
					activity.getCurrentSlideView().invalidate();
				}
			}
		};
		if (state.currentIndex != match.slide) {
			state.moveToSlide(match.slide, false, false, false, false);
			// The selection is posted so that it runs after the move to the match's slide.
			activity.postToUiThread(select);
		} else {
			select.run();
		}
	}
}
