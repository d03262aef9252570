/*
 * Handles the pencil popup bar. It works on the stroke list kept by the view's annotation handler,
 * which is cast to AnnotationState. Done commits the strokes as a kind 18 annotation with the
 * saved pencil color, undo drops the newest stroke, and cancel leaves the mode.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.util.Vector;

/** Pencil drawing menu handler - undo stroke, commit annotation, or cancel drawing */
final class RenderView$18 implements PopupBar.PopupBarListener {

    final RenderView view;

    RenderView$18(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onPopupItemSelected(int ordinal, String name) {
        view.hidePopupBar();

        Vector<Vector<PdfPoint>> strokes = ((AnnotationState) view.annotHandler).strokes;

        if (name.equals("done")) {
            // With no strokes, done commits nothing and only repaints.
            if (!strokes.isEmpty()) {
                String pencilName = view.resources.getString(R.string.tfp_misc_pencil);
                int pencilColor = AnnotationPrefs.getPencilColor(view.getContext());

                RenderView.commitAnnotation(view, 18, pencilName, null, pencilColor);
                view.restorePopupBar();
            }
            view.invalidate();
            return;
        }

        if (name.equals("undo")) {
            if (!strokes.isEmpty()) {
                strokes.removeElementAt(strokes.size() - 1);
                view.invalidate();
                // The bar returns only while strokes remain, so undoing the last stroke leaves it
                // hidden.
                if (!strokes.isEmpty()) {
                    view.restorePopupBar();
                }
            }
            return;
        }

        if (name.equals("cancel")) {
            view.resetMode(false);
            view.invalidate();
            return;
        }
    }
}
