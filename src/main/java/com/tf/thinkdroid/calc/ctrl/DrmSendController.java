/*
 * Enables its control only when the activity holds a workbook whose document context exists and
 * reports the drm_send_permission property as true.
 */
package com.tf.thinkdroid.calc.ctrl;

import com.tf.cvcalc.doc.Workbook;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.CalcViewerActivity;

public final class DrmSendController extends ControllerBase {

    public DrmSendController(CalcViewerActivity activity) {
        super(activity);
    }

    @Override
    protected final boolean isControlEnabled() {
        Workbook book = activity.getBook();
        if(book == null)
            return false;
        
        final DocumentContext docContext = DocumentContext.get(book);
        // The lookup passes true as its second argument, but a null context still disables the
        // control.
        return docContext != null && docContext.getBooleanProperty("drm_send_permission", true);
    }
}
