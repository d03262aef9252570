/*
 * Builds a share Intent that carries the plain text of the current selection as text/plain, using
 * IntentUtils.createSendIntent.
 */
package com.tf.thinkdroid.show.text.action;

import android.content.Intent;

import com.tf.show.doc.text.Document2;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.action.ShowAction;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.TextRange;

/**
 * Share selected text.
 */
public final class ShareTextAction extends ShowAction {

    public ShareTextAction(ShowActivity activity, int actionId) {
        super(activity, actionId);
    }

    @Override
    protected final Intent createShareIntent() {
        RootView view = getActivity().getShowState().getRootView();
        TextRange range = view.getSelection().getRange();        
        int startOffset = range.start();
        int endOffset = range.end();
        // The length passed is end minus start, so only the selected characters are extracted from
        // the document.
        String text = DocumentUtil.getPlainText((Document2) view.getDocument(), startOffset, endOffset - startOffset);
        return IntentUtils.createSendIntent(getActivity(), "text/plain", text, null);
    }
}
