/*
 * Enables its control once the activity's allSheetsLoaded flag is set; with no activity it stays
 * disabled.
 */
package com.tf.thinkdroid.calc.ctrl;

import com.tf.thinkdroid.calc.CalcViewerActivity;

public final class FullscreenController extends ControllerBase {
    
    public FullscreenController(CalcViewerActivity activity) {
        super(activity);
    }
    
    @Override
    protected final boolean isControlEnabled() {
        if(activity != null) {
            boolean enable = activity.allSheetsLoaded;
            return enable;
        }
        return false;
    }
}
