/*
 * Turns a zoom dialog's item index into a performZoom argument of 1, 2500, 5000, 7500 or 10000 for
 * items 0 to 4.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

final class ZoomChoiceListener implements DialogInterface.OnClickListener {
    
    RenderView view;
    
    ZoomChoiceListener(RenderView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick (DialogInterface dialog, int which) {
        // In reflow mode the list is read as missing its first entry, so item 0 gives 2500 and
        // item 3 gives 10000; any index past 4 does nothing.
        if(view.getRenderState().reflowMode) {
            ++which;
        }
        if(which == 0) {
            view.performZoom (1);
        } else if(which == 1) {
            view.performZoom (2500);
        } else if(which == 2) {
            view.performZoom (5000);
        } else if(which == 3) {
            view.performZoom (7500);
        } else if(which == 4) {
            view.performZoom (10000);
        }
    }
}
