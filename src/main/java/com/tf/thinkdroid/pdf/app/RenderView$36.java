/*
 * Turns a row picked in the thickness list into a line width and saves it as the default for the
 * annotation's kind. It then applies the width, redraws, and restores the popup bar.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

import com.tf.thinkdroid.pdf.acroform.Annotation2;

/** Click listener for line thickness selection */
final class RenderView$36 implements DialogInterface.OnClickListener {

    final RenderView view;

    final Annotation2 annotation;

    RenderView$36(RenderView renderview, Annotation2 annotation2) {
        this.view = renderview;
        this.annotation = annotation2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 7 offers the zero thickness entry, so shift the index for the others
        if (annotation.getKind() != 7) {
            // For example, row 0 on another kind becomes case 1 and gives 0.5, while row 0 on kind
            // 7 stays case 0 and gives 0.
            which++;
        }

        float thickness;
        switch (which) {
        // Indexes past 6 fall to the default, which shares case 2 and gives width 1.
        default:
        case 2:
            thickness = 1f;
            break;
        case 0:
            thickness = 0f;
            break;
        case 1:
            thickness = 0.5f;
            break;
        case 3:
            thickness = 2f;
            break;
        case 4:
            thickness = 3f;
            break;
        case 5:
            thickness = 5f;
            break;
        case 6:
            thickness = 9f;
            break;
        }

        // Remember the thickness for the annotation kind
        if (annotation.getKind() == 7) {
            // Kinds 7 and 18 keep their own saved thickness, and every other kind shares one
            // default.
            AnnotationPrefs.setLineThickness(view.getContext(), thickness);
        } else if (annotation.getKind() == 18) {
            AnnotationPrefs.setPencilThickness(view.getContext(), thickness);
        } else {
            AnnotationPrefs.setDefaultThickness(view.getContext(), thickness);
        }

        annotation.setThickness(thickness);
        view.annotHandler.release();
        view.redrawAnnotations();
        view.restorePopupBar();
    }
}
