/*
 * Applies a color picked in the color dialog to one annotation. Target 1 sets the border color and
 * passes the kind and color to applyColorChange, while target 2 sets the fill color. Any other
 * target changes no color, but the handler is still released and the annotations are redrawn.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.FreeTextAnnotation;

/** The color picker's callback handler */
final class RenderView$25 implements ColorPickerDialog.ColorPickerListener {

    final RenderView view;

    final int target;

    final Annotation2 annotation;

    RenderView$25(RenderView renderview, int i, Annotation2 annotation2) {
        this.view = renderview;
        this.target = i;
        this.annotation = annotation2;
    }

    @Override
    public final void onColorSelected(int color) {
        if (target == 1) {
            annotation.setBorderColor(color);
            RenderView.applyColorChange(view, annotation.getKind(), color);
        }

        else if (target == 2) {
            annotation.setFillColor(color);

            // Remember the fill color of free text annotations
            if (annotation instanceof FreeTextAnnotation) {
                AnnotationPrefs.setFreeTextColor(view.getContext(), color);
            }
        }

        view.annotHandler.release();
        view.redrawAnnotations();
    }
}
