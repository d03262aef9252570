package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PageAnnotation;

/**
 * Applies one of three annotation options picked from a dialog. Index 0 and 1 pick the first and
 * second options, and any other index picks the third.
 */
final class RenderChoiceListener implements DialogInterface.OnClickListener {
    
    private PdfDocumentRenderer   document;
    private RenderView     view;
    private PageAnnotation firstOption;
    private PageAnnotation secondOption;
    private PageAnnotation thirdOption;
    private int currentChoice;
    
    RenderChoiceListener(int currentChoice,
                         RenderView view,
                         PdfDocumentRenderer document,
                         PageAnnotation firstOption,
                         PageAnnotation secondOption,
                         PageAnnotation thirdOption) {
        this.currentChoice = currentChoice;
        this.view          = view;
        this.document      = document;
        this.firstOption   = firstOption;
        this.secondOption  = secondOption;
        this.thirdOption   = thirdOption;
    }
    
    @Override
    public final void onClick (DialogInterface dialog, int which) {
        dialog.dismiss();
        // Choosing the current option does nothing. Otherwise the render cache is reset before the
        // annotation changes, and the view redraws afterwards.
        if(which != currentChoice) {
            view.getRenderState().renderCache.reset(true);
            if(which == 0) {
                document.setRenderOptions(firstOption);
            } else if(which == 1) {
                document.setRenderOptions(secondOption);
            } else {
                document.setRenderOptions(thirdOption);
            }
            view.postInvalidate();
        }
    }
}
