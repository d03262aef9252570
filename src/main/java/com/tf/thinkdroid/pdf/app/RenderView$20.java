/*
 * Dispatches popup choices made during text selection by the item's resource id, not by its label.
 * Search hands the selected text to the RenderScreen hosting the view. Select all leaves the mode
 * and selects everything. Sticky note creates a note only when commenting is allowed and page
 * comments are not locked.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.lib.R;

/** Handles the popup bar that appears during text selection */
final class RenderView$20 implements PopupBar.PopupBarListener {

    final RenderView view;

    RenderView$20(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onPopupItemSelected(int id, String label) {
        view.hidePopupBar();
        if (id == R.string.search) {
            // The selected text is read before resetMode runs.
            String text = view.getSelectedText();
            RenderScreen screen = (RenderScreen) view.context;
            screen.expandSearch(text);

            view.resetMode(false);
        }

        // Select all
        else if (id == R.string.tfp_misc_select_all) {
            view.resetMode(false);
            view.selectAll();
        }

        // Add a sticky note
        else if (id == R.string.tfp_misc_sticky_note) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                view.resetMode(false);
                return;
            }
            // Each refusal shows its own message and ends the mode without creating a note.
            if (view.viewState.pageCommentLocked) {
                AppUtils.showMessageRes(view.context, R.string.tfp_err_create_page_comment, false, false);
                view.resetMode(false);
                return;
            }
            RenderView.createStickyNote(view, null);
        }
    }
}
