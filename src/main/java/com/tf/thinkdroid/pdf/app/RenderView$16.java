/*
 * Reacts to an item picked from the popup bar shown for one annotation by dispatching on the
 * item's name string. The bar is hidden first. Each editing branch except delete checks that the
 * document allows comments; if it does not, the branch shows a message and stops. Accepted actions
 * open a dialog or the color picker, and their listeners write the change into the annotation and
 * bring the popup bar back. A name that matches no branch leaves the bar hidden and does nothing
 * else.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;

import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.lib.R;

/** Handles popup bar actions for a selected annotation */
final class RenderView$16 implements PopupBar.PopupBarListener {

    /**
     * The view whose dialogs and popup bar this handler drives; the nested listeners reach it
     * through this field.
     */
    final RenderView view;

    /**
     * The annotation that every action edits; the nested listeners read it through this field too.
     */
    final Annotation2 annotation;

    RenderView$16(RenderView view2, Annotation2 annotation2) {
        this.view = view2;
        this.annotation = annotation2;
    }

    @Override
    public final void onPopupItemSelected(int id, String name) {
        // The bar is hidden before any branch runs, so refused or unmatched items also leave it
        // hidden until a dialog listener restores it.
        view.hidePopupBar();

        // Edit the note text
        if (name.equals("note")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }

            // The dialog starts from the current contents, and entered text goes back through
            // RenderView$16$1.
            NoteDialog dialog = new NoteDialog(
                    view.getContext(),
                    annotation.contents,
                    false,
                    new RenderView$16$1(this));

            // However the note dialog closes, its dismissal brings the popup bar back.
            dialog.setOnDismissListener(new RenderView$16$2(this));
            dialog.show();
            return;
        }

        // Change the color
        if (name.equals("color")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }

            // Annotations of kind 7 have both a line and a fill color, so ask which to change
            if (annotation.getKind() == 7) {
                String[] options = {
                        view.resources.getString(R.string.tfp_misc_line_color),
                        view.resources.getString(R.string.tfp_misc_fill_color)};

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.tfp_misc_color);
                // Row 0 becomes target 1 (line) and row 1 becomes target 2 (fill).
                builder.setItems(options, new RenderView$16$3(this));
                // Without this, backing out of the choice would leave the popup bar hidden.
                builder.setOnCancelListener(new RenderView$16$4(this));
                builder.show();
            } else {
                // Single-color annotations open the color picker directly
                RenderView.showColorDialog(view, annotation, 1);
            }
            return;
        }

        // Change the font size
        if (name.equals("fontsize")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }

            RenderView.showFontSizeDialog(view, annotation);
            return;
        }

        // Change the border color
        if (name.equals("bordercolor")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }
            RenderView.showColorDialog(view, annotation, 1);
            return;
        }

        // Change the fill color
        if (name.equals("fillcolor")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }
            RenderView.showColorDialog(view, annotation, 2);
            return;
        }

        // Change the border thickness
        if (name.equals("thickness")) {
            if (!view.viewState.document.allowsComments()) {
                AppUtils.showMessageRes(view.context, R.string.tfp_security_comments, false, false);
                return;
            }

            RenderView.showThicknessDialog(view, annotation);
            return;
        }

        // Delete the annotation
        if (name.equals("delete")) {
            view.showAnnotDeleteDialog(annotation);
            return;
        }
    }
}
