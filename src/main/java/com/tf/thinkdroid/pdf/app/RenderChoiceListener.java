/*
 * Dialog click handler that swaps the document's display colour set, clears the view's renderer
 * state and asks for a redraw.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.DisplayColors;

/**
 * Applies one of three display colour sets (original, positive, negative) picked from a dialog. Index 0 and 1 pick the first and
 * second options, and any other index picks the third.
 */
final class RenderChoiceListener implements DialogInterface.OnClickListener {
    
    private PdfDocumentRenderer   document;
    private RenderView     view;
    private DisplayColors firstOption;
    private DisplayColors secondOption;
    private DisplayColors thirdOption;
    /**
     * Index of the option active when the dialog opened; clicking it again only closes the dialog.
     */
    private int currentChoice;
    
    RenderChoiceListener(int currentChoice,
                         RenderView view,
                         PdfDocumentRenderer document,
                         DisplayColors firstOption,
                         DisplayColors secondOption,
                         DisplayColors thirdOption) {
        this.currentChoice = currentChoice;
        this.view          = view;
        this.document      = document;
        this.firstOption   = firstOption;
        this.secondOption  = secondOption;
        this.thirdOption   = thirdOption;
    }
    
    @Override
    public final void onClick (DialogInterface dialog, int which) {
        // The dialog closes first, whatever was chosen.
        dialog.dismiss();
        if(which != currentChoice) {
            // The renderer is reset before the colours change, and postInvalidate then requests a
            // redraw; it can be called from any thread.
            view.getRenderState().renderer.reset(true);
            if(which == 0) {
                document.setDisplayColors(firstOption);
            } else if(which == 1) {
                document.setDisplayColors(secondOption);
            } else {
                document.setDisplayColors(thirdOption);
            }
            view.postInvalidate();
        }
    }
}
