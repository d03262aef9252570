/*
 * Narrows the share action to a single slide, the document's current one.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;

/** Shares the slide in view (from the selection's menu), as the share action shares slides. */
public final class ShareItemAction extends ShareAction {

	public ShareItemAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected Integer[] getSelectedIndices() {
		// A one-element array holding the document's current index.
		return new Integer[] { Integer.valueOf(getShowActivity().getDocumentState().currentIndex) };
	}
}
